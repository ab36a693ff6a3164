/*
 * Lets the user paint strokes over one image so that another image is involved in the result. It
 * loads two bitmaps: originalBitmap from the "origBitmapUri" extra and coveringBitmap from the
 * intent data. An editable full-size copy of the covering image is kept in rezultBitmap. The
 * screen draws the original under that copy, scaled to fit the display, with the stroke in
 * progress on top. A touch builds a smoothed Path in screen coordinates; on lift the path is
 * scaled into bitmap coordinates and drawn on the copy with a paint chosen by HISTORY, and the
 * covering image is then drawn back over it with a SrcATopMod paint. Next composites both layers
 * on a background task, sets it as the activity result and finishes.
 */
package com.lanleria.android.imagecommon.brush.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.brush.paintmod.BlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.PaintModeObject;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopMod;
import com.lanleria.android.imagecommon.graphics.dialog.BrushSettingsDialog;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;

/**
 * Subclasses can swap strings, layout and help text by overriding initStrings, and add a shader in
 * initShader; onCreateImageCommon calls both.
 */
public class HistoricalBrushActivity extends ImageCommonActivity {

	/**
	 * Resource ids filled in by initStrings; stepAdd and stepAddDescription fill the step header
	 * in initScreenView.
	 */
	public int stepAdd;
	public int stepAddDescription;
	public int downloadDialogTitle;
	public int downloadDialogMessage;
	protected int historicalBrushShowHelp_Title;
	protected int historicalBrushShowHelp_Text;
	/**
	 * Bottom layer, drawn under the edited copy both on screen and in the saved composite.
	 */
	protected Bitmap originalBitmap;// orig bytmap
	/**
	 * Sets the size of the editable copy and the fit scale, and is drawn back onto the copy after
	 * every stroke; doInBackgroundTask replaces it with the final composite.
	 */
	protected Bitmap coveringBitmap;
	protected ProgressDialog progressDialog;
	protected int coveringBitmapWidth;
	protected int coveringBitmapHeight;

	/**
	 * Chooses the paint for committed strokes in touch_up: true uses currentErasePaintMode, false
	 * uses currentPaintMode. It starts true, but onCreateImageCommon flips it once, so editing
	 * begins with false.
	 */
	protected boolean HISTORY = true;// history mod variable
	/**
	 * Set by touch_up; back() asks before discarding only once this is true.
	 */
	protected boolean THERE_IS_SOME_CHANGEST = false;
	protected boolean SAVED = false;
	
	protected View changeHistoricalModButton;

	/**
	 * Full-resolution copy that strokes are committed to through rezultCanvas, in bitmap
	 * coordinates.
	 */
	protected Bitmap rezultBitmap;
	protected Canvas rezultCanvas;
	/**
	 * Fit scale from findBitmapPreScale; both axes get the same value, so the image keeps its
	 * aspect ratio.
	 */
	protected float oldMainScaleX = 1;
	protected float oldMainScaleY = 1;

	protected float sizeXofDisplay;
	protected float sizeYofDisplay;

	protected LayoutInflater controlInflater = null;

	/**
	 * Margins that centre the scaled image on the display; passed to the SampleView.
	 */
	protected float sampleViewIntervalX = 0;
	protected float sampleViewIntervalY = 0;

	protected boolean SHOW_CONTROL_PANEL = false;

	protected Path mPath;
	protected float mX, mY;
	/**
	 * A move shorter than this on both axes adds nothing to the path.
	 */
	protected final float TOUCH_TOLERANCE = 4;

	protected int mainlayout;

	/**
	 * Not changed in this class, so doInBackgroundTask draws both layers at the origin without
	 * scaling.
	 */
	protected Matrix matrix = new Matrix();
	/**
	 * screen_matrix maps bitmap coordinates to the screen; bitmap_matrix is its inverse and
	 * carries a finished path back to bitmap coordinates.
	 */
	protected Matrix screen_matrix = new Matrix();
	protected Matrix bitmap_matrix = new Matrix();

	protected Uri imageUri = null;

