/*
 * These Robolectric tests cover the crop screen. Each one writes a temporary JPEG whose left half
 * is red and right half blue, starts CropImageActivity with its path in the "image-path" extra,
 * clicks buttons in the given order, and checks the result and the file that was overwritten. The
 * NATIVE graphics mode makes bitmaps hold real pixels, so sizes and colours can be read back from
 * the saved file.
 */
package prirebex.valgif.phframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

	/** A JPEG of the given size, its left half red and its right half blue. */
	static File image(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Only the columns from width / 2 on are painted blue; for a width of 300 that is columns
		// 150 to 299.
		for (int x = width / 2; x < width; x++) {
			for (int y = 0; y < height; y++) {
				bitmap.setPixel(x, y, Color.BLUE);
			}
		}
		File file = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// JPEG at quality 90 shifts colours slightly, which is why colour checks go through
		// nearest rather than exact equality.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static Activity crop(File file, int... buttons) {
		// setup() takes the activity through create, start and resume, so its buttons exist before
		// the clicks.
		Activity activity = Robolectric.buildActivity(CropImageActivity.class, new Intent().putExtra("image-path", file.getPath())).setup().get();
		for (int button : buttons) {
			activity.findViewById(button).performClick();
		}
		return activity;
	}

	@Test
	public void doneOverwritesTheFileWithTheCropAndReturnsItsPath() throws Exception {
		File file = image(300, 200);
		// Rotated to 200x300 with the red half on top; 1:1 takes the centred 200x200.
		Activity activity = crop(file, R.id.buttonRotateRight, R.id.button1_1, R.id.buttonDone);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(file.getPath(), shadowOf(activity).getResultIntent().getStringExtra("image-path"));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
		// After the clockwise turn the red left half becomes the top half, so row 20 lies in red
		// and row 180 in the blue bottom half.
		assertEquals(Color.RED, nearest(saved.getPixel(100, 20)));
		assertEquals(Color.BLUE, nearest(saved.getPixel(100, 180)));
	}

	@Test
	public void cropsLargerThanTheScreenAreScaledDownToIt() throws Exception {
		// The screen here is 320x470: a wider crop is fitted to the width, a taller one to the height.
		int[][] cases = { { 640, 200, 320, 100 }, { 200, 940, 100, 470 }, { 300, 400, 300, 400 } };
		for (int[] sizes : cases) {
			File file = image(sizes[0], sizes[1]);
			crop(file, R.id.buttonFitImage, R.id.buttonDone);
			Bitmap saved = BitmapFactory.decodeFile(file.getPath());
			assertEquals(sizes[2], saved.getWidth());
			assertEquals(sizes[3], saved.getHeight());
		}
	}

	@Test
	public void backGivesNoResult() throws Exception {
		// This only checks that the result is not RESULT_OK, so any other code passes.
		assertNotEquals(Activity.RESULT_OK, shadowOf(crop(image(100, 100), R.id.buttonBack)).getResultCode());
	}

	private static int nearest(int color) {
		// Classes a pixel by whichever of its red and blue channels is larger, which tolerates
		// JPEG colour drift in either direction.
		return Color.red(color) > Color.blue(color) ? Color.RED : Color.BLUE;
	}
}
