/*
 * Loads the image named by the intent's data Uri, scales it to fit the display and lets the user
 * drag a rectangular crop frame over it. When the user taps next, the framed region of the
 * full-size bitmap is copied into a new bitmap and attached to the activity result. Touch events
 * pass from onTouchEvent to actionDown, actionMove and actionUp. These share the frame edges
 * (left, right, top, bottom), the grabbed corner code (position) and the gesture mode
 * (ACTION_MOD). drawCanvas paints the scaled bitmap, then the frame and its corner circles.
 * initMainView must run before listOfFramesPoints, because it sets the displayed image size that
 * the frame starts from.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.canvas.staff.FrameBoardPoint;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class dedecated for implementation of functionality of cut image part
 */
public class CutActivityCopy extends ImageCommonActivity {

	private final String TAG = "iMagic";
	protected final static String openUserObject = "openUserObject";

	// controlers
	private LayoutInflater controlInflater = null;
	/**
	 * Built from the displayed image size with position 0, and passed as the last constructor
	 * argument to every corner point.
	 */
	private FrameBoardPoint fbp;
	/**
	 * Four corner handles, replaced with fresh points after every move so they stay at the current
	 * frame corners.
	 */
	private List<FrameBoardPoint> listOfFramesPoints;

	// accelerating
	protected float sampleViewIntervalX = 0;
	/**
	 * Together with the X offset above, this is where the scaled image's top-left corner sits on
	 * screen, so the image is centred on the display.
	 */
	protected float sampleViewIntervalY = 0;

	/**
	 * Fit-to-display scale; both axes get the same value, which maps bitmap pixels to displayed
	 * pixels.
	 */
	protected float oldMainScaleX = 1;
	protected float oldMainScaleY = 1;

	// temp accelerating phisics values
	// 43: no corner selected, 39..42: left-top, left-bottom, right-top, right-bottom corner
	private int position = 43;
	/**
	 * NO_ACTION_MOD is set between gestures, TRANSLATION_MOD when a press lands on a corner, and
	 * MOVE_MOD when it misses all corners and drags the whole frame.
	 */
	private final int NO_ACTION_MOD = 34;
	private final int TRANSLATION_MOD = 35;
	private final int MOVE_MOD = 36;
	private int ACTION_MOD = NO_ACTION_MOD;

	// use this master parameters to mark frame point
	private int left = 0;
	/**
	 * Frame edges in displayed pixels, relative to the image's top-left corner; listOfFramesPoints
	 * replaces these initial values.
	 */
	private int right = 100;
	private int top = 0;
	private int bottom = 100;

	/**
	 * Snapshot of the edges taken at press time, so MOVE_MOD can shift the frame by the total drag
	 * distance.
	 */
	private int leftOld = 0;
	private int rightOld = 100;
	private int topOld = 0;
	private int bottomOld = 100;

	// acceleroting objects
	private int deltaX = 0;
	/**
	 * Offset between the grabbed corner and the press point, kept so the corner does not jump onto
	 * the finger.
	 */
	private int deltaY = 0;

	// coordinats
	private float evX;
	/**
	 * Latest touch coordinates, as converted by sampleView.getActualCoordinateX/Y.
	 */
	private float evY;
	private float downCoordinateX;
	private float downCoordinateY;

	// layout
	protected int mainlayout;
	/**
	 * Display size in pixels, filled by getDisplayMetric before any scale is computed.
	 */
	protected float sizeXofDisplay;
	protected float sizeYofDisplay;

	/**
	 * displayed size of image
	 */
	private int realSizeX = 0;
	/**
	 * Set in initMainView as bitmap size times pre-scale; actionMove clamps the frame edges to
	 * these bounds.
	 */
	private int realSizeY = 0;

	protected Uri imageUri = null;
	protected Bitmap tempBitmap;
	protected Bitmap mainBitmap;

	private String fromFinalActivity = "fromFinalActivity";
	/**
	 * Read from the intent extras in initMainView, defaulting to true when the key is absent.
	 */
	protected boolean fromFinalActivityBool = true;

	// step constants
	public int stepAdd;
	public int stepAddDescription;