	protected BrushSettingsDialog brushSettingsDialog_ArtBrush;

	/**
	 * Defaults handed to BrushSettingsDialog; getBrushSettings overwrites them with the dialog's
	 * current values at each touch start and lift.
	 */
	protected int settingsBrush_size = 33;
	protected int settingsBrush_frequency = 150;
	protected int settingsBrush_spread = 0;
	protected int settingsBrush_transparency = 255;

	

	/**
	 * currentPaintMode and currentErasePaintMode paint committed strokes on the full-size copy;
	 * currentCanvasPaintMode paints the live stroke on screen.
	 */
	PaintModeObject currentPaintMode = null;
	PaintModeObject currentCanvasPaintMode = null;
	PaintModeObject currentErasePaintMode = null;

	protected float PRESCALE_BITMAP_CONSTANT = 1;  






	/**
	 * zoom mod changer
	 */
	@Override
	public void changeZoomMod(View v) {
		sampleView.changeCanvasMovementAndZoomWithIcon((ImageView) findViewById(R.id.fpBtnZoom));
	}

	/**
	 * Returns the smaller of the width and height ratios, so the whole bitmap fits the display.
	 * Example: a 1080x1920 display and a 2160x2160 bitmap give 0.5 and about 0.889, so 0.5 is
	 * returned.
	 */
	protected float findBitmapPreScale(Bitmap origBitmap) {

		float sizeXofbitmap = origBitmap.getWidth();
		float sizeYofbitmap = origBitmap.getHeight();

		if ((sizeXofDisplay / sizeXofbitmap) < (sizeYofDisplay / sizeYofbitmap)) {
			return (sizeXofDisplay / sizeXofbitmap);
		} else {
			return (sizeYofDisplay / sizeYofbitmap);
		}
	}

	@Override
	protected void onCreateImageCommon(Bundle savedInstanceState) {
		// Order matters: bitmaps before the copy, the copy before the view (SampleView reads its
		// size), the content view before findViewById, and initMatrix last because it creates
		// mPath.
		initStrings();
		initcoveringBitmap();
		// initcoveringBitmap calls finish() when a bitmap cannot be loaded; returning here stops
		// later steps from reading null bitmaps.
		if (isFinishing())
			return;
		initPaints();
		initCanvasBitmap();
		initScreenView();
		initView();
		changeHistoryMod();
		showControlPanel();
		showHelpDialog();
		initShader();
		initMatrix();
	}

	protected void initStrings() {
		this.stepAdd = R.string.stepHistoricalBrush;
		this.stepAddDescription = R.string.stepHistoricalBrushDescription;
		this.mainlayout = R.layout.historical_brush_layout;
		this.historicalBrushShowHelp_Title = R.string.historicalBrushShowHelpTitle;
		this.historicalBrushShowHelp_Text = R.string.historicalBrushShowHelpText;
	}

	protected void initShader() {
	};

	protected void initcoveringBitmap() {
		try {
			// The display size must be known before findBitmapPreScale runs below.
			getDisplayMetric();

			initStrings();
			// A missing extras bundle throws here, and the outer catch finishes the activity.
			String filenameOrig = getIntent().getExtras().getString("origBitmapUri");
			

			try {
				if (originalBitmap !=null) {originalBitmap.recycle();}
				originalBitmap = BitmapParamHelper.getBitmap(this, Uri.parse(filenameOrig));
				if (originalBitmap == null) {
					finish();
					return;
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();

				Log.e("" + getComponentName(), "HISTORICAL BRUSH!!: no bitmap + " + filenameOrig + " |||| " + ex);

				finish();
				return;
			}
			
			try {
				imageUri = getIntent().getData();
				if (coveringBitmap != null) coveringBitmap.recycle();
				// A null bitmap throws on getWidth, and the catch turns that into finish().
				coveringBitmap = BitmapParamHelper.getBitmap(this, imageUri);
				coveringBitmapWidth = coveringBitmap.getWidth();
				coveringBitmapHeight = coveringBitmap.getHeight();

			} catch (Exception ex) {
				ex.printStackTrace();

				finish();
				return;
			}

			oldMainScaleX = oldMainScaleY = findBitmapPreScale(coveringBitmap);
			
			// Continuing the example, a 2160x2160 bitmap scaled 0.5 on a 1080x1920 display gives
			// margins of 0 horizontally and (1920 - 1080) / 2 = 420 vertically.
			sampleViewIntervalX = (sizeXofDisplay - coveringBitmap.getWidth() * oldMainScaleX) / 2;
			sampleViewIntervalY = (sizeYofDisplay - coveringBitmap.getHeight() * oldMainScaleX) / 2;
			

		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}

	}

	protected void getDisplayMetric() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		this.sizeXofDisplay = outMetrics.widthPixels;
		this.sizeYofDisplay = outMetrics.heightPixels;
	}

