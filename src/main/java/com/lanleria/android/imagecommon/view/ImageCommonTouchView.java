package com.lanleria.android.imagecommon.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.lanleria.android.imagecommon.R;

/**
 * ImageView of the editors: moves (one finger) and zooms (two fingers) the canvas
 * while the movement mode is on; otherwise the touches go to the activity.
 * Subclasses draw with translate(mPosX, mPosY) and scale(mScaleFactor).
 */
public class ImageCommonTouchView extends ImageView {

	// zoom limit, times the fit screen zoom
	private static final float MAX_ZOOM = 5f;
	// least zoom of the zoom button (when the image is not bigger on its actual size)
	private static final float BUTTON_ZOOM = 2f;

	protected float mPosX;
	protected float mPosY;
	protected float mScaleFactor = 1f;

	// fit screen state
	private float startPosX;
	private float startPosY;
	private float startScaleFactor = 1f;
	// size of the image on its actual zoom
	private float neededMaxX;
	private float neededMaxY;

	private boolean canvasMovementAndZoom = false;
	private boolean zoomIn = false;

	private ScaleGestureDetector scaleDetector;
	private float lastTouchX;
	private float lastTouchY;
	private int activePointerId = -1;

	public ImageCommonTouchView(Activity context) {
		this(context, 0, 0, 1, 0, 0);
	}

	public ImageCommonTouchView(Activity context, float neededMinX, float neededMinY, float scaleFactor,
			float neededMaxX, float neededMaxY) {
		super(context);
		startPosX = mPosX = neededMinX;
		startPosY = mPosY = neededMinY;
		startScaleFactor = mScaleFactor = scaleFactor;
		this.neededMaxX = neededMaxX;
		this.neededMaxY = neededMaxY;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	/**
	 * @return x on the canvas of the image for x on the view
	 */
	public float getActualCoordinateX(float x) {
		return (x - mPosX) / mScaleFactor;
	}

	/**
	 * @return y on the canvas of the image for y on the view
	 */
	public float getActualCoordinateY(float y) {
		return (y - mPosY) / mScaleFactor;
	}

	public float getScaleFactor() {
		return mScaleFactor;
	}

	/**
	 * turn the canvas movement and zoom on/off and show it on the icon
	 */
	public void changeCanvasMovementAndZoomWithIcon(ImageView icon) {
		canvasMovementAndZoom = !canvasMovementAndZoom;
		setIcon(icon);
	}

	public void disableCanvasMovementAndZoom(ImageView icon) {
		canvasMovementAndZoom = false;
		setIcon(icon);
	}

	private void setIcon(ImageView icon) {
		if (icon != null)
			icon.setImageResource(canvasMovementAndZoom ? R.drawable.button_zoom_enable : R.drawable.button_zoom_disable);
	}

	/**
	 * zoom button: fit screen <-> actual size of the image
	 */
	public void changeZoom() {
		if (zoomIn) {
			mPosX = startPosX;
			mPosY = startPosY;
			mScaleFactor = startScaleFactor;
		} else {
			float fitWidth = getWidth() - 2 * startPosX;
			float fitHeight = getHeight() - 2 * startPosY;
			float actual = Math.max(neededMaxX / fitWidth, neededMaxY / fitHeight) * startScaleFactor;
			actual = Math.min(Math.max(actual, BUTTON_ZOOM * startScaleFactor), MAX_ZOOM * startScaleFactor);
			zoomTo(actual, getWidth() / 2f, getHeight() / 2f);
			checkPosition();
		}
		zoomIn = !zoomIn;
		invalidate();
	}

	/**
	 * @return true while the zoom button has zoomed the image in
	 */
	public boolean zoomIsNotActual() {
		return zoomIn;
	}

	/**
	 * called when the user changes the zoom with the fingers
	 */
	protected void changeButtonImage() {

	}

	private void zoomTo(float scaleFactor, float focusX, float focusY) {
		float ratio = scaleFactor / mScaleFactor;
		mPosX = focusX - (focusX - mPosX) * ratio;
		mPosY = focusY - (focusY - mPosY) * ratio;
		mScaleFactor = scaleFactor;
	}

	// keep the centre of the image on the view
	private void checkPosition() {
		float width = (getWidth() - 2 * startPosX) * mScaleFactor / startScaleFactor;
		float height = (getHeight() - 2 * startPosY) * mScaleFactor / startScaleFactor;
		mPosX = Math.max(-width / 2, Math.min(mPosX, getWidth() - width / 2));
		mPosY = Math.max(-height / 2, Math.min(mPosY, getHeight() - height / 2));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canvasMovementAndZoom)
			return false;

		scaleDetector.onTouchEvent(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = ev.getX();
			lastTouchY = ev.getY();
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(activePointerId);
			if (index < 0)
				break;
			float x = ev.getX(index);
			float y = ev.getY(index);
			if (!scaleDetector.isInProgress()) {
				mPosX += x - lastTouchX;
				mPosY += y - lastTouchY;
				checkPosition();
				invalidate();
			}
			lastTouchX = x;
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// go on with the other finger
			int pointerIndex = ev.getActionIndex();
			if (ev.getPointerId(pointerIndex) == activePointerId) {
				int newIndex = pointerIndex == 0 ? 1 : 0;
				lastTouchX = ev.getX(newIndex);
				lastTouchY = ev.getY(newIndex);
				activePointerId = ev.getPointerId(newIndex);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			activePointerId = -1;
			break;
		}
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = mScaleFactor * detector.getScaleFactor();
			scaleFactor = Math.max(startScaleFactor, Math.min(scaleFactor, MAX_ZOOM * startScaleFactor));
			zoomTo(scaleFactor, detector.getFocusX(), detector.getFocusY());
			checkPosition();
			invalidate();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			zoomIn = false;
			changeButtonImage();
		}
	}
}