	/**
	 * initialize listOfFramesPoints is realized
	 */
	protected void listOfFramesPoints() {
		// Starts the frame over the middle half of the image; for a 1080x720 displayed image this
		// gives left 270, right 810, top 180, bottom 540.
		listOfFramesPoints = new ArrayList<FrameBoardPoint>();
		left = realSizeX / 4;
		right = realSizeX * 3 / 4;
		top = realSizeY / 4;
		bottom = realSizeY * 3 / 4;

		fbp = new FrameBoardPoint(realSizeX, realSizeY, 0, 0);

		// Corner codes 39..42 stand for left-top, left-bottom, right-top and right-bottom,
		// matching the position values tested in actionDown and actionMove.
		listOfFramesPoints.add(new FrameBoardPoint(left, top,
				39, fbp));
		listOfFramesPoints.add(new FrameBoardPoint(left, bottom,
				40, fbp));
		listOfFramesPoints.add(new FrameBoardPoint(right, top,
				41, fbp));
		listOfFramesPoints.add(new FrameBoardPoint(right, bottom,
				42, fbp));

	}

	/**
	 * detect for crop interval
	 */
	protected void getCurrentPoint() {
		// Whole-frame move is assumed until a corner is found under the press point.
		ACTION_MOD = MOVE_MOD;
		position = 43;
		ListIterator<FrameBoardPoint> listOfFramesPointsIterator = listOfFramesPoints
				.listIterator();
		while (listOfFramesPointsIterator.hasNext()) {
			FrameBoardPoint fbp = listOfFramesPointsIterator.next();
			// Subtracts the screen offset before the hit test; if several corners match, the last
			// one in the list wins.
			if ((fbp.isThisPoint((int) (downCoordinateX - sampleViewIntervalX),
					(int) (downCoordinateY - sampleViewIntervalY)))) {
				position = fbp.getPosition();
			}
		}
		if (position != 43)
			ACTION_MOD = TRANSLATION_MOD;
	}

	/**
	 * on touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		super.onTouchEvent(ev);

		int pointerCount = ev.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			this.getResources();
			// Coordinates.
			evX = sampleView.getActualCoordinateX(ev.getX(0));
			evY = sampleView.getActualCoordinateY(ev.getY(0));
			// The press coordinates must be stored before actionDown, because getCurrentPoint and
			// the delta calculations read them.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downCoordinateX = evX;
				downCoordinateY = evY;
				actionDown();
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				actionUp();
			}
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				actionMove();
			}
		}
		// invalidate sampleView.
		sampleView.invalidate();
		// The view is redrawn after every event; false is returned regardless of the action.
		return false;
	}

	/**
	 * action up realization
	 */
	private void actionUp() {
		ACTION_MOD = NO_ACTION_MOD;
	}

	/**
	 * action move realization
	 */
	private void actionMove() {
		if ((ACTION_MOD == TRANSLATION_MOD) || (ACTION_MOD == MOVE_MOD)) {
			// The list is emptied here and rebuilt from the new edges at the end of this block.
			listOfFramesPoints.clear();
			if (ACTION_MOD == TRANSLATION_MOD) {
				// The grabbed corner follows the finger plus the offset saved at press time.
				if (position == 39) {
					left = (int) evX + deltaX;
					top = (int) evY + deltaY;
				} else if (position == 40) {
					left = (int) evX + deltaX;
					bottom = (int) evY + deltaY;
				} else if (position == 41) {
					right = (int) evX + deltaX;
					top = (int) evY + deltaY;
				} else if (position == 42) {
					right = (int) evX + deltaX;
					bottom = (int) evY + deltaY;
				}
			} else if (ACTION_MOD == MOVE_MOD) {
				// All edges shift by the distance from the press point; e.g. leftOld 200, press at
				// 300, finger now at 350 gives left 250.
				left = (int) (leftOld + evX - downCoordinateX);
				right = (int) (rightOld + evX - downCoordinateX);
				top = (int) (topOld + evY - downCoordinateY);
				bottom = (int) (bottomOld + evY - downCoordinateY);
			}
			// for support negative intervals
			if (left > right) {
				int temp = left;
				left = right;
				right = temp;
				if (position == 39 || position == 40) position += 2; else if (position == 41 || position == 42) position -= 2;
			}
			// Top and bottom codes differ by 1 (39/40, 41/42), so the code is renamed the same way
			// after a vertical swap.
			if (top > bottom) {
				int temp = bottom;
				bottom = top;
				top = temp;
				if (position == 39 || position == 41) position += 1; else if (position == 40 || position == 42) position -= 1;
			}
			// check for cross border position value
			if (top < 0)
				top = 0;
			if (left < 0)
				left = 0;
			if (bottom > realSizeY)
				bottom = realSizeY;
			if (right > realSizeX)
				right = realSizeX;
			if (left > realSizeX)
				left = realSizeX;
			if (top > realSizeY)
				top = realSizeY;
			if (right < 0)
				right = 0;
			if (bottom < 0)
				bottom = 0;
			// add points in mind
			listOfFramesPoints.add(new FrameBoardPoint(left, top,
					39, fbp));
			listOfFramesPoints.add(new FrameBoardPoint(left, bottom,
					40, fbp));
			listOfFramesPoints.add(new FrameBoardPoint(right, top,
					41, fbp));
			listOfFramesPoints.add(new FrameBoardPoint(right, bottom,
					42, fbp));
		}
	}

