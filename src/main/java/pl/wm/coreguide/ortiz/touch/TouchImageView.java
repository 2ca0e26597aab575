/*
 * Drives the image through one Matrix. fit sets a centred scale and resets the zoom, pinch and
 * double tap go through zoomTo, and drags translate the matrix directly. Both zoomTo and drags end
 * in bound, which clamps the translation and writes the matrix back to the view. fitWidth and
 * fitHeight keep the fitted size, so the displayed size is always that times scale.
 * canScrollHorizontally reads the same matrix for ExtendedViewPager.
 */
package pl.wm.coreguide.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView fitted to its size that zooms with a pinch (1x to 4x) or a double tap and pans while
 * zoomed, never beyond the image's edges. A new image resets the zoom.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	/**
	 * A double tap zooms the fitted image to 2.5x, or back to 1x from any zoom above 1.
	 */
	private static final float DOUBLE_TAP_SCALE = 2.5f;

	private Matrix matrix;
	/**
	 * Zoom over the fitted size.
	 */
	private float scale = 1f;
	/**
	 * Set by fit and left at 0 until the view has a size and an image, so bound then centres a
	 * zero-size content.
	 */
	private float fitWidth, fitHeight;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is the change since the last event, so it multiplies the current
				// zoom: 2x times 1.1 gives 2.2x.
				zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old position minus the new one, so it is negated to move the
				// image with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				bound();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Example: at 1.3x a double tap returns to 1x; at 1x it zooms to 2.5x around the
				// tapped point.
				zoomTo(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}
		});
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * Centres the image at the largest size that fits and sets the zoom back to 1.
	 */
	private void fit() {
		Drawable d = getDrawable();
		// The super constructor may set a drawable before the matrix exists.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
			return;
		// Example: a 2000x1000 image in a 1000x800 view gives s = min(0.5, 0.8) = 0.5, a fitted
		// size of 1000x500 and an offset of (0, 150).
		float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		fitWidth = d.getIntrinsicWidth() * s;
		fitHeight = d.getIntrinsicHeight() * s;
		scale = 1f;
		matrix.setScale(s, s);
		matrix.postTranslate((getWidth() - fitWidth) / 2, (getHeight() - fitHeight) / 2);
		setImageMatrix(matrix);
	}

	private void zoomTo(float newScale, float focusX, float focusY) {
		// Clamped to 1..4. Because factor is relative, postScale around the focus keeps the point
		// under the fingers fixed. Example: at scale 3 a requested 6 becomes 4, giving a factor of
		// 4/3.
		newScale = Math.max(1f, Math.min(MAX_SCALE, newScale));
		float factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		bound();
	}

	/**
	 * Keeps the image edges at or beyond the view's edges, or centres an axis smaller than the view.
	 */
	private void bound() {
		float[] m = new float[9];
		matrix.getValues(m);
		// Each axis is clamped against the displayed size, i.e. the fitted size times the current
		// zoom.
		m[Matrix.MTRANS_X] = boundAxis(m[Matrix.MTRANS_X], getWidth(), fitWidth * scale);
		m[Matrix.MTRANS_Y] = boundAxis(m[Matrix.MTRANS_Y], getHeight(), fitHeight * scale);
		matrix.setValues(m);
		setImageMatrix(matrix);
	}

	private static float boundAxis(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2;
		// Example: with a view of 1000 and content of 2500, the translation stays between -1500
		// and 0. A pan to -1800 stops at -1500, and one to +100 stops at 0.
		return Math.max(viewSize - contentSize, Math.min(0, trans));
	}

	/**
	 * True while the zoomed image still has hidden width in that direction (negative: left).
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		float[] m = new float[9];
		matrix.getValues(m);
		float x = m[Matrix.MTRANS_X];
		float width = fitWidth * scale;
		if (width <= getWidth())
			return false;
		// The half-pixel slack absorbs float rounding left after clamping, so an image flush with
		// an edge reports no scroll that way.
		return direction < 0 ? x < -0.5f : x + width > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Drags are not fed while a pinch is in progress, so two-finger zooming does not also pan
		// the image.
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		// Always consumes the event so the detectors see the whole gesture.
		return true;
	}
}
