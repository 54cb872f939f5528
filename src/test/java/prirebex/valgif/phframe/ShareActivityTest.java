/*
 * Writes a one-frame 40x30 GIF with GifEncoder into the folder that ShareActivity reads, then
 * opens the activity with the file's name. It checks the width of the shown bitmap, and that the
 * share button starts a chooser whose wrapped intent is ACTION_SEND of type image/gif carrying the
 * file's URI.
 */
package prirebex.valgif.phframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void showsTheSavedGifAndSendsIt() throws Exception {
		File gif = new File("/sdcard/" + UtillConstant.app_name + "/", "share_GIF.gif");
		// mkdirs creates the folder when it is missing, since FileOutputStream does not create
		// parent directories.
		gif.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(gif);
		GifEncoder encoder = new GifEncoder();
		encoder.start(out);
		// The calls must go start, then addFrame, then finish; only after finish is the file a
		// complete GIF that BitmapFactory can decode.
		encoder.addFrame(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		encoder.finish();
		out.close();

		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("name", gif.getName())).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgShare)).getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());

		activity.findViewById(R.id.btnShare).performClick();
		// The started activity is the chooser, and the send intent is inside it under
		// EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/gif", send.getType());
		assertEquals(Uri.fromFile(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