	/**
	 * action down realization
	 */
	private void actionDown() {
		// getCurrentPoint picks the mode and corner from the stored press point.
		getCurrentPoint();
		if (position != 43)
			sampleView.invalidate();

		// The offset keeps the corner's distance from the finger; e.g. left 200 with a press at
		// 195 gives deltaX 5, so a move to 250 sets left 255.
		if (ACTION_MOD == TRANSLATION_MOD) {
			if (position == 39) {
				deltaX = left - (int) downCoordinateX;
				deltaY = top - (int) downCoordinateY;
			} else if (position == 40) {
				deltaX = left - (int) downCoordinateX;
				deltaY = bottom - (int) downCoordinateY;
			} else if (position == 41) {
				deltaX = right - (int) downCoordinateX;
				deltaY = top - (int) downCoordinateY;
			} else if (position == 42) {
				deltaX = right - (int) downCoordinateX;
				deltaY = bottom - (int) downCoordinateY;
			}
		} else if (ACTION_MOD == MOVE_MOD) {
			// Snapshot used by the MOVE_MOD branch of actionMove.
			leftOld = left;
			rightOld = right;
			topOld = top;
			bottomOld = bottom;
		}
	}

	/**
	 * onDestroyViewCash realization
	 */
	@Override
	protected void onDestroyViewCash() {
		// Frees the view's cached drawing bitmap when the activity's caches are torn down.
		if (sampleView.getDrawingCache() != null)
			sampleView.getDrawingCache().recycle();
	}

	/**
	 * onDestroyBitmaps realization
	 */
	@Override
	protected void onDestroyBitmaps() {
		// Frees both image bitmaps when the activity's bitmaps are released.
		if (tempBitmap != null)
			tempBitmap.recycle();
		if (mainBitmap != null)
			mainBitmap.recycle();
	}

	/**
	 * initStrings realization
	 */
	protected void initStrings() {
		// Layout and step texts must be set before initMainView inflates the layout and fills the
		// step panel.
		mainlayout = R.layout.cut_layout;
		stepAdd = R.string.stepCut;
		stepAddDescription = R.string.stepCutDescription;
	}

	/**
	 * getDisplayMetric realization
	 */
	protected void getDisplayMetric() {
		// The full display size, not the view size, is used for scaling and centring.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sizeXofDisplay = displaymetrics.widthPixels;
		sizeYofDisplay = displaymetrics.heightPixels;

	}

	/**
	 * onCreateImageCommon realization
	 */
	@Override
	public void onCreateImageCommon(Bundle savedInstanceState) {

		// Display metrics must come first because findBitmapPreScale divides them. initMainView
		// finishes the activity when loading fails, so the frame setup is skipped in that case.
		getDisplayMetric();
		initStrings();
		initMainView();
		if (isFinishing())
			return;
		listOfFramesPoints();

		showHelpDialog();

	}

	/**
	 * showHelpDialog realization
	 */
	protected void showHelpDialog() {

	}

	/**
	 * find pre-scale for bitmap
	 */
	protected float findBitmapPreScale(Bitmap bm) {
		// Picks the smaller of the two display-to-bitmap ratios so the whole bitmap fits. For a
		// 1080x1920 display and a 2160x1440 bitmap, the ratios are 0.5 and 1.333, so 0.5 is
		// returned.
		float sizeXofbitmap = bm.getWidth();
		float sizeYofbitmap = bm.getHeight();

		float bitmapPreScale;
		if ((sizeXofDisplay / sizeXofbitmap) < (sizeYofDisplay / sizeYofbitmap))
			bitmapPreScale = sizeXofDisplay / sizeXofbitmap;
		else
			bitmapPreScale = sizeYofDisplay / sizeYofbitmap;
		return bitmapPreScale;
	}

