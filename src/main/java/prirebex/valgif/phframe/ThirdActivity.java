/*
 * Lets the user place a photo over a frame image and saves the result as a two-frame animated GIF.
 * onCreate reads a card id from the intent, loads the first matching LoveItem's background and
 * hover images with Picasso, and wires the gallery and camera buttons. A picked or captured image
 * is copied to mFileTemp, sent to CropImageActivity, and the cropped file is handed to
 * MultiTouchView. On save, relMain and relMainHover are drawn into btmp and btmphover on the UI
 * thread; SaveGifTask then encodes and writes them in the background and opens ShareActivity with
 * the file name.
 */
package prirebex.valgif.phframe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.adsbase.StartAppAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ThirdActivity extends AppCompatActivity implements View.OnClickListener {
	
	
	/**
	 * Screen size in pixels, filled in onCreate and used as the Picasso resize target for both
	 * frame images.
	 */
	int height,width;
	LinearLayout lin_ad_back;
	
	public static final int REQUEST_CODE_GALLERY		= 0x1;
	public static final int REQUEST_CODE_CROP_IMAGE		= 0x3;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	
	/**
	 * While 0, btnRemove clears the placed photo; any other value shows a toast instead.
	 */
	int chkEffect =0;
	/**
	 * Set to 1 once a cropped photo has been placed on the canvas.
	 */
	int check_gallery = 0;
	
	ImageView trans;
	ImageView gallery , gallery1;
	/**
	 * Shared by the gallery copy, the camera result and the crop step: the crop activity receives
	 * this path and the cropped result is decoded from it.
	 */
	private File mFileTemp;
	private Context context;
	ImageView imgBack,img_hover, img_old_hover;
	ImageView imgEf;
	RelativeLayout relMain,relMainHover;
	private MultiTouchView multiTouchView;
	
	int frame;
	/**
	 * pDialog covers saving and progressDialog covers image loading.
	 */
	private ProgressDialog pDialog;
	private ProgressDialog progressDialog;
	// The two GIF frames, drawn from the views on the UI thread before saving.
	Bitmap btmp, btmphover;
	
	DbHelper dbHelper;
	/**
	 * Only the first item is read.
	 */
	ArrayList<LoveItem> gif_frames = new ArrayList<LoveItem>();
	int card_id;
	/**
	 * Timestamp base set by saveGIF on the background thread and read by onPostExecute to build
	 * the ShareActivity extra.
	 */
	String name;
	
	protected static final int REQUEST_CAMERA = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third);
		context = this;
		multiTouchView = (MultiTouchView) findViewById(R.id.canvas_view);

		dbHelper = new DbHelper(this);
		Intent in = getIntent();
		card_id = in.getIntExtra("data", 0);
		// 101 is the default when the extra is absent and is mapped to 0, so a missing extra gives
		// frame 0.
		frame = in.getIntExtra("frame", 101);
		if (frame == 101) {
			frame = 0;
		}

		// Assumes getLoveGIF returns at least one item for card_id; an empty list throws on
		// get(0).
		gif_frames = dbHelper.getLoveGIF(card_id);
		LoveItem item = gif_frames.get(0);
		
		trans = (ImageView) findViewById(R.id.trans);
		imgBack= (ImageView) findViewById(R.id.imgBack);
		img_hover= (ImageView) findViewById(R.id.imgBackHover);
		img_old_hover= (ImageView) findViewById(R.id.imgBackOldHover);
		lin_ad_back =(LinearLayout)findViewById(R.id.lin_ad_back);
		lin_ad_back.setOnClickListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		
		// Both branches create and show a new dialog; createProgressDialog has already called show
		// once on it.
		if (progressDialog == null) {
			progressDialog = createProgressDialog(ThirdActivity.this);
			progressDialog.show();

		} else {
			progressDialog = createProgressDialog(ThirdActivity.this);
			progressDialog.show();
		}
		// The image is resized to the full screen pixel size, stretching it when its aspect ratio
		// differs; the loading dialog is closed once the load succeeds or fails.
		Picasso.get()
				.load(item.getImage_url())
				.resize(width, height)
				.into(imgBack, new Callback.EmptyCallback() {
					@Override public void onSuccess() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						trans.setImageResource(R.drawable.trans120);
					}

					@Override public void onError(Exception e) {
						progressDialog.dismiss();
					}
				});

		Picasso.get()
				.load(item.getHover_url())
				.resize(width, height)
				.into(img_hover);
		// The hover image loads while hidden and is shown only when saving, so the captured frame
		// can include it. Invisible, not gone, it keeps its place, so it draws as soon as it is shown.
		img_hover.setVisibility(View.INVISIBLE);

		imgEf = (ImageView) findViewById(R.id.imgEf);
		
		relMain = (RelativeLayout) findViewById(R.id.relMain);
		relMainHover = (RelativeLayout) findViewById(R.id.relMainHover);
		gallery = (ImageView) findViewById(R.id.gallery);
		gallery1 = (ImageView) findViewById(R.id.gallery1);

		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGallery();
			}
		});

		gallery1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera returns a small bitmap in the "data" extra, handled under
				// REQUEST_CAMERA.
				Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(cameraintent, REQUEST_CAMERA);
			}
		});

		// External storage is used when mounted, otherwise the app's internal files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * The dialog is shown before the custom layout is set, so this layout replaces the content
	 * ProgressDialog installs when first shown; a BadTokenException from a window that cannot be
	 * attached is swallowed and setup continues.
	 */
	public ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {

		}
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progressdialog);
		dialog.setMessage("Please wait to load image...");
		return dialog;
	}

	private void openGallery() {		
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}
	
	private void startCropImage() {		
        Intent intent = new Intent(ThirdActivity.this, CropImageActivity.class);
        intent.putExtra(CropImageActivity.IMAGE_PATH, mFileTemp.getPath());
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Cancelled or failed results return early, without reaching the super call at the end.
		if (resultCode != RESULT_OK) return;
		
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {
		        // The picked content is copied into mFileTemp so the crop step can work from a
		        // file path; any exception ends the branch silently, with no crop started.
		        InputStream inputStream = getContentResolver().openInputStream(imageReturnedIntent.getData());	       
		        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);	        
		        copyStream(inputStream, fileOutputStream);	        
		        fileOutputStream.close();		        	        		
		        inputStream.close();
		        startCropImage();	   			
			} catch (Exception e) {			
			}						
			break;
		case REQUEST_CODE_CROP_IMAGE:
            // Only the null check uses the returned path; the bitmap itself is decoded from
            // mFileTemp.
            String path = imageReturnedIntent.getStringExtra(CropImageActivity.IMAGE_PATH);            
            if (path == null) {                
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
			multiTouchView.setPinchWidget(bitmap);
			check_gallery = 1;
			break;


		case REQUEST_CAMERA:

			// The thumbnail is compressed to JPEG at quality 90 and written to a new file named by
			// the current time in milliseconds; write errors are only printed, and mFileTemp still
			// switches to this file for the crop.
			Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

			File photoFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

			FileOutputStream fo;
			try {
				photoFile.createNewFile();
				fo = new FileOutputStream(photoFile);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mFileTemp = photoFile;
			startCropImage();
			break;

		}
		
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
	
	/**
	 * When relMain has not been measured yet (height 0 or less), it is measured unconstrained and
	 * laid out at the origin so it can draw off-screen; otherwise it keeps its current size and
	 * bounds. ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 capture takes about 8.3 MB.
	 */
	public Bitmap loadBitmapFromView() {
		Bitmap b;
		if (relMain.getMeasuredHeight() <= 0) {		    
		    relMain.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			try{
				b = Bitmap.createBitmap(relMain.getMeasuredWidth(), relMain.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			}catch (OutOfMemoryError e){
				Bitmap bmp = Bitmap.createBitmap(relMain.getMeasuredWidth(), relMain.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				b = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getWidth()/4, false);
			}
		    Canvas c = new Canvas(b);
			relMain.layout(0, 0, relMain.getMeasuredWidth(), relMain.getMeasuredHeight());
		    relMain.draw(c);
		} else {
			try{
				b = Bitmap.createBitmap(relMain.getWidth(), relMain.getHeight(), Bitmap.Config.ARGB_8888);
			}catch (OutOfMemoryError e){
				Bitmap bmp = Bitmap.createBitmap(relMain.getWidth(), relMain.getHeight(), Bitmap.Config.ARGB_8888);
				b = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getWidth()/4, false);
			}
		    Canvas c = new Canvas(b);
			relMain.layout(relMain.getLeft(), relMain.getTop(), relMain.getRight(), relMain.getBottom());
		    relMain.draw(c);
		}
	    return b;
	}

	/**
	 * Same capture as loadBitmapFromView, but the canvas and the layout background are set to
	 * transparent first so only the hover content carries colour and the rest of the frame keeps
	 * alpha. The background change stays on the view afterwards.
	 */
	public Bitmap loadBitmapFromHoverView() {
		Bitmap b;
		if (relMainHover.getMeasuredHeight() <= 0) {		    
			relMainHover.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			try{
				b = Bitmap.createBitmap(relMainHover.getMeasuredWidth(), relMainHover.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			}catch (OutOfMemoryError e){
				Bitmap bmp = Bitmap.createBitmap(relMainHover.getMeasuredWidth(), relMainHover.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				b = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getWidth()/4, false);
			}
			Canvas c = new Canvas(b);
			c.drawColor(Color.TRANSPARENT);
			relMainHover.layout(0, 0, relMainHover.getMeasuredWidth(), relMainHover.getMeasuredHeight());
			relMainHover.setBackgroundColor(Color.TRANSPARENT);
			relMainHover.draw(c);
		} else {
			try{
				b = Bitmap.createBitmap(relMainHover.getWidth(), relMainHover.getHeight(), Bitmap.Config.ARGB_8888);
			}catch (OutOfMemoryError e){
				Bitmap bmp = Bitmap.createBitmap(relMainHover.getWidth(), relMainHover.getHeight(), Bitmap.Config.ARGB_8888);
				b = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/4, bmp.getWidth()/4, false);
			}
			Canvas c = new Canvas(b);
			c.drawColor(Color.TRANSPARENT);
			relMainHover.layout(relMainHover.getLeft(), relMainHover.getTop(), relMainHover.getRight(), relMainHover.getBottom());
			relMainHover.setBackgroundColor(Color.TRANSPARENT);
			relMainHover.draw(c);
		}
		return b;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
	 * caller closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
		    throws IOException {

		    byte[] buffer = new byte[1024]; // Adjust if you want
		    int bytesRead;
		    while ((bytesRead = input.read(buffer)) != -1) {
		        output.write(buffer, 0, bytesRead);
		    }
		}
		
	/**
	 * btnRemove swaps the placed photo for the trans_white bitmap and re-shows whichever picker
	 * button is hidden, checking the camera button first. btnSave draws relMain into img_old_hover
	 * and shows img_hover before starting the task, whose onPreExecute captures both views again.
	 */
	public void onClickbtn(View v) {
		Bitmap bmBackground = null;
		switch (v.getId()) {
		case R.id.btnRemove:
			if (chkEffect == 0) {				
				
				if(multiTouchView != null) {
					bmBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.trans_white);
					multiTouchView.remove(bmBackground);
				}
				if(gallery1.getVisibility() == View.GONE){
					gallery1.setVisibility(View.VISIBLE);
				} else if(gallery.getVisibility() == View.GONE){
					gallery.setVisibility(View.VISIBLE);
				}
				
			} else {
				Toast.makeText(getApplicationContext(), "Effect is set so can't be remove image.", Toast.LENGTH_SHORT).show();
			}
			break;		
		case R.id.btnSave:
			Bitmap bitmap = loadBitmapFromView();
			img_old_hover.setImageBitmap(bitmap);
			img_hover.setVisibility(View.VISIBLE);
			new SaveGifTask().execute();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {        
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lin_ad_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Writes btmp then btmphover into memory as two frames; both must already be set, which
	 * SaveGifTask.onPreExecute does before this runs.
	 */
	public byte[] generateGIF() {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GifEncoder encoder = new GifEncoder();
		encoder.start(bos);

		encoder.setDelay(100000);
		encoder.addFrame(btmp);

		encoder.addFrame(btmphover);

		encoder.finish();

		return bos.toByteArray();
	}

	/**
	 * The name is the current time as yyyyMMdd_HHmmss plus "_GIF", written to
	 * /sdcard/<app_name>/<name>.gif. Write errors are only printed, and the name is returned
	 * either way, so ShareActivity receives it even if no file was written.
	 */
	private String saveGIF() {

		name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
				+ "_GIF";

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		File myDir = new File("/sdcard/" + UtillConstant.app_name + "/");
		myDir.mkdirs();
		File file = new File(myDir, name + ".gif");

		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(generateGIF());
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Drawing views must happen on the UI thread, so onPreExecute captures both bitmaps and shows
	 * the dialog, doInBackground only encodes and writes, and onPostExecute closes the dialog and
	 * moves on.
	 */
	public class SaveGifTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btmp = loadBitmapFromView();
			btmphover = loadBitmapFromHoverView();
			pDialog = createSaveDailog(ThirdActivity.this);
			pDialog.show();	
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Only encoding and writing happen here; the views were drawn in onPreExecute.
			saveGIF();
			return null;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();

			Intent intent = new Intent(ThirdActivity.this,ShareActivity.class);
			intent.putExtra("name", name + ".gif");
			// CLEAR_TOP removes activities above an existing ShareActivity in the task, so
			// repeated saves do not stack copies of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// The StartApp ad opens only when this flag is set, right after ShareActivity starts.
			if (PrireBex_Const.isActive_adMob) {

				StartAppAd.showAd(ThirdActivity.this);
			}

		}

	}

	/**
	 * Built the same way as createProgressDialog, with the save layout and message.
	 */
	public ProgressDialog createSaveDailog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {

		}
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.save_progressdialog);
		dialog.setMessage("Saving Picture...");

		return dialog;
	}

}
