/*
 * Stand-in for the SimpleCropView crop library, which no registry here serves: a small working
 * crop view with only what CropImageActivity calls. The crop frame is the largest one of the
 * mode's ratio centred in the image; a drag moves it, and in FREE mode a drag from its
 * bottom-right corner resizes it.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;

public class CropImageView extends View {

	/** Each mode's frame ratio, width to height; 0 for the image's own. */
	public enum CropMode {
		FIT_IMAGE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16), RATIO_16_9(16, 9),
		FREE(0, 0), CIRCLE(1, 1), CIRCLE_SQUARE(1, 1), CUSTOM(0, 0);

		final int ratioX, ratioY;

		CropMode(int ratioX, int ratioY) {
			this.ratioX = ratioX;
			this.ratioY = ratioY;
		}
	}

	public enum RotateDegrees {
		ROTATE_90D(90), ROTATE_M90D(-90);

		final int degrees;

		RotateDegrees(int degrees) {
			this.degrees = degrees;
		}
	}

	private static final float TOUCH_SLOP = 48, MIN_FRAME = 16;

	private Bitmap bitmap;
	private CropMode mode = CropMode.FREE;
	private int ratioX, ratioY;
	/** The crop frame, in image pixels. */
	private final RectF frame = new RectF();
	private final Matrix shown = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY;
	private boolean resizing;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This stub reads the URI's path as a plain file, on the calling thread, and calls back before
	 * returning. SimpleCropView itself resolves content URIs as well and loads in the background.
	 */
	public void startLoad(Uri source, LoadCallback callback) {
		Bitmap loaded = BitmapFactory.decodeFile(source.getPath());
		if (loaded == null) {
			callback.onError(new IOException("Cannot read an image from " + source));
			return;
		}
		bitmap = loaded;
		resetFrame();
		callback.onSuccess();
	}

	public void setCropMode(CropMode mode) {
		this.mode = mode;
		ratioX = mode.ratioX;
		ratioY = mode.ratioY;
		resetFrame();
	}

	public void setCustomRatio(int ratioX, int ratioY) {
		mode = CropMode.CUSTOM;
		this.ratioX = ratioX;
		this.ratioY = ratioY;
		resetFrame();
	}

	public void rotateImage(RotateDegrees degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix rotation = new Matrix();
		rotation.postRotate(degrees.degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
		resetFrame();
	}

	/**
	 * The source URI is ignored here, and the crop is cut from the bitmap already loaded.
	 * SimpleCropView reads the source again so it can crop at full resolution.
	 */
	public CropRequest crop(Uri source) {
		return new CropRequest();
	}

	public class CropRequest {

		public void execute(CropCallback callback) {
			if (bitmap == null) {
				callback.onError(new IllegalStateException("No image is loaded"));
				return;
			}
			int left = (int) frame.left, top = (int) frame.top;
			Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, Math.min(Math.round(frame.width()), bitmap.getWidth() - left),
					Math.min(Math.round(frame.height()), bitmap.getHeight() - top));
			if (mode == CropMode.CIRCLE) {
				Bitmap circle = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
				Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
				fill.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				new Canvas(circle).drawOval(new RectF(0, 0, circle.getWidth(), circle.getHeight()), fill);
				cropped = circle;
			}
			callback.onSuccess(cropped);
		}
	}

	private void resetFrame() {
		if (bitmap == null) {
			return;
		}
		float width = bitmap.getWidth(), height = bitmap.getHeight();
		if (ratioX > 0 && ratioY > 0) {
			float ratio = (float) ratioX / ratioY;
			if (width / height > ratio) {
				width = height * ratio;
			} else {
				height = width / ratio;
			}
		}
		float left = (bitmap.getWidth() - width) / 2, top = (bitmap.getHeight() - height) / 2;
		frame.set(left, top, left + width, top + height);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		shown.setScale(scale, scale);
		shown.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		canvas.drawBitmap(bitmap, shown, null);
		RectF onScreen = new RectF();
		shown.mapRect(onScreen, frame);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, getWidth(), onScreen.top, paint);
		canvas.drawRect(0, onScreen.bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, onScreen.top, onScreen.left, onScreen.bottom, paint);
		canvas.drawRect(onScreen.right, onScreen.top, getWidth(), onScreen.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		canvas.drawRect(onScreen, paint);
		if (mode == CropMode.CIRCLE || mode == CropMode.CIRCLE_SQUARE) {
			canvas.drawOval(onScreen, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float scale = shown.mapRadius(1);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			RectF onScreen = new RectF();
			shown.mapRect(onScreen, frame);
			resizing = mode == CropMode.FREE && Math.hypot(event.getX() - onScreen.right, event.getY() - onScreen.bottom) < TOUCH_SLOP;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = (event.getX() - lastX) / scale, dy = (event.getY() - lastY) / scale;
			if (resizing) {
				frame.right = Math.max(frame.left + MIN_FRAME, Math.min(bitmap.getWidth(), frame.right + dx));
				frame.bottom = Math.max(frame.top + MIN_FRAME, Math.min(bitmap.getHeight(), frame.bottom + dy));
			} else {
				frame.offset(Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx)),
						Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy)));
			}
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