	/**
	 * initMainView realization
	 */
	private void initMainView() {
		controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup viewControl = (ViewGroup) controlInflater.inflate(
				mainlayout, null);
		NavigatorPanelHelper.setStepInformation(viewControl, stepAdd,
				stepAddDescription);
		setContentView(viewControl);
		// SampleView added in layout at root publish position.
		try {

			// The image to crop comes from the intent's data Uri.
			imageUri = this.getIntent().getData();
			if (tempBitmap != null)
				tempBitmap.recycle();
			tempBitmap = BitmapParamHelper.getBitmap(this, imageUri);
			// create mutable bitmap for next operations
			if (mainBitmap != null)
				mainBitmap.recycle();
			// The loaded bitmap is copied into a new ARGB_8888 bitmap, then the loaded one is
			// recycled.
			mainBitmap = Bitmap.createBitmap(tempBitmap.getWidth(),
					tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(mainBitmap);
			cv.drawBitmap(tempBitmap, 0f, 0f, PaintHelper.getOrdinaryPaint());

			if (tempBitmap != null)
				tempBitmap.recycle();
			// finding bitmap relative needed scales.
			// in order to display
			float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
			// set old parameter
			oldMainScaleX = mainBitmapPreScale;
			oldMainScaleY = mainBitmapPreScale;

			// finding interval coordinates.
			sampleViewIntervalX = (sizeXofDisplay - mainBitmap.getWidth()
					* mainBitmapPreScale) / 2F;
			sampleViewIntervalY = (sizeYofDisplay - mainBitmap.getHeight()
					* mainBitmapPreScale) / 2F;

			// With the example above, the displayed image is 1080x720.
			realSizeX = (int) (mainBitmap.getWidth() * mainBitmapPreScale);
			realSizeY = (int) (mainBitmap.getHeight() * mainBitmapPreScale);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		// Backing bitmap for the view, as large as the whole display.
		sampleViewBitmap = Bitmap.createBitmap((int) sizeXofDisplay,
				(int) sizeYofDisplay, Bitmap.Config.ARGB_8888);

		// These locals shadow the fields and recompute the same values for the SampleView
		// constructor.
		float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
		// finding interval coordinates.
		float sampleViewIntervalX = (sizeXofDisplay - mainBitmap.getWidth()
				* mainBitmapPreScale) / 2F;
		float sampleViewIntervalY = (sizeYofDisplay - mainBitmap.getHeight()
				* mainBitmapPreScale) / 2F;
		sampleView = new SampleView(this, sampleViewIntervalX,
				sampleViewIntervalY, mainBitmap.getWidth(),
				mainBitmap.getHeight());
		sampleView.setImageBitmap(sampleViewBitmap);
		sampleView.setLayoutParams(layoutParam);
		viewControl.addView(sampleView, 0, layoutParam);

		fromFinalActivityBool = this.getIntent().getExtras()
				.getBoolean(fromFinalActivity, true);

	}

	/**
	 * drawCanvas realization
	 */
	@Override
	protected void drawCanvas(Canvas canvas, float currentScale) {

		// The bitmap is drawn first so the frame and handles appear on top of it.
		drawMainBitmapWithMetric(canvas, PaintHelper.getOrdinaryPaint());
		// paint icons
		drawIcons(canvas, PaintHelper.getOrdinaryPaint());
	}

	/**
	 * draw icon for param editing
	 */
	protected void drawFrame(Canvas canvas, Paint paint) {
		Paint tempPaint = PaintHelper.getOrdinaryPaint();
		tempPaint.setColor(Color.RED);
		// Marks the latest touch point with a red dot of radius 1, mapped to the screen with the X
		// scale on both axes.
		canvas.drawCircle(evX * oldMainScaleX + sampleViewIntervalX, evY
				* oldMainScaleX + sampleViewIntervalY, 1F, tempPaint);

	}

	/**
	 * draw main bitmap realization
	 */
	protected void drawMainBitmapWithMetric(Canvas canvas, Paint paint) {
		Matrix m = new Matrix();

		// Scale is applied before translation, so bitmap point (x, y) lands at (x*scale +
		// intervalX, y*scale + intervalY).
		m.postScale(oldMainScaleX, oldMainScaleY);
		m.postTranslate(sampleViewIntervalX, sampleViewIntervalY);
		canvas.drawBitmap(mainBitmap, m, paint);
		m.reset();

	}

	/**
	 * draw icons realization
	 */
	protected void drawIcons(Canvas canvas, Paint paint) {
		Paint paintNew = PaintHelper.getOrdinaryPaint();
		paintNew.setColor(Color.RED);
		paintNew.setAlpha(70);
		paintNew.setStyle(Paint.Style.FILL);
		// Translucent red fill (alpha 70 of 255) over the framed area, then an outline drawn with
		// a fresh paint.
		canvas.drawRect(sampleViewIntervalX + left, sampleViewIntervalY + top,
				sampleViewIntervalX + right, sampleViewIntervalY + bottom,
				paintNew);
		paintNew = PaintHelper.getOrdinaryPaint();
		paintNew.setStyle(Paint.Style.STROKE);
		canvas.drawRect(sampleViewIntervalX + left, sampleViewIntervalY + top,
				sampleViewIntervalX + right, sampleViewIntervalY + bottom,
				paintNew);
		// icons
		ListIterator<FrameBoardPoint> listOfFramesPointsIterator = listOfFramesPoints
				.listIterator();
		// A circle of radius 10 at each corner, drawn with the caller's paint.
		while (listOfFramesPointsIterator.hasNext()) {
			FrameBoardPoint fbp = listOfFramesPointsIterator.next();
			canvas.drawCircle(sampleViewIntervalX + fbp.getX(),
					sampleViewIntervalY + fbp.getY(),
					10F, paint);
		}
	}

	/**
	 * click at back realization
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * click at next realization
	 */
	public void next(View v) {
		// The single argument only satisfies the one-argument check in doInBackground.
		new AsyncTaskSaveState(true).execute(1l);

	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Runs after the progress dialog is dismissed, closing the activity with the result already
	 * set.
	 */
	protected void saveStateOnPostExecute() {
		finish();		
	}
	
	/**
	 * save cut part of bitmap as activity result
	 */
	protected void saveStateInBackground() {
		// Runs on the worker thread from doInBackground. The cropped bitmap and the source Uri go
		// to BitmapParamHelper.putBitmap, and the intent is set as the result with code 2.
		Intent myIntent = new Intent(this, FinalActivity.class);
		BitmapParamHelper.putBitmap(this, myIntent,drawPartOfBitmap(mainBitmap), imageUri);

			setResult(2, myIntent);
	}

	/**
	 * drow part of bitmap as bitmap
	 */
	protected Bitmap drawPartOfBitmap(Bitmap cutBitmap) {

		// Frame edges are divided by the scale to map displayed pixels back to source pixels. With
		// scale 0.5, left 200 and right 600 become 400..1200, a width of 800. Each size is at
		// least 1 so the bitmap is never empty.
		Bitmap tempBitmap = Bitmap.createBitmap(
				Math.max(1, (int) (Math.abs(left - right) / oldMainScaleX)),
				Math.max(1, (int) (Math.abs(top - bottom) / oldMainScaleY)),
				Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(tempBitmap);
		Rect dstRect = new Rect(0, 0, tempBitmap.getWidth(), tempBitmap
				.getHeight());
		int leftT, rightT, topT, bottomT;
		// The edges are ordered here so the source rectangle always has left below right and top
		// below bottom.
		if (left > right) {
			leftT = (int) (right / oldMainScaleX);
			rightT = (int) (left / oldMainScaleX);
		} else {
			leftT = (int) (left / oldMainScaleX);
			rightT = (int) (right / oldMainScaleX);
		}
		if (bottom > top) {
			topT = (int) (top / oldMainScaleX);
			bottomT = (int) (bottom / oldMainScaleX);
		} else {
			topT = (int) (bottom / oldMainScaleX);
			bottomT = (int) (top / oldMainScaleX);
		}

		Rect srcRect = new Rect(leftT, topT, rightT, bottomT);
		// Copies the source rectangle into the full destination bitmap; both have nearly the same
		// size, so the copy is close to 1:1.
		cv.drawBitmap(cutBitmap, srcRect, dstRect, PaintHelper
				.getOrdinaryPaint());
		return tempBitmap;
	}

	/**
	 * Shows a progress dialog, saves the crop off the main thread, then dismisses the dialog and
	 * finishes the activity.
	 */
	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long> {
		private ProgressDialog progressDialog;
		private boolean showProgressBar;

		AsyncTaskSaveState(boolean showProgressBar) {
			this.showProgressBar = showProgressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar) {
				progressDialog = ProgressDialog
						.show(
								CutActivityCopy.this,
								getResources()
										.getString(
												R.string.progressDialogSavingStateTitle),
								getResources().getString(
										R.string.progressDialogSavingStateText), true);
			} else {
				progressDialog = null;
			}
		}

		@Override
		protected Long doInBackground(Long... time) {
			// Saves only when exactly one argument is given, and returns that argument unchanged.
			if (time != null && time.length == 1) {
				saveStateInBackground();
				return time[0];
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Long time) {
			super.onPostExecute(time);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			saveStateOnPostExecute();
		}	
	}
}
