/*
 * Tests the frame screen end to end in Robolectric. Before each test, FramesServer starts, a row
 * for card 1 is inserted, ThirdActivity opens on it, and the test waits until Picasso has filled
 * both frame images. Helpers act in place of the other screens. pickFromGallery answers the
 * gallery request with a file URI. cropAndPlace runs CropImageActivity on the intent the frame
 * screen started, presses Done and feeds the result back. touch sends multi-pointer MotionEvents
 * through the window. The tests then read MultiTouchView's fields and the saved GIF to check
 * placement, gestures, removal and saving.
 */
package prirebex.valgif.phframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import frames.FramesServer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThirdActivityTest {

	private HttpServer server;
	private ThirdActivity activity;
	private MultiTouchView photo;

	/**
	 * The order matters here: the server must be up and Picasso's provider registered before the
	 * activity starts loading its images.
	 */
	@Before
	public void openFrameScreen() throws Exception {
		server = FramesServer.start(80);
		Host.createProviders();
		activity = open(1);
		Host.waitFor(() -> image(R.id.imgBack).getDrawable() != null && image(R.id.imgBackHover).getDrawable() != null);
		photo = (MultiTouchView) activity.findViewById(R.id.canvas_view);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void frameLoadsAndTheLoadingDialogCloses() {
		assertNotNull(image(R.id.imgBack).getDrawable());
		// The latest dialog is the loading one, and it must be closed once the frame has loaded.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(image(R.id.trans).getDrawable());
	}

	@Test
	public void frameThatFailsToLoadClosesTheLoadingDialog() throws Exception {
		// Card 9's URLs name frame9.png and hover9.png; the test expects the loading dialog to
		// close after that load fails.
		open(9);
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void galleryPickIsCroppedAndPlaced() throws Exception {
		pickFromGallery(CropImageActivityTest.image(200, 100));
		// Pressing Done with no other button keeps the whole picked image, so the placed bitmap is
		// 200x100.
		assertEquals(200, photo.bitmap.getWidth());
		assertEquals(100, photo.bitmap.getHeight());
	}

	@Test
	public void cameraShotIsSavedCroppedAndPlaced() {
		activity.findViewById(R.id.gallery1).performClick();
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera result carries its bitmap in the "data" extra; the screen has to write it to
		// a file before the crop screen can take its path.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));

		// peek leaves the crop intent queued for cropAndPlace to take; the saved shot must be a
		// file named with digits and ".jpg".
		File shot = new File(shadowOf(activity).peekNextStartedActivity().getStringExtra("image-path"));
		assertTrue(shot.getName().matches("\\d+\\.jpg") && shot.isFile());
		cropAndPlace();
		assertEquals(120, photo.bitmap.getWidth());
	}

	@Test
	public void cancelledResultsPlaceNothing() {
		// Starts a request with each code and answers it with RESULT_CANCELED and null data; none
		// of these may place a photo or start the crop screen.
		for (int request : new int[] { ThirdActivity.REQUEST_CODE_GALLERY, ThirdActivity.REQUEST_CODE_CROP_IMAGE, ThirdActivity.REQUEST_CAMERA }) {
			activity.startActivityForResult(new Intent(), request);
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		}
		assertNull(photo.bitmap);
		// Each request was taken from the queue above, so any intent here would be one the screen
		// started on a cancel.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void dragMovesAndPinchScalesThePhoto() throws Exception {
		pickFromGallery(CropImageActivityTest.image(200, 100));
		// Dragging one finger from (100,100) to (130,150) must add 30 to x and 50 to y.
		float x = photo.x, y = photo.y;
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 150);
		touch(MotionEvent.ACTION_UP, 130, 150);
		assertEquals(x + 30, photo.x, 0.01);
		assertEquals(y + 50, photo.y, 0.01);

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// A second pointer goes down at (150,100), with index 1 in the action's pointer-index
		// bits; the view stores the midpoint, 125, and the span, 50.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 150, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
		// Moving the second finger to (200,100) doubles the span from 50 to 100, so the scale goes
		// from 1 to 2.
		assertEquals(2, photo.scale, 0.01);
	}

	@Test
	public void removePutsTheBlankInThePhotosPlaceAndShowsTheHiddenPicker() throws Exception {
		pickFromGallery(CropImageActivityTest.image(60, 40));
		// The camera button is hidden first, so the test can see that remove shows it again.
		activity.findViewById(R.id.gallery1).setVisibility(View.GONE);
		activity.findViewById(R.id.btnRemove).performClick();
		// The blank that replaces the photo is white at its corner and is not the 60-wide photo.
		assertEquals(Color.WHITE, photo.bitmap.getPixel(0, 0));
		assertNotEquals(60, photo.bitmap.getWidth());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery1).getVisibility());
	}

	@Test
	public void backClosesTheScreen() {
		activity.findViewById(R.id.lin_ad_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveWritesATwoFrameGifAndOpensTheShareScreen() throws Exception {
		pickFromGallery(CropImageActivityTest.image(200, 100));
		// Wrapping the click in runBackgroundTasks lets any AsyncTask that save starts finish
		// before the share intent is read.
		Host.runBackgroundTasks(() -> activity.findViewById(R.id.btnSave).performClick());

		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(new File("/sdcard/Valentine GIF Frame/", share.getStringExtra("name"))));
		// getNumImages(true) scans the whole file, so the saved GIF must hold exactly two frames.
		assertEquals(2, reader.getNumImages(true));
		BufferedImage first = reader.read(0), second = reader.read(1);
		// The photo sits in the middle under the frame; the hover circle is drawn over the second frame only.
		int width = first.getWidth(), height = first.getHeight();
		// 20 pixels left of centre lies in the red half of the placed picture, which must show
		// through the frame.
		assertTrue(near(0xFF0000, first.getRGB(width / 2 - 20, height / 2)));
		// The pixel near the corner must have the frame image's own colour, not the photo's.
		assertTrue(near(0xD81B60, first.getRGB(2, 2)));
		// This point is given in 200 by 300 units and scaled to the GIF's actual size; it must
		// lack the hover yellow in the first frame.
		assertFalse(near(0xFFD600, first.getRGB(width * 150 / 200, height * 70 / 300)));
		assertTrue(near(0xFFD600, second.getRGB(width * 150 / 200, height * 70 / 300)));
	}

	private static boolean near(int expected, int actual) {
		// Compares the blue, green and red bytes separately, each within 16, and ignores alpha,
		// since GIF palettes shift colours slightly.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 16) {
				return false;
			}
		}
		return true;
	}

	/** Opens the frame screen for a frame whose image URLs name frameN.png and hoverN.png on the stand-in server. */
	private static ThirdActivity open(int cardId) {
		ContentValues cv = new ContentValues();
		cv.put(DbInfo.LOVE_GIF.FRAME_ID, cardId);
		// Every call inserts a new row; the screen finds its frame through the card id passed in
		// the "data" extra.
		cv.put(DbInfo.LOVE_GIF.IMAGE_URL, "http://frames-api.example/prank_adservice/frame" + cardId + ".png");
		cv.put(DbInfo.LOVE_GIF.HOVER_URL, "http://frames-api.example/prank_adservice/hover" + cardId + ".png");
		new DbHelper(RuntimeEnvironment.getApplication()).insertRecord(DbInfo.LOVE_GIF.TABLE_FRAME, cv);
		return Robolectric.buildActivity(ThirdActivity.class, new Intent().putExtra("data", cardId)).setup().get();
	}

	private ImageView image(int id) {
		return (ImageView) activity.findViewById(id);
	}

	private void pickFromGallery(File picked) {
		activity.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with the JPEG's file URI and RESULT_OK, after which the frame screen
		// should start the crop screen.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		cropAndPlace();
	}

	/** Runs the crop screen that the frame screen started, presses Done and hands its result back. */
	private void cropAndPlace() {
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropScreen.findViewById(R.id.buttonDone).performClick();
		// The crop screen's own result code and intent go to the frame screen's result handler,
		// and idling the main looper lets any work it posted finish before the checks.
		shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch on the screen, at points given relative to the photo view. */
	private void touch(int action, float... points) {
		int[] at = new int[2];
		// The view's position in the window is added to each point, so callers can give
		// coordinates relative to the photo view.
		photo.getLocationInWindow(at);
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + points[2 * i];
			coords[i].y = at[1] + points[2 * i + 1];
		}
		// Dispatching through the decor view lets the event reach the photo view by normal hit
		// testing; the down and event times are 0, and the precision values are 1.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