	/**
	 * With a scale of 0.5, screen_matrix halves coordinates and bitmap_matrix doubles them, so a
	 * path point at (100, 40) becomes (200, 80) on the copy.
	 */
	protected void initMatrix() {
		mPath = new Path();

		screen_matrix.setScale(oldMainScaleX, oldMainScaleY);
		bitmap_matrix.setScale(1 / oldMainScaleX, 1 / oldMainScaleY);

	}

	/**
	 * Inflates the layout and fills in the step header. A display-sized SampleView is inserted at
	 * child index 0, so it is drawn beneath the control panels; rezultBitmap must already exist
	 * because its size is passed in.
	 */
	protected void initScreenView() {
		controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout, null);

		NavigatorPanelHelper.setStepInformation(mainLayout, this.stepAdd, this.stepAddDescription);

		setContentView(mainLayout);

		// ADDED VIEW
		RelativeLayout.LayoutParams localLayoutParamsForSampleView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		localLayoutParamsForSampleView.addRule(RelativeLayout.CENTER_HORIZONTAL);
		localLayoutParamsForSampleView.addRule(RelativeLayout.CENTER_VERTICAL);

		sampleViewBitmap = Bitmap.createBitmap((int) sizeXofDisplay, (int) sizeYofDisplay, Bitmap.Config.ARGB_8888);

		// createSampleView
		sampleView = new SampleView(this, sampleViewIntervalX, sampleViewIntervalY, rezultBitmap.getWidth(),
				rezultBitmap.getHeight());
		sampleView.setImageBitmap(sampleViewBitmap);

		sampleView.disableCanvasMovementAndZoom((ImageView) findViewById(R.id.fpBtnZoom));
		sampleView.setImageBitmap(sampleViewBitmap);

		sampleView.setLayoutParams(localLayoutParamsForSampleView);

