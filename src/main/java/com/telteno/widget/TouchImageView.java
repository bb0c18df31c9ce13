package com.telteno.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture, zooms it (x1..x4) with a pinch or a double tap and pans it
 * while zoomed. Positions are fractions of the picture (0..1).
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		void onMove();
	}

	private static final float MAX_ZOOM = 4f;
	private OnTouchImageViewListener listener;
	private float zoom = 1f;
	// the picture's left/top edge in view pixels and its drawn size
	private float x, y, w, h;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomTo(zoom * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (isZoomed() && !scaleDetector.isInProgress()) {
					x -= dx;
					y -= dy;
					update();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(isZoomed() ? 1f : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener l) {
		listener = l;
	}

	/** A new picture starts fitted. */
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		zoom = 1f;
		update();
	}

	@Override
	protected void onSizeChanged(int nw, int nh, int ow, int oh) {
		super.onSizeChanged(nw, nh, ow, oh);
		update();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/** The picture point at the view's centre. */
	public PointF getScrollPosition() {
		return new PointF((getWidth() / 2f - x) / w, (getHeight() / 2f - y) / h);
	}

	/** The part of the picture in sight. */
	public RectF getZoomedRect() {
		RectF r = new RectF(-x / w, -y / h, (getWidth() - x) / w, (getHeight() - y) / h);
		r.intersect(0, 0, 1, 1);
		return r;
	}

	public float getCurrentZoom() {
		return zoom;
	}

	public boolean isZoomed() {
		return zoom != 1f;
	}

	private void zoomTo(float z, float fx, float fy) {
		z = Math.max(1f, Math.min(MAX_ZOOM, z));
		// keep the picture point under the focus where it is
		x = fx - (fx - x) * z / zoom;
		y = fy - (fy - y) * z / zoom;
		zoom = z;
		update();
	}

	/** Clamps the offsets (centred when smaller than the view) and sets the matrix. */
	private void update() {
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw == 0 || vh == 0)
			return;
		float s = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight()) * zoom;
		w = d.getIntrinsicWidth() * s;
		h = d.getIntrinsicHeight() * s;
		x = w <= vw ? (vw - w) / 2 : Math.max(vw - w, Math.min(0, x));
		y = h <= vh ? (vh - h) / 2 : Math.max(vh - h, Math.min(0, y));
		Matrix m = new Matrix();
		m.setScale(s, s);
		m.postTranslate(x, y);
		setImageMatrix(m);
		if (listener != null)
			listener.onMove();
	}
}
