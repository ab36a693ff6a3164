/*
 * Base activity for image screens, in which each lifecycle callback calls the superclass first and
 * then an empty protected hook (onCreateImageCommon, onStartImageCommon and so on) that subclasses
 * override. onStart reports the start to FlurryHelper, then reloads currentScale from
 * TrialPreferencesHelper and the pro flag, and only then runs its hook. The inner SampleView draws
 * through the drawCanvas and drawMetric hooks. It maps touch points back to image coordinates
 * using the view's pan offset, its zoom factor and currentScale. onDestroy releases the subclass
 * resources, the sample bitmap and the drawing cache only when sampleView was built.
 */
package com.lanleria.android.imagecommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.lanleria.android.common.getjar.GetJarActivity;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;
import com.lanleria.android.imagecommon.view.ImageCommonTouchView;

public class ImageCommonActivity extends GetJarActivity {

	private static final String TAG = ImageCommonActivity.class.getSimpleName();
	/**
	 * Recycled by onDestroySampleView when not null.
	 */
	protected Bitmap sampleViewBitmap = null;
	protected SampleView sampleView = null;
	/**
	 * Read from TrialPreferencesHelper on every onStart or set through setCurrentScale; SampleView
	 * divides touch coordinates by it and multiplies its max bounds by it.
	 */
	public float currentScale;
	protected boolean isProVersion;

	/**
	 * change canvas moving and zoom
	 */
	public void changeZoomMod(View v) {
		// Toggles the canvas between moving and zooming and hands over the zoom button so the view
		// can update its icon.
		sampleView.changeCanvasMovementAndZoomWithIcon((ImageView) findViewById(R.id.fpBtnZoom));
	}

	/**
	 * Hook for overlays that SampleView draws after the pan and zoom transform is undone, so they
	 * use screen coordinates; empty here.
	 */
	protected void drawMetric(Canvas canvas, float currentScale) {

	}

	public void changeZoomModFeet(View v) {
		// The zoom is toggled first so the icon chosen below matches the new state: the "out"
		// image while zoomIsNotActual is true, the "in" image otherwise.
		sampleView.changeZoom();
		if (sampleView.zoomIsNotActual()) {
			ImageView imageView = (ImageView) findViewById(R.id.fpBtnZoomFeet);

			imageView.setImageResource(R.drawable.feet_screen_zoom_button_out);
		} else {
			ImageView imageView = (ImageView) findViewById(R.id.fpBtnZoomFeet);

			imageView.setImageResource(R.drawable.feet_screen_zoom_button_in);
		}
	}

	/**
	 * Reached through SampleView.changeButtonImage to reset the fit-screen button to its "in"
	 * image.
	 */
	private void changeButtonImageFitScreen() {
		ImageView imageView = (ImageView) findViewById(R.id.fpBtnZoomFeet);
		// release the cached bitmap before setting the new image
		if (imageView.getDrawingCache() != null)
			imageView.getDrawingCache().recycle();

		imageView.setImageResource(R.drawable.feet_screen_zoom_button_in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateImageCommon(savedInstanceState);
	}

	protected void onCreateImageCommon(Bundle savedInstanceState) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseImageCommon();
	}

	protected void onPauseImageCommon() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeImageCommon();
	}

	protected void onResumeImageCommon() {

	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryHelper.onStartActivity(this, VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion());
		// Reloaded before onStartImageCommon, so that hook sees the stored scale.
		currentScale = TrialPreferencesHelper.getCurrentScale(this);
		isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		onStartImageCommon();
	}

	protected void onStartImageCommon() {

	}

	/**
	 * Hook for the main picture; SampleView calls it with the canvas already translated by the pan
	 * offset and scaled by the zoom factor.
	 */
	protected void drawCanvas(Canvas canvas, float currentScale) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryHelper.onStopActivity(this, VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion());
		onStopImageCommon();
	}

	protected void onStopImageCommon() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		onActivityResultImageCommon(requestCode, resultCode, data);
	}

	protected void onActivityResultImageCommon(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onDestroyImageCommon();
		if (sampleView == null) {
			// closed in onCreate before its views were built (its image could not be loaded)
			return;
		}

		// Subclass view caches and bitmaps are released before the shared sample bitmap and the
		// view's drawing cache.
		onDestroyViewCash();

		onDestroyBitmaps();
		onDestroySampleView();
	}

	protected void onDestroyViewCash() {

	}

	protected void onDestroyBitmaps() {

	}

	protected void onDestroySampleView() {
		if (sampleViewBitmap != null)
			sampleViewBitmap.recycle();

		if(sampleView.getDrawingCache()!=null)
			sampleView.getDrawingCache().recycle();
	}

	protected void onDestroyImageCommon() {

	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
		onLowMemoryImageCommon();
	}

	protected void onLowMemoryImageCommon() {

	}

	public class SampleView extends ImageCommonTouchView {
		public SampleView(Activity context) {
			super(context);
		}

		public SampleView(Activity context, float neededMinX, float neededMinY, float neededMaxX, float neededMaxY) {
			// The max bounds use currentScale as it is when the view is constructed, and the zoom
			// argument is fixed at 1; later changes to currentScale leave these bounds as they
			// were.
			super(context, neededMinX, neededMinY, 1, neededMaxX * currentScale, neededMaxY * currentScale);
		}

		@Override
		public float getActualCoordinateX(float x) {
			Resources r = getResources();
			// COMPLEX_UNIT_PX returns the value unchanged, so this is (x - mPosX) / mScaleFactor /
			// currentScale; e.g. x 300, mPosX 100, mScaleFactor 2 and currentScale 0.5 give 200 /
			// 2 / 0.5 = 200.
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, x - mPosX, r.getDisplayMetrics()) / mScaleFactor
					/ currentScale;

		}

		@Override
		public float getActualCoordinateY(float y) {
			Resources r = getResources();
			// Same mapping on the vertical axis, using mPosY.
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, y - mPosY, r.getDisplayMetrics()) / mScaleFactor
					/ currentScale;

		}

		@Override
		public void onDraw(Canvas canvas) {
			try {
				// The picture is drawn under pan and zoom and then restored, so drawMetric draws
				// on an untransformed canvas; each save is paired with a restore.
				canvas.save();
				canvas.translate(mPosX, mPosY);
				canvas.scale(mScaleFactor, mScaleFactor);
				drawCanvas(canvas, 1.0F);
				canvas.restore();

				canvas.save();
				drawMetric(canvas, 1.0F);

				canvas.restore();
			} catch (Throwable t) {
				// Any Throwable from drawing, including from subclass hooks, is logged and the
				// rest of this draw is skipped instead of ending the app.
				Log.e(TAG, "onDraw:" + t.getMessage());
			}

		}

		@Override
		protected void changeButtonImage() {
			changeButtonImageFitScreen();
		}
	}


	public void setCurrentScale(float currentScale) {
		this.currentScale = currentScale;
	}
}