		mainLayout.addView(sampleView, 0, localLayoutParamsForSampleView);
	}

	private void initView() {
		// Starts with the eraser drawable; changeHistoryMod, called right after in
		// onCreateImageCommon, switches it to the brush drawable along with HISTORY.
		changeHistoricalModButton = findViewById(R.id.changeHistoricalModButton);
		changeHistoricalModButton.setBackgroundResource(R.drawable.button_historical_brush_change_mod_eraser);
	}

	/**
	 * Rebuilds the editable copy at the covering image's size and paints the covering image into
	 * it, recycling any earlier copy first.
	 */
	private void initCanvasBitmap() {
		if (rezultBitmap != null) {
			rezultBitmap.recycle();
			rezultBitmap = null;
		}

		rezultBitmap = Bitmap.createBitmap(coveringBitmap.getWidth(), coveringBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		rezultCanvas = new Canvas(rezultBitmap);

		rezultCanvas.drawBitmap(coveringBitmap, 0, 0, PaintHelper.getOrdinaryPaint());

	}

	/**
	 * Reads the dialog's values so the next stroke uses whatever the user last set.
	 */
	protected void getBrushSettings() {

		settingsBrush_size = brushSettingsDialog_ArtBrush.getSettingsBrush_size();
		settingsBrush_frequency = brushSettingsDialog_ArtBrush.getSettingsBrush_frequency();
		settingsBrush_spread = brushSettingsDialog_ArtBrush.getSettingsBrush_spread();
		settingsBrush_transparency = brushSettingsDialog_ArtBrush.getSettingsBrush_transparency();

	}

	/**
	 * Paints used on the full-size copy get size and spread divided by the fit scale so the stroke
	 * matches what was drawn on screen; with size 33 and scale 0.5 they get 66. The on-screen
	 * paint keeps the raw values.
	 */
	protected void setPaint_BrushSettings() {
		currentPaintMode.setBrushParametrs((int) (settingsBrush_size / oldMainScaleX), settingsBrush_frequency,
				(int) (settingsBrush_spread / oldMainScaleX), settingsBrush_transparency);
		currentCanvasPaintMode.setBrushParametrs(settingsBrush_size, settingsBrush_frequency, settingsBrush_spread,
				settingsBrush_transparency);
		currentErasePaintMode.setBrushParametrs((int) (settingsBrush_size / oldMainScaleX), settingsBrush_frequency,
				(int) (settingsBrush_spread / oldMainScaleX), settingsBrush_transparency);
	}

	/**
	 * The dialog keeps the brush values across strokes; the three paint modes are created once and
	 * reconfigured per stroke.
	 */
	private void initPaints() {

		brushSettingsDialog_ArtBrush = new BrushSettingsDialog(this, settingsBrush_size, settingsBrush_frequency,
				settingsBrush_spread, settingsBrush_transparency, "Brush Properties");

		this.currentPaintMode = new EraseBlurMod();

		this.currentCanvasPaintMode = new BlurMod();

		this.currentErasePaintMode = new BlurMod();

	}

	/**
	 * Сonfiguring of DisplayView
	 */
	@Override
	protected void drawCanvas(Canvas canvas, float currentScale) {
		drawCanvas(canvas, PaintHelper.getOrdinaryPaint());
	}

	protected void drawCanvas(Canvas canvas, Paint actualPaint) {
		// Layers: the original first, the edited copy over it, then the live path, which is still
		// in screen coordinates until touch_up transforms it.
		canvas.drawBitmap(originalBitmap, screen_matrix, actualPaint);
		canvas.drawBitmap(rezultBitmap, screen_matrix, actualPaint);

		// painting
		canvas.drawPath(mPath, currentCanvasPaintMode.getPaint());
	}

	/**
	 * Refreshes the brush settings and starts a new path at the touch point.
	 */
	private void touch_start(float x, float y) {

		getBrushSettings();
		setPaint_BrushSettings();

		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	/**
	 * Adds a quadratic segment with the previous point as control and the midpoint as end.
	 * Example: from (10, 10) to (20, 14), dx is 10, so quadTo(10, 10, 15, 12) is added and (20,
	 * 14) becomes the previous point.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}

	}

	/**
	 * Commits the stroke to the copy and then redraws the covering image over it with the
	 * SrcATopMod paint.
	 */
	protected void touch_up() {
		Paint tempPaint;

		getBrushSettings();
		setPaint_BrushSettings();

		if (!HISTORY) {
			tempPaint = currentPaintMode.getPaint();
		} else {
			tempPaint = currentErasePaintMode.getPaint();
		}

		// Closes the path at the last recorded point, which the midpoint smoothing left unreached,
		// before it is scaled into bitmap coordinates.
		mPath.lineTo(mX, mY);

		// это поможет перенести Path в координаты находящиеся в путе

		mPath.transform(bitmap_matrix);

		rezultCanvas.drawPath(mPath, tempPaint);

		PaintModeObject srcATopMod = new SrcATopMod();

		rezultCanvas.drawBitmap(coveringBitmap, 0, 0, srcATopMod.getPaint());

		// Cleared so drawCanvas stops showing the stroke as a live overlay.
		mPath.reset();

		rezultCanvas.save();

		// Marks the image as changed, so back() asks before discarding.
		THERE_IS_SOME_CHANGEST = true;
		SAVED = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Takes the first pointer's position, maps it through sampleView and currentScale, routes
		// down, move and up to the touch handlers, redraws, and returns false.
		final int pointerCount = event.getPointerCount();

		for (int i = 0; i < pointerCount; i++) {

			float x = sampleView.getActualCoordinateX(event.getX(0)) * currentScale;
			float y = sampleView.getActualCoordinateY(event.getY(0)) * currentScale;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				touch_start(x, y);

				sampleView.invalidate();
				break;
			case MotionEvent.ACTION_MOVE:

				touch_move(x, y);

				sampleView.invalidate();
				break;
			case MotionEvent.ACTION_UP:

				touch_up();

				sampleView.invalidate();
				break;
			}

		}
		sampleView.invalidate();
		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// Menu toggles HISTORY and back asks before leaving; both are consumed, and other keys go
		// to the parent.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			changeHistoryMod();// changing history mod
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPopUpDialogToAbAdonallChanges();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Takes a View so it can serve as a click handler; it only delegates.
	 */
	public void changeHistorycalMod(View view) {
		changeHistoryMod();
	}

	protected void changeHistoryMod() {
		// Frees the button's old drawing cache before its background changes.
		if (changeHistoricalModButton.getDrawingCache() != null)
			changeHistoricalModButton.getDrawingCache().recycle();
		if (HISTORY) {
			HISTORY = false;
			changeHistoricalModButton.setBackgroundResource(R.drawable.button_historical_brush_change_mod_brush);
		} else {
			HISTORY = true;
			changeHistoricalModButton.setBackgroundResource(R.drawable.button_historical_brush_change_mod_eraser);
		}
	}

	protected void showHelpDialog() {

		// The help dialog is keyed by this preference name.
		DialogHelper.showDialogOnlyOnce(this, "historical_brush_show_help",
				historicalBrushShowHelp_Title, historicalBrushShowHelp_Text);
	}

	public void next(View v) {
		// One argument is passed, so doInBackground runs the save; a progress dialog is shown
		// meanwhile.
		new AsyncTaskSaveState(true).execute(1L);
	}

	

	/**
	 * Runs on the UI thread after the save; protected, so subclasses can override it.
	 */
	protected void saveStatePostExecute() {
		finish();
	}

	/**
	 * Yes finishes without saving a result; No leaves the activity open.
	 */
	private void showPopUpDialogToAbAdonallChanges() {

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.discradDialogTitle);
		helpBuilder.setMessage(R.string.discradDialogMessage);
		helpBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HistoricalBrushActivity.this.finish();
			}
		});

		helpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Do nothing
			}
		});

		// Remember, create doesn't show the dialog

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	/**
	 * Builds the composite in a new coveringBitmap of the copy's size, the original first and the
	 * edited copy on top, then stores it in an Intent for FinalActivity and sets that as the
	 * result with code 2.
	 */
	protected void doInBackgroundTask() {
		Intent finalActivity = new Intent(this, FinalActivity.class);
		
		if (coveringBitmap != null) coveringBitmap.recycle();
		coveringBitmap = Bitmap.createBitmap(rezultBitmap.getWidth(), rezultBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas coveringCanvas = new Canvas(coveringBitmap);

		coveringCanvas.drawBitmap(originalBitmap, matrix, PaintHelper.getOrdinaryPaint());

		coveringCanvas.drawBitmap(rezultBitmap, matrix, PaintHelper.getOrdinaryPaint());

		BitmapParamHelper.putBitmap(this, finalActivity, coveringBitmap, imageUri);

		setResult(2, finalActivity);

	}

	/**
	 * Leaves at once when no stroke has been committed; otherwise asks first.
	 */
	public void back(View v) {
		if (THERE_IS_SOME_CHANGEST) {
			showPopUpDialogToAbAdonallChanges();
		} else {
			finish();
		}
	}

	/**
	 * Passes currentPaintMode's availability flags for size, spread, transparency and frequency to
	 * the dialog.
	 */
	public void showBrushSettings(View v) {
		brushSettingsDialog_ArtBrush.showCustomSettings(currentPaintMode.getSettingsBrush_size_availability(),
				currentPaintMode.getSettingsBrush_spread_availability(),
				currentPaintMode.getSettingsBrush_transparency_availability(),
				currentPaintMode.getSettingsBrush_frequency_availability());
	}

	/**
	 * SHOW_CONTROL_PANEL tracks which state the panels are in, so repeated taps alternate.
	 */
	public void windows(View v) {
		if (SHOW_CONTROL_PANEL) {
			hideControlPanel();
		} else {
			showControlPanel();
		}

	}

	/**
	 * Sets slide-out animations on both panels, hides them and records the hidden state.
	 */
	protected void hideControlPanel() {
		RelativeLayout topPanel = (RelativeLayout) findViewById(R.id.HystoryBrushTopPanel);
		RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.HystoryBrushBottomPanel);

		AnimationHelper.setLayoutAnim_slideDownToTop(topPanel, this);
		AnimationHelper.setLayoutAnim_slideDownToBotton(bottomPanel, this);

		topPanel.setVisibility(View.INVISIBLE);
		bottomPanel.setVisibility(View.INVISIBLE);

		SHOW_CONTROL_PANEL = false;
	}

	/**
	 * Makes both panels visible, sets slide-in animations and records the shown state.
	 */
	protected void showControlPanel() {
		RelativeLayout topPanel = (RelativeLayout) findViewById(R.id.HystoryBrushTopPanel);
		RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.HystoryBrushBottomPanel);

		topPanel.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.VISIBLE);

		AnimationHelper.setLayoutAnim_slideDownFromTop(topPanel, this);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(bottomPanel, this);

		SHOW_CONTROL_PANEL = true;
	}

	@Override
	protected void onDestroyViewCash() {
		RelativeLayout topPanel = (RelativeLayout) findViewById(R.id.HystoryBrushTopPanel);
		RelativeLayout bottomPanel = (RelativeLayout) findViewById(R.id.HystoryBrushBottomPanel);

		if (sampleView.getDrawingCache() != null)
			sampleView.getDrawingCache().recycle();

		if (changeHistoricalModButton.getDrawingCache() != null)
			changeHistoricalModButton.getDrawingCache().recycle();

		if (topPanel.getDrawingCache() != null)
			topPanel.getDrawingCache().recycle();

		if (bottomPanel.getDrawingCache() != null)
			bottomPanel.getDrawingCache().recycle();

	}

	@Override
	protected void onDestroyBitmaps() {
		if (rezultBitmap != null) rezultBitmap.recycle();
		if (coveringBitmap != null) coveringBitmap.recycle();
		if (originalBitmap != null) originalBitmap.recycle();
	}

	@Override
	protected void onStartImageCommon() {
		// Reads the scale from TrialPreferencesHelper each time the activity starts.
		PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale(this);
	}


	/**
	 * Shows the optional progress dialog, runs doInBackgroundTask off the UI thread, then
	 * dismisses the dialog and calls saveStatePostExecute on the UI thread.
	 */
	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long> {
		private boolean showProgressBar;

		AsyncTaskSaveState(boolean showProgressBar) {
			this.showProgressBar = showProgressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar) {
				String title = HistoricalBrushActivity.this.getResources().getString(
						R.string.progressDialogSavingStateTitle);
				String message = HistoricalBrushActivity.this.getResources().getString(
						R.string.progressDialogSavingStateText);
				progressDialog = ProgressDialog.show(HistoricalBrushActivity.this, title, message,
						true);
			} else {
				progressDialog = null;
			}
		}

		@Override
		protected Long doInBackground(Long... params) {

			
			// Exactly one argument runs the save and returns it; any other count skips the save
			// and returns null.
			if (params != null && params.length == 1) {
				HistoricalBrushActivity.this.doInBackgroundTask();
			} else {
				return null;
			}
			

			return params[0];
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// The dialog is a shared field; it is cleared after dismissal so it is not reused.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			HistoricalBrushActivity.this.saveStatePostExecute();
		}
	}


	

}
