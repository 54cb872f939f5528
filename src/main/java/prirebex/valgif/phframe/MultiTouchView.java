/*
 * Holds one bitmap with an offset x, y and a scale, and draws it translated and then scaled, so x,
 * y is where the bitmap's top-left corner sits in the view. Touch events update the three values.
 * Each event's anchor point (the first finger, or the midpoint of two) is compared with the one
 * stored from the previous event, and on a move the corner shifts by that difference. The distance
 * between two fingers, compared with the last distance, gives the change in scale.
 */
package prirebex.valgif.phframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the placed photo, centred at first; one finger moves it, two fingers scale it about
 * their midpoint.
 */
public class MultiTouchView extends View {

	Bitmap bitmap;
	float x, y, scale = 1;
	private float lastX, lastY, lastSpan;

	public MultiTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinchWidget(Bitmap bitmap) {
		this.bitmap = bitmap;
		scale = 1;
		// Centring uses the view's current size, so before layout, when getWidth() is 0, the
		// corner lands at minus half the bitmap's size.
		x = (getWidth() - bitmap.getWidth()) / 2f;
		y = (getHeight() - bitmap.getHeight()) / 2f;
		invalidate();
	}

	/**
	 * Puts the given bitmap in the place of the photo.
	 */
	public void remove(Bitmap bitmap) {
		setPinchWidget(bitmap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.translate(x, y);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float px = event.getX(0), py = event.getY(0), span = 0;
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// The finger that stays leads the next move.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			px = event.getX(keep);
			py = event.getY(keep);
		} else if (event.getPointerCount() > 1) {
			px = (px + event.getX(1)) / 2;
			py = (py + event.getY(1)) / 2;
			span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			x += px - lastX;
			y += py - lastY;
			// lastSpan is 0 after any one-finger event, so the first move after a second finger
			// lands only pans; scaling starts on the move after that.
			if (span > 0 && lastSpan > 0) {
				float factor = span / lastSpan;
				scale *= factor;
				// This keeps the point under the fingers fixed while scaling: with px 100, x 40
				// and factor 2, the corner moves to 100 - 60 * 2 = -20.
				x = px - (px - x) * factor;
				y = py - (py - y) * factor;
			}
			invalidate();
		}
		// These values are stored on every event, including DOWN and POINTER_UP, so the next MOVE
		// measures from where the fingers are now rather than jumping.
		lastX = px;
		lastY = py;
		lastSpan = span;
		return true;
	}
}
