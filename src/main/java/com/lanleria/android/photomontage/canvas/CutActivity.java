/*
 * Lets the user drag a rectangle over a loaded image, then crops that region and returns it as the
 * activity result. onCreate reads the display size and loads the image from the intent URI into
 * mainBitmap. It computes one fit scale and centring offsets, then places four corner handles
 * around the middle half of the image. On each touch, actionDown picks corner dragging
 * (TRANSLATION_MOD) or whole-frame dragging (MOVE_MOD), actionMove updates the shared
 * left/top/right/bottom edges, and SampleView redraws from those fields. next starts
 * AsyncTaskSaveState, which crops with drawPartOfBitmap, sets result code 2 and finishes.
 */
package com.lanleria.android.photomontage.canvas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanleria.android.common.getjar.GetJarActivity;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.photomontage.R;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CutActivity extends GetJarActivity {
	private final String TAG = "iMagic";
	protected int mainlayout;
	public int stepAdd;
	public int stepAddDescription;

	private LayoutInflater controlInflater = null;
	protected Bitmap mainBitmap;
	private Bitmap tempBitmap;
	private float downCoordinateX;
	private float downCoordinateY;

	private float evX;
	private float evY;

	/**
	 * Screen offsets of the scaled image's top-left corner, which centre it on the display; set in
	 * initMainView.
	 */
	private float sampleViewIntervalX = 0;
	private float sampleViewIntervalY = 0;
	/**
	 * Screen pixels per bitmap pixel; initMainView sets X and Y to the same fit value.
	 */
	private float oldMainScaleX = 1;
	private float oldMainScaleY = 1;

	/**
	 * Corner handle grabbed by the current gesture, or NO_POSITION when the touch missed every
	 * handle.
	 */
	private int position = FrameBoardPoint.NO_POSITION;

	private final int NO_ACTION_MOD = 34;
	private final int TRANSLATION_MOD = 35;
	private final int MOVE_MOD = 36;

	/**
	 * Drag mode of the current gesture; actionUp resets it so moves outside a gesture change
	 * nothing.
	 */
	private int ACTION_MOD = NO_ACTION_MOD;

	private List<FrameBoardPoint> listOfFramesPoints;
	private FrameBoardPoint fbp;

	/**
	 * Frame edges in screen pixels, not bitmap pixels; drawPartOfBitmap converts them back.
	 */
	private int left = 0;
	private int right = 100;
	private int top = 0;
	private int bottom = 100;

	/**
	 * Frame snapshot taken at touch-down, so MOVE_MOD measures displacement from the gesture start
	 * instead of adding it up on every move.
	 */
	private int leftOld = 0;
	private int rightOld = 100;
	private int topOld = 0;
	private int bottomOld = 100;

	/**
	 * Offset from the touch point to the grabbed corner at touch-down, so the corner keeps its
	 * distance from the finger rather than jumping under it.
	 */
	private int deltaX = 0;
	private int deltaY = 0;

	private float sizeXofDisplay;
	private float sizeYofDisplay;

	private int realSizeX = 0;
	private int realSizeY = 0;
	protected Uri imageUri = null;
	protected float PRESCALE_BITMAP_CONSTANT = 1;

	protected class SampleView extends ImageView {

		public SampleView(Context context) {
			super(context);

		}

		@Override
		protected void onDraw(Canvas canvas) {
			drawCanvas(canvas);
		}

	}

	/**
	 * Places the first frame over the middle half of the displayed image, e.g. an image shown 400
	 * px wide at offset 40 gives left 140 and right 340. fbp only carries the image size and
	 * offset, so each handle constructor clamps inside the image. Needs mainBitmap and the scale
	 * from initMainView.
	 */
	protected void listOfFramesPoints() {
		listOfFramesPoints = new ArrayList<FrameBoardPoint>();
		realSizeX = (int) (mainBitmap.getWidth() * oldMainScaleX);
		realSizeY = (int) (mainBitmap.getHeight() * oldMainScaleY);

		this.left = (int) sampleViewIntervalX + realSizeX / 4;
		this.right = (int) sampleViewIntervalX + realSizeX * 3 / 4;
		this.top = (int) sampleViewIntervalY + realSizeY / 4;
		this.bottom = (int) sampleViewIntervalY + realSizeY * 3 / 4;

		fbp = new FrameBoardPoint(realSizeX, realSizeY,
				(int) sampleViewIntervalX, (int) sampleViewIntervalY);
		listOfFramesPoints.add(new FrameBoardPoint(left, top,
				FrameBoardPoint.LEFT_TOP, fbp));
		listOfFramesPoints.add(new FrameBoardPoint(left, bottom,
				FrameBoardPoint.LEFT_BOTTOM, fbp));

		listOfFramesPoints.add(new FrameBoardPoint(right, top,
				FrameBoardPoint.RIGHT_TOP, fbp));
		listOfFramesPoints.add(new FrameBoardPoint(right, bottom,
				FrameBoardPoint.RIGHT_BOTTOM, fbp));

	}

	protected void getCurrentPoint() {
		// Defaults to moving the whole frame, so a touch away from every handle drags the
		// rectangle; if several handles are within reach, the last one in the list wins.
		ACTION_MOD = MOVE_MOD;
		position = FrameBoardPoint.NO_POSITION;

		FrameBoardPoint currentPoint;
		for (final ListIterator<FrameBoardPoint> iterator = listOfFramesPoints
				.listIterator(); iterator.hasNext();) {
			currentPoint = iterator.next();
			if (currentPoint.isThisPoint((int) downCoordinateX,
					(int) downCoordinateY)) {
				position = currentPoint.getPosition();
			}
		}
		if (position != FrameBoardPoint.NO_POSITION) {
			ACTION_MOD = TRANSLATION_MOD;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		int ptrCount = ev.getPointerCount();
		for (int ptrIndex = 0; ptrIndex < ptrCount; ptrIndex++) {
			Resources r = getResources();
			// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so evX and evY are
			// raw pixels of the first pointer.
			evX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
					ev.getX(0), r.getDisplayMetrics());
			evY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
					ev.getY(0), r.getDisplayMetrics());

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
		// Redraws after every event so the frame and handles follow the finger.
		sampleView.invalidate();

		return false;
	}

	private void actionUp() {
		ACTION_MOD = NO_ACTION_MOD;
	}

	private void actionMove() {
		if (ACTION_MOD == TRANSLATION_MOD || ACTION_MOD == MOVE_MOD) {
			int temp;
			// The handles are rebuilt from scratch from the new edges further down.
			listOfFramesPoints.clear();
			if (ACTION_MOD == TRANSLATION_MOD) {
				if (position == FrameBoardPoint.LEFT_TOP) {
					left = (int) evX + deltaX;
					top = (int) evY + deltaY;

				} else if (position == FrameBoardPoint.LEFT_BOTTOM) {
					left = (int) evX + deltaX;
					bottom = (int) evY + deltaY;

				} else if (position == FrameBoardPoint.RIGHT_TOP) {
					right = (int) evX + deltaX;
					top = (int) evY + deltaY;
				} else if (position == FrameBoardPoint.RIGHT_BOTTOM) {
					right = (int) evX + deltaX;
					bottom = (int) evY + deltaY;

				}
			} else if (ACTION_MOD == MOVE_MOD) {
				// Shifts all four edges by the finger's travel since touch-down, e.g. down at x
				// 100 and now at 130 moves a leftOld of 140 to 170.
				left = (int) (leftOld + evX - downCoordinateX);
				right = (int) (rightOld + evX - downCoordinateX);
				top = (int) (topOld + evY - downCoordinateY);
				bottom = (int) (bottomOld + evY - downCoordinateY);
			}
			// A corner dragged past the opposite one swaps the edges, so left <= right and top <=
			// bottom hold after every move.
			if (left > right) {
				temp = left;
				left = right;
				right = temp;
			}
			if (top > bottom) {
				temp = bottom;
				bottom = top;
				top = temp;
			}

			// Clamps the frame to the displayed image; each edge is clamped alone, so a frame
			// moved against the border gets narrower instead of stopping.
			if (top < sampleViewIntervalY)
				top = (int) sampleViewIntervalY;
			if (left < sampleViewIntervalX)
				left = (int) sampleViewIntervalX;
			if (bottom > sampleViewIntervalY + realSizeY)
				bottom = (int) sampleViewIntervalY + realSizeY;
			if (right > sampleViewIntervalX + realSizeX)
				right = (int) sampleViewIntervalX + realSizeX;

			listOfFramesPoints.add(new FrameBoardPoint(left, top,
					FrameBoardPoint.LEFT_TOP, fbp));
			listOfFramesPoints.add(new FrameBoardPoint(left, bottom,
					FrameBoardPoint.LEFT_BOTTOM, fbp));

			listOfFramesPoints.add(new FrameBoardPoint(right, top,
					FrameBoardPoint.RIGHT_TOP, fbp));
			listOfFramesPoints.add(new FrameBoardPoint(right, bottom,
					FrameBoardPoint.RIGHT_BOTTOM, fbp));
		}
	}

	private void actionDown() {
		getCurrentPoint();
		// Redraws at once when a handle is grabbed.
		if (position != FrameBoardPoint.NO_POSITION) {
			sampleView.invalidate();
		}
		// Stores the offset from finger to corner, e.g. left 140 and a touch at 150 give deltaX
		// -10, so later moves set left to evX - 10.
		if (ACTION_MOD == TRANSLATION_MOD) {
			if (position == FrameBoardPoint.LEFT_TOP) {
				deltaX = left - (int) downCoordinateX;
				deltaY = top - (int) downCoordinateY;
			} else if (position == FrameBoardPoint.LEFT_BOTTOM) {
				deltaX = left - (int) downCoordinateX;
				deltaY = bottom - (int) downCoordinateY;
			} else if (position == FrameBoardPoint.RIGHT_TOP) {
				deltaX = right - (int) downCoordinateX;
				deltaY = top - (int) downCoordinateY;
			} else if (position == FrameBoardPoint.RIGHT_BOTTOM) {
				deltaX = right - (int) downCoordinateX;
				deltaY = bottom - (int) downCoordinateY;
			}
		} else if (ACTION_MOD == MOVE_MOD) {
			leftOld = left;
			rightOld = right;
			topOld = top;
			bottomOld = bottom;
		}
	}

	SampleView sampleView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: display metrics and layout ids must exist before initMainView uses them
		// to build the view and scale the image.
		super.onCreate(savedInstanceState);
		getDisplayMetric();
		initStrings();
		initMainView();
		// initMainView finishes the activity when loading fails; mainBitmap is then unset, so
		// handle setup is skipped.
		if (isFinishing()) {
			return;
		}
		listOfFramesPoints();
		showHelpDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyBitmaps();
	}

	/**
	 * tempBitmap was already recycled in initMainView; recycling an already recycled bitmap has no
	 * effect.
	 */
	private void destroyBitmaps() {
		if (tempBitmap != null) {
			tempBitmap.recycle();
		}
		if (mainBitmap != null) {
			mainBitmap.recycle();
		}
	}

	protected void initStrings() {
		// Overridable so a subclass can reuse this screen with another layout and step texts.
		mainlayout = R.layout.cut_layout;
		stepAdd = R.string.stepCut;
		stepAddDescription = R.string.stepCutDescription;

	}

	protected void getDisplayMetric() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sizeXofDisplay = displaymetrics.widthPixels;
		sizeYofDisplay = displaymetrics.heightPixels;
	}

	/**
	 * Returns the smaller of the width and height ratios so the whole bitmap fits, e.g. display
	 * 1080x1920 and bitmap 2000x1000 give 0.54 rather than 1.92.
	 */
	protected float findBitmapPreScale(Bitmap bitmap) {
		float sizeXofbitmap = bitmap.getWidth();
		float sizeYofbitmap = bitmap.getHeight();
		return (sizeXofDisplay / sizeXofbitmap < sizeYofDisplay / sizeYofbitmap) ? sizeXofDisplay
				/ sizeXofbitmap
				: sizeYofDisplay / sizeYofbitmap;
	}

	/**
	 * Empty hook called at the end of onCreate; subclasses may override it.
	 */
	protected void showHelpDialog() {
	}

	private void initMainView() {
		controlInflater = LayoutInflater.from(getBaseContext());

		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(
				mainlayout, null);

		NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd,
				stepAddDescription);

		setContentView(mainLayout);

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

		sampleView = new SampleView(this);
		// A blank bitmap of display size makes the wrap-content view measure to the full display.
		sampleView.setImageBitmap(Bitmap.createBitmap((int) sizeXofDisplay,
				(int) sizeYofDisplay, Bitmap.Config.ARGB_8888));
		sampleView.setLayoutParams(layoutParam);

		// Index 0 puts the image view beneath the layout's other children.
		mainLayout.addView(sampleView, 0, layoutParam);

		try {

			imageUri = getIntent().getData();
			tempBitmap = BitmapParamHelper.loadScaledBitmap(this, imageUri,
					(int) (MemoryHelper.getDisplayWidth(this) * PRESCALE_BITMAP_CONSTANT),
					(int) (MemoryHelper.getDisplayHeight(this) * PRESCALE_BITMAP_CONSTANT),
					true);

			// The loaded bitmap is drawn into a new ARGB_8888 bitmap, then recycled, so only
			// mainBitmap stays in use.
			mainBitmap = Bitmap.createBitmap(tempBitmap.getWidth(),
					tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mainBitmap);
			canvas.drawBitmap(tempBitmap, 0, 0, PaintHelper.getOrdinaryPaint());

			tempBitmap.recycle();
			float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
			oldMainScaleX = oldMainScaleY = mainBitmapPreScale;
			// Centring offset, e.g. display 1080x1920 and bitmap 2000x1000 at scale 0.54 give 0
			// horizontally and (1920 - 540) / 2 = 690 vertically.
			sampleViewIntervalX = (sizeXofDisplay - mainBitmap.getWidth()
					* mainBitmapPreScale) / 2;
			sampleViewIntervalY = (sizeYofDisplay - mainBitmap.getHeight()
					* mainBitmapPreScale) / 2;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	protected void drawCanvas(Canvas canvas) {

		// Drawn in this order so the frame and handles lie on top of the image.
		drawMainBitmapWithMetric(canvas, PaintHelper.getOrdinaryPaint());
		drawFrame(canvas, PaintHelper.getOrdinaryPaint());
		drawIcons(canvas, PaintHelper.getOrdinaryPaint());
	}

	protected void drawFrame(Canvas canvas, Paint paint) {
		paint = PaintHelper.getOrdinaryPaint();
		paint.setColor(Color.RED);
		// Marks the last touch point with a red dot of radius 1, after applying the image scale
		// and offset to it.
		canvas.drawCircle(evX * oldMainScaleX + sampleViewIntervalX, evY
				* oldMainScaleX + sampleViewIntervalY, 1, paint);
	}

	protected void drawMainBitmapWithMetric(Canvas canvas, Paint paint) {
		Matrix matrix = new Matrix();
		// Scale then translate, so bitmap pixel (x, y) lands at (x * scale + intervalX, y * scale
		// + intervalY); drawPartOfBitmap inverts this mapping.
		matrix.postScale(oldMainScaleX, oldMainScaleY);
		matrix.postTranslate(sampleViewIntervalX, sampleViewIntervalY);

		canvas.drawBitmap(mainBitmap, matrix, paint);
		matrix.reset();
	}

	protected void drawIcons(Canvas canvas, Paint paint) {
		Paint fillPaint = PaintHelper.getOrdinaryPaint();
		fillPaint.setColor(Color.RED);
		// Translucent fill (alpha 70 of 255) with an opaque outline; handle circles use radius 10
		// although touches hit them within 50.
		fillPaint.setAlpha(70);
		fillPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bottom, fillPaint);

		Paint strokePaint = PaintHelper.getOrdinaryPaint();
		strokePaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, strokePaint);

		FrameBoardPoint currentPoint;
		for (final ListIterator<FrameBoardPoint> iterator = listOfFramesPoints
				.listIterator(); iterator.hasNext();) {
			currentPoint = iterator.next();
			canvas.drawCircle(currentPoint.getX(), currentPoint.getY(), 10,
					paint);
		}
	}

	public void back(View view) {
		finish();
	}

	public void next(View view) {
		final AsyncTaskSaveState asyncTaskSaveState = new AsyncTaskSaveState(
				true);
		// The argument 1 only satisfies doInBackground's single-argument check and comes back as
		// the result.
		asyncTaskSaveState.execute(1L);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean blockAction = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key goes through back so it ends the screen the same way, and returning
			// true consumes the key.
			back(null);
			blockAction = true;
		} else {
			blockAction = super.onKeyDown(keyCode, event);
		}
		return blockAction;
	}

	/**
	 * Runs on the UI thread after the progress dialog closes; finishing delivers the result set in
	 * saveStateInBackground.
	 */
	protected void saveStateOnPostExecute() {
		finish();
	}

	/**
	 * Runs on the background thread: the cropped bitmap and the source URI go into an intent for
	 * FinalActivity, returned with result code 2.
	 */
	protected void saveStateInBackground() {
		final Intent newIntent = new Intent(this, FinalActivity.class);

		BitmapParamHelper.putBitmap(
				this,
				newIntent,
				drawPartOfBitmap(mainBitmap),
				imageUri);

		setResult(2, newIntent);

	}

	/**
	 * Maps screen edges back to bitmap pixels by removing the offset and dividing by the scale,
	 * e.g. scale 0.54, offset 0, left 108 and right 648 give columns 200 to 1200 and an output
	 * width of 1000. Sizes are at least 1 so an empty frame still yields a bitmap. The vertical
	 * mapping divides by oldMainScaleX, equal to the Y scale since both share one value.
	 */
	protected Bitmap drawPartOfBitmap(Bitmap mainBitmap) {
		Bitmap out = Bitmap.createBitmap(
				Math.max(1, (int) Math.abs((left - right) / oldMainScaleX)),
				Math.max(1, (int) Math.abs((top - bottom) / oldMainScaleY)),
				Bitmap.Config.ARGB_8888);
		Rect src;

		Canvas canvas = new Canvas(out);
		Rect dst = new Rect(0, 0, out.getWidth(), out.getHeight());

		int leftX, rightX, topY, bottomY;

		// Accepts the edges in either order, always taking the smaller as the source start.
		if (left > right) {
			leftX = (int) ((right - sampleViewIntervalX) / oldMainScaleX);
			rightX = (int) ((left - sampleViewIntervalX) / oldMainScaleX);
		} else {
			leftX = (int) ((left - sampleViewIntervalX) / oldMainScaleX);
			rightX = (int) ((right - sampleViewIntervalX) / oldMainScaleX);
		}
		if (bottom > top) {
			topY = (int) ((top - sampleViewIntervalY) / oldMainScaleX);
			bottomY = (int) ((bottom - sampleViewIntervalY) / oldMainScaleX);
		} else {
			topY = (int) ((bottom - sampleViewIntervalY) / oldMainScaleX);
			bottomY = (int) ((top - sampleViewIntervalY) / oldMainScaleX);
		}
		src = new Rect(leftX, topY, rightX, bottomY);

		canvas.drawBitmap(mainBitmap, src, dst, PaintHelper.getOrdinaryPaint());

		return out;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the activity's analytics session, passing whether the pro version is installed.
		FlurryHelper.onStopActivity(this, VersionAnalyzerFactory
				.createVersionAnalizer(this).isProVersion());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads the trial-dependent load scale that initMainView applies to the display size.
		PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale(this);
		FlurryHelper.onStartActivity(this, VersionAnalyzerFactory
				.createVersionAnalizer(this).isProVersion());
	}

	/**
	 * Crops and saves off the UI thread, showing a non-cancelable-looking indeterminate progress
	 * dialog while it works.
	 */
	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long> {

		private boolean showProgressBar;
		private ProgressDialog progressDialog;

		AsyncTaskSaveState(boolean showProgressBar) {
			this.showProgressBar = showProgressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar) {
				progressDialog = ProgressDialog
						.show(
								CutActivity.this,
								getResources()
										.getString(
												R.string.progressDialogSavingStateTitle),
								getResources()
										.getString(
												R.string.progressDialogSavingStateText),
								true);
			} else {
				progressDialog = null;
			}
		}

		@Override
		protected Long doInBackground(Long... args) {
			Long result = null;
			// Saves only when exactly one argument is given; otherwise returns null, and
			// onPostExecute still finishes the activity.
			if (args != null && args.length == 1) {
				saveStateInBackground();
				result = args[0];
			}
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			saveStateOnPostExecute();
		}

	}
}
