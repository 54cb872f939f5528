/*
 * Loads the image whose file path arrives in the IMAGE_PATH intent extra into a CropImageView.
 * Button clicks set the crop shape, aspect ratio or rotation, and Done crops the image, shrinks it
 * to fit the screen and writes it back over the same file as JPEG at quality 90. The flow is:
 * onCreate wires the views and starts the load, onClick routes each button, and the crop callback
 * scales the bitmap and hands it to saveOutput. saveOutput sets the result intent and finishes the
 * activity. The path is kept in a static field and returned together with the current display
 * rotation in degrees.
 */
package prirebex.valgif.phframe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends MonitoredActivity implements View.OnClickListener {

	/**
	 * Intent extra key used both to receive the source file path and to return that path in the
	 * result intent.
	 */
	public static final String IMAGE_PATH = "image-path";
	/**
	 * Result extra key for the display rotation in degrees computed by getOrientationInDegree.
	 */
	public static final String ORIENTATION_IN_DEGREES = "orientation_in_degrees";
	private static final String TAG = "CropImageActivity";

	/**
	 * Format used by saveOutput when compressing the crop to mSaveUri.
	 */
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only used for
																				// Save
																				// Uri
	private Uri mSaveUri = null;
	private Uri mSourceUri = null;

	/**
	 * Static, so the value is shared by every instance of the activity; onCreate overwrites it on
	 * each creation.
	 */
	private static String mImagePath;

	private CropImageView mCropView;

	private ImageButton buttonBack;
	private ImageButton buttonDone;

	private Button buttonFitImage;
	private Button button1_1;
	private Button button3_4;
	private Button button4_3;
	private Button button9_16;
	private Button button16_9;
	private Button buttonFree;
	private Button buttonCircle;
	private Button buttonShowCircleButCropAsSquare;
	private Button buttonCustom;

	private ImageButton buttonRotateLeft;
	private ImageButton buttonRotateRight;
	/**
	 * b holds the screen-fitted bitmap built in the crop callback, and croped_images holds the
	 * bitmap passed to saveOutput, which recycles it.
	 */
	Bitmap b, croped_images;
	private ImageButton buttonPickImage;

	private ContentResolver mContentResolver;

	/**
	 * Receives the cropped bitmap requested by cropImage, fits it to the display size and saves
	 * it.
	 */
	private final CropCallback mCropCallback = new CropCallback() {

		@Override
		public void onSuccess(Bitmap bitmap) {
			// saveOutput recycles the bitmap but this field keeps pointing at it, which is why
			// isRecycled is checked before recycling again.
			if (croped_images != null && !croped_images.isRecycled()) {
				croped_images.recycle();
				croped_images = null;
			}
			int original_width = bitmap.getWidth();
			int original_height = bitmap.getHeight();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;

			// Width is tested first and scaling keeps the aspect ratio. For example, 2000x1000 on
			// a 1080x1920 screen gives scale 0.54 and 1080x540. Only width is considered in this
			// branch, so 2000x8000 becomes 1080x4320.
			if (original_width > width) {
				float scale = ((float) width) / bitmap.getWidth();
				int targetWidth = width;
				int targetHeight = (int) (bitmap.getHeight() * scale);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
				b = scaledBitmap;
			} else if (original_height > height) {
				float scale = ((float) height) / bitmap.getHeight();
				int targetWidth = (int) (bitmap.getWidth() * scale);
				int targetHeight = height;
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
				b = scaledBitmap;
			} else {
				// Fits in both dimensions: same size, with no filtering since nothing is resized.
				b = Bitmap.createScaledBitmap(bitmap, original_width, original_height, false);
			}
			croped_images = Bitmap.createBitmap(b);
			saveOutput(croped_images);
		}

		@Override
		public void onError(Throwable e) {
		}
	};

	private final LoadCallback mLoadCallback = new LoadCallback() {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(Throwable e) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContentResolver = getContentResolver();

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_basic);
		// The layout must be set before this lookup and before bindViews, or findViewById finds
		// nothing.
		mCropView = (CropImageView) findViewById(R.id.cropImageView);

		bindViews();

		mImagePath = getIntent().getStringExtra(IMAGE_PATH);

		// Source and save URIs come from the same path, so a successful crop overwrites the input
		// file; if the extra is missing, new File(null) throws NullPointerException.
		mSourceUri = Uri.fromFile(new File(getIntent().getStringExtra(IMAGE_PATH)));
		mSaveUri = getImageUri(mImagePath);
		// Loading starts last, after both URIs are set.
		mCropView.startLoad(mSourceUri, mLoadCallback);
	}

	/**
	 * Get image Uri from path.
	 * 
	 * @param path
	 *            of a file
	 * @return Uri
	 */
	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * Registers this activity as the click listener for each button that onClick handles.
	 */
	private void bindViews() {
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);
		buttonDone = (ImageButton) findViewById(R.id.buttonDone);
		buttonDone.setOnClickListener(this);

		buttonFitImage = (Button) findViewById(R.id.buttonFitImage);
		buttonFitImage.setOnClickListener(this);
		button1_1 = (Button) findViewById(R.id.button1_1);
		button1_1.setOnClickListener(this);
		button3_4 = (Button) findViewById(R.id.button3_4);
		button3_4.setOnClickListener(this);
		button4_3 = (Button) findViewById(R.id.button4_3);
		button4_3.setOnClickListener(this);
		button9_16 = (Button) findViewById(R.id.button9_16);
		button9_16.setOnClickListener(this);
		button16_9 = (Button) findViewById(R.id.button16_9);
		button16_9.setOnClickListener(this);
		buttonFree = (Button) findViewById(R.id.buttonFree);
		buttonFree.setOnClickListener(this);

		buttonRotateLeft = (ImageButton) findViewById(R.id.buttonRotateLeft);
		buttonRotateLeft.setOnClickListener(this);
		buttonRotateRight = (ImageButton) findViewById(R.id.buttonRotateRight);
		buttonRotateRight.setOnClickListener(this);

		buttonCustom = (Button) findViewById(R.id.buttonCustom);
		buttonCustom.setOnClickListener(this);
		buttonCircle = (Button) findViewById(R.id.buttonCircle);
		buttonCircle.setOnClickListener(this);
		buttonShowCircleButCropAsSquare = (Button) findViewById(R.id.buttonShowCircleButCropAsSquare);
		buttonShowCircleButCropAsSquare.setOnClickListener(this);
	}

	/**
	 * Crops from mSourceUri using the mode and rotation chosen so far; the result is delivered to
	 * mCropCallback.
	 */
	public void cropImage() {

		mCropView.crop(mSourceUri).execute(mCropCallback);

	}

	/**
	 * Writes the bitmap to mSaveUri and ends the activity. An IOException sets RESULT_CANCELED and
	 * finishes without recycling. A null stream returns from the finally block, skipping the
	 * result, recycle and finish. If mSaveUri is null, the bitmap is only recycled and the
	 * activity finishes with no result set.
	 */
	private void saveOutput(Bitmap croppedImage) {
		if (mSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				if (outputStream != null) {
					croppedImage.compress(mOutputFormat, 90, outputStream);
				}
			} catch (IOException ex) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			} finally {
				// Without a stream there is nothing to close and no result to deliver
				if (outputStream == null) {
					return;
				}
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
			Bundle extras = new Bundle();
			// The intent's action is the save URI string, and the extras carry the image path and
			// the rotation.
			Intent intent = new Intent(mSaveUri.toString());
			intent.putExtras(extras);
			intent.putExtra(IMAGE_PATH, mImagePath);
			intent.putExtra(ORIENTATION_IN_DEGREES, getOrientationInDegree(this));

			setResult(RESULT_OK, intent);
		}
		// The bitmap is no longer needed once compressed; callers must not draw it afterwards.
		croppedImage.recycle();
		finish();
	}

	/**
	 * Maps the Surface rotation constant to degrees, for example ROTATION_90 to 90; any other
	 * value leaves the default 0.
	 */
	public static int getOrientationInDegree(Activity context) {
		int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		return degrees;
	}

	@Override
	public void onClick(View v) {
		// Each case either changes the crop view's mode or rotation, or acts on the screen as a
		// whole: Back navigates away and Done starts the crop.
		switch (v.getId()) {
		case R.id.buttonBack:
			this.onBackPressed();
			break;
		case R.id.buttonDone:
			cropImage();
			break;
		case R.id.buttonFitImage:
			mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
			break;
		case R.id.button1_1:
			mCropView.setCropMode(CropImageView.CropMode.SQUARE);
			break;
		case R.id.button3_4:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
			break;
		case R.id.button4_3:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
			break;
		case R.id.button9_16:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
			break;
		case R.id.button16_9:
			mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
			break;
		case R.id.buttonFree:
			mCropView.setCropMode(CropImageView.CropMode.FREE);
			break;
		case R.id.buttonRotateLeft:
			// Rotates the image by minus 90 degrees, counter-clockwise, while the right button
			// rotates by plus 90.
			mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
			break;
		case R.id.buttonRotateRight:
			mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
			break;
		case R.id.buttonCustom:
			// Fixed custom ratio of 7 wide to 5 high.
			mCropView.setCustomRatio(7, 5);
			break;
		case R.id.buttonCircle:
			mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
			break;
		case R.id.buttonShowCircleButCropAsSquare:
			mCropView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
			break;
		}
	}
}
