/*
 * Lets the user pick a rectangle on an image and returns that part of the image. The image named
 * by the launching intent is loaded and copied into a mutable bitmap. It is drawn scaled to fit
 * the display and centred, with a frame that starts over the middle half of it. Touches go through
 * actionDown, actionMove and actionUp: grabbing one of the four corner points resizes the frame,
 * grabbing anywhere else drags the whole frame, and every move clamps the frame to the drawn image
 * and rebuilds the corners. The next button runs a background task that maps the frame back to
 * bitmap pixels, attaches the cut to a result intent with code 2 and finishes.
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

public class CopyOfCutActivity extends ImageCommonActivity{
    protected final static String openUserObject = "openUserObject";
	protected float sizeXofDisplay, sizeYofDisplay;
	protected Bitmap tempBitmap, mainBitmap;
	
	protected int mainlayout;
	public int stepAdd,stepAddDescription;
	
	protected float sampleViewIntervalX, sampleViewIntervalY;
	protected float oldMainScaleX, oldMainScaleY;
	private float downCoordinateX, downCoordinateY;
	private float evX, evY;
	private FrameBoardPoint fbp;
	/**
	 * Corner codes as built in listOfFramesPoints: 39 left-top, 40 left-bottom, 41 right-top, 42
	 * right-bottom; 43 means no corner is held.
	 */
	private int position =43;
	 private final int NO_ACTION_MOD=34, TRANSLATION_MOD=35;
	 private final int MOVE_MOD=36;
	
	private int ACTION_MOD=NO_ACTION_MOD;
	/**
	 * Frame edges in display pixels, so they include the sampleViewInterval offsets of the centred
	 * image.
	 */
	private int left=0, right=100;
	private int top=0, bottom=100;
	/**
	 * Edges saved at touch-down, so a whole-frame drag is measured from where the frame was when
	 * the finger went down.
	 */
	private int leftOld=0, rightOld=100;
	private int topOld=0, bottomOld=100;
	/**
	 * Offset from the finger to the grabbed corner, kept so the corner does not jump under the
	 * finger.
	 */
	private int deltaX=0, deltaY=0;
	/**
	 * Size of the image as drawn, used as the clamping range for the frame.
	 */
	private int realSizeX=0, realSizeY=0;


	private List<FrameBoardPoint> listOfFramesPoints;
	protected Uri imageUri = null;
	private String fromFinalActivity = "fromFinalActivity";
    protected boolean fromFinalActivityBool=true;
	/**
	 * Needs mainBitmap, the scale and the intervals from initMainView. Example: a 1080x540 drawn
	 * image with intervals 0 and 690 gives left 270, right 810, top 825, bottom 1095.
	 */
	protected void listOfFramesPoints() {
		listOfFramesPoints = new ArrayList<FrameBoardPoint>();

		realSizeX=(int)(mainBitmap.getWidth()*oldMainScaleX);
		realSizeY=(int)(mainBitmap.getHeight()*oldMainScaleY);

		left = (int) sampleViewIntervalX + realSizeX / 4;
		right = (int) sampleViewIntervalX + realSizeX * 3 / 4;
		
		top = (int) sampleViewIntervalY + realSizeY / 4;
		bottom = (int) sampleViewIntervalY + realSizeY * 3 / 4;

		 // One bounds object for the drawn image, shared by all four corner points.
		 fbp=new FrameBoardPoint(realSizeX, realSizeY, (int) sampleViewIntervalX, (int) sampleViewIntervalY);
		
	    listOfFramesPoints.add(new FrameBoardPoint(left, top, 
			39, fbp));
	    listOfFramesPoints.add(new FrameBoardPoint(left, bottom,
			40, fbp));
	    listOfFramesPoints.add(new FrameBoardPoint(right, top,
			41, fbp));
	    listOfFramesPoints.add(new FrameBoardPoint(right, bottom,
			42, fbp));

	}



	// A touched corner point resizes the frame, a touch elsewhere moves it
	protected void getCurrentPoint() {
		ACTION_MOD=MOVE_MOD;
		position=43;
		// If several corners match the touch, the last one in list order wins; with no match the
		// mode stays MOVE_MOD.
		ListIterator<FrameBoardPoint> li = listOfFramesPoints.listIterator();
		while (li.hasNext()) {
			FrameBoardPoint cPoint = li.next();
				if (cPoint.isThisPoint((int) downCoordinateX,
						(int) downCoordinateY)) {
					position = cPoint.getPosition();
				}
		}
		if(position!=43) ACTION_MOD=TRANSLATION_MOD;
	}

	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int pc=event.getPointerCount();
		for (int i=0;i<pc;i++){
			getResources();
			// Only pointer 0 is read, converted through sampleView into the view's coordinate
			// space.
			evX=sampleView.getActualCoordinateX(event.getX(0));
			evY=sampleView.getActualCoordinateY(event.getY(0));
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downCoordinateX = evX;
				downCoordinateY = evY;
				actionDown();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				actionUp();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				actionMove();
			}
		}
		sampleView.invalidate();
		// Returning false leaves the event unconsumed by this handler.
		return false;
	}

	private void actionUp() {
		ACTION_MOD=NO_ACTION_MOD;
	}


	private void actionMove() {
		if(ACTION_MOD==TRANSLATION_MOD||ACTION_MOD==MOVE_MOD){
			
								// The corners are cleared and rebuilt from the new edges below, so
								// drawIcons and the next hit test see the moved frame.
								listOfFramesPoints.clear();
			
			
								if (ACTION_MOD==TRANSLATION_MOD){
						if (position == 39) {
							// The corner follows the finger plus the offset from touch-down, so
							// only the two edges that meet at it change.
							left =  (int) evX+deltaX;
							top = (int) evY+deltaY;
						} else if (position == 40) {
							left = (int) evX+deltaX;
							bottom = (int) evY + deltaY;
						} else if (position == 41) {
							right = (int) evX + deltaX;
							top = (int) evY + deltaY;
						} else if (position == 42) {
							right = (int) evX + deltaX;
							bottom = (int) evY + deltaY;
						}
								}else if(ACTION_MOD==MOVE_MOD){
									// Example: leftOld 270, touch-down x 500, finger now at 600
									// gives left 370; right moves by the same 100, so the frame
									// keeps its size.
									left=(int)(leftOld+evX-downCoordinateX);
									right=(int)(rightOld+evX-downCoordinateX);
									top=(int)(topOld+evY-downCoordinateY);
									bottom=(int)(bottomOld+evY-downCoordinateY);
								}
					// Dragging a corner past the opposite edge swaps the edges and renames the
					// held corner (39 and 41, or 40 and 42), so the drag goes on with the right
					// corner.
					if(left>right){
						int temp=right;
						right=left;
						left=temp;
						if(position==39||position==40)position+=2;else if(position==41||position==42)position-=2;
					}	
					// Same for a vertical cross-over: 39 and 40, or 41 and 42, swap.
					if(top>bottom){
							int temp=bottom;
							bottom=top;
							top=temp;
							if(position==39||position==41)position+=1;else if(position==40||position==42)position-=1;
					}
		
					// Every edge is clamped into the drawn image after the swaps, so left stays at
					// or below right and top at or below bottom.
					if(top<sampleViewIntervalY)top=(int)sampleViewIntervalY;
					if(left<sampleViewIntervalX)left=(int)sampleViewIntervalX;
					
					
					if(bottom>sampleViewIntervalY+realSizeY)bottom=(int)sampleViewIntervalY+realSizeY;
					if(right>sampleViewIntervalX+realSizeX)right=(int)sampleViewIntervalX+realSizeX;
					if(left>sampleViewIntervalX+realSizeX)left=(int)sampleViewIntervalX+realSizeX;
					if(top>sampleViewIntervalY+realSizeY)top=(int)sampleViewIntervalY+realSizeY;
					if(right<sampleViewIntervalX)right=(int)sampleViewIntervalX;
					if(bottom<sampleViewIntervalY)bottom=(int)sampleViewIntervalY;
				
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

	private void actionDown() {
		// Sets the mode and the held corner before the offsets below are taken.
		getCurrentPoint();
		if(position!=43)sampleView.invalidate();
		if (ACTION_MOD==TRANSLATION_MOD){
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
				}
		else if(ACTION_MOD==MOVE_MOD){
			// Snapshot for MOVE_MOD; actionMove adds the finger travel to these values.
			leftOld=left;
			rightOld=right;
			topOld=top;
			bottomOld=bottom;
		}
	}



	@Override
	protected void onDestroyViewCash() {
		if (sampleView.getDrawingCache() != null)
			sampleView.getDrawingCache().recycle();
	}

	@Override
	protected void onDestroyBitmaps() {
		if (tempBitmap != null)
			tempBitmap.recycle();
		if (mainBitmap != null)
			mainBitmap.recycle();
	}

	 protected void initStrings(){
		 mainlayout=R.layout.cut_layout;
		 stepAdd=R.string.stepCut;
		 stepAddDescription=R.string.stepCutDescription;
	 }

	 protected void getDisplayMetric() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sizeXofDisplay = displaymetrics.widthPixels;
		sizeYofDisplay = displaymetrics.heightPixels;
	}

	 /**
	  * Picks the smaller of the two ratios so the whole bitmap fits. Example: display 1080x1920
	  * and bitmap 2000x1000 give 0.54 and 1.92, so 0.54 is used.
	  */
	 protected float findBitmapPreScale(Bitmap backgroundBitmap) {
		float sizeXofbitmap = backgroundBitmap.getWidth();
		float sizeYofbitmap = backgroundBitmap.getHeight();
		float mainBitmapXscale = sizeXofDisplay / sizeXofbitmap;
		float mainBitmapYscale = sizeYofDisplay / sizeYofbitmap;
		float mainBitmapPreScale;
		if (mainBitmapXscale < mainBitmapYscale) {
			mainBitmapPreScale = mainBitmapXscale;
		} else {
			mainBitmapPreScale = mainBitmapYscale;
		}
		return mainBitmapPreScale;
	}

	@Override
	public void onCreateImageCommon(Bundle savedInstanceState) {
		// Order matters: initMainView needs the display size and the layout id, and the frame
		// needs the loaded bitmap and scale.
		getDisplayMetric();
		initStrings();
		initMainView();
		// initMainView calls finish when loading fails, leaving mainBitmap unusable, so the frame
		// setup is skipped.
		if (isFinishing())
			return;
		listOfFramesPoints();
		showHelpDialog();
	}

	 protected void showHelpDialog() {
	}

	private LayoutInflater controlInflater = null;

	private void initMainView() {
		controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout,
				null);
		NavigatorPanelHelper.setStepInformation(mainLayout,
				stepAdd, stepAddDescription);
		setContentView(mainLayout);
		try {

			Intent intent = getIntent();
			imageUri = intent.getData();
		    if (tempBitmap != null)
				tempBitmap.recycle();
			tempBitmap = BitmapParamHelper
					.getBitmap(this, imageUri);
		    if (mainBitmap != null)
				mainBitmap.recycle();
			// The loaded image is drawn into a new ARGB_8888 bitmap, and the loaded one is then
			// recycled.
			mainBitmap = Bitmap.createBitmap(tempBitmap.getWidth(),
					tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mainCanvas = new Canvas(mainBitmap);
			mainCanvas.drawBitmap(tempBitmap, 0, 0,PaintHelper.getOrdinaryPaint());
			 if (tempBitmap != null)
				tempBitmap.recycle();
			float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
			// X and Y scales are the same value, so the image keeps its aspect ratio.
			oldMainScaleX = oldMainScaleY = mainBitmapPreScale;
			float mainBitmapXView = mainBitmap.getWidth() * mainBitmapPreScale;
			float mainBitmapYView = mainBitmap.getHeight() * mainBitmapPreScale;
			// Half the unused space on each side centres the image. In the example above this
			// gives X 0 and Y (1920-540)/2 = 690.
			sampleViewIntervalX = (sizeXofDisplay - mainBitmapXView) / 2;
			sampleViewIntervalY = (sizeYofDisplay - mainBitmapYView) / 2;

		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

		// Backing bitmap for the view, the size of the whole display.
		sampleViewBitmap = Bitmap.createBitmap((int) sizeXofDisplay,
				(int) sizeYofDisplay, Bitmap.Config.ARGB_8888);

		float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
		float mainBitmapXView = mainBitmap.getWidth() * mainBitmapPreScale;
		float mainBitmapYView = mainBitmap.getHeight() * mainBitmapPreScale;
		float sampleViewIntervalX = (sizeXofDisplay - mainBitmapXView) / 2;
		float sampleViewIntervalY = (sizeYofDisplay - mainBitmapYView) / 2;

		sampleView = new SampleView(this, sampleViewIntervalX,
				sampleViewIntervalY, mainBitmap.getWidth(), mainBitmap
						.getHeight());
		sampleView.setImageBitmap(sampleViewBitmap);
		sampleView.setLayoutParams(layoutParam);
		mainLayout.addView(sampleView, 0, layoutParam);
		fromFinalActivityBool=getIntent().getExtras().getBoolean(fromFinalActivity, true);
		
	}

	
	@Override
	protected void drawCanvas(Canvas canvas, float oldScale) {
		// Drawing order puts the image first, then the touch dot, then the translucent frame and
		// its corners on top.
		drawMainBitmapWithMetric(canvas, PaintHelper.getOrdinaryPaint());
		drawFrame(canvas, PaintHelper.getOrdinaryPaint());
		drawIcons(canvas, PaintHelper.getOrdinaryPaint());
	}

	protected void drawFrame(Canvas canvas, Paint paint) {
		Paint p = PaintHelper.getOrdinaryPaint();
		p.setColor(Color.RED);
		// Marks the last touch point with a small red dot.
		canvas.drawCircle((float)evX*oldMainScaleX+sampleViewIntervalX,(float)evY*oldMainScaleX+sampleViewIntervalY, 1,p);
	}

	protected void drawMainBitmapWithMetric(Canvas canvas, Paint paint) {
		Matrix toDraw = new Matrix();
		toDraw.postScale(oldMainScaleX, oldMainScaleY);
		canvas.drawBitmap(mainBitmap, toDraw, paint);
		toDraw.reset();

	}

 

	// Draws the frame rectangle and its corner points
	protected void drawIcons(Canvas canvas, Paint paint) {
		Paint rectFill = PaintHelper.getOrdinaryPaint();
		rectFill.setColor(Color.RED);
		// An alpha of 70 out of 255 keeps the image visible under the red fill.
		rectFill.setAlpha(70);
		rectFill.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bottom, rectFill);
		Paint rect = PaintHelper.getOrdinaryPaint();
		rect.setStyle(Paint.Style.STROKE);
		canvas.drawRect(left, top, right, bottom, rect);
		ListIterator<FrameBoardPoint> li = listOfFramesPoints.listIterator();
		while (li.hasNext()) {
			FrameBoardPoint cPoint = li.next();
			// Each corner gets a radius-10 circle with the caller's paint.
			canvas.drawCircle(cPoint.getX(), cPoint.getY(), 10, paint);
		}
	}

	// Back handler
	public void back(View v) {
		finish();
	}

	public void next(View v) {
		long constForTask = 1;
		AsyncTaskSaveState ats = new AsyncTaskSaveState(true);
		ats.execute(constForTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and closes the screen; other keys go to the superclass.
		boolean toReturn = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back(null);
			break;
		default:
			toReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return toReturn;
	}


	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long> {
		private ProgressDialog progressDialog;
		private boolean showProgressBar = true;

		AsyncTaskSaveState(boolean showProgressBar) {
			this.showProgressBar = showProgressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressBar) {
				progressDialog = ProgressDialog.show(CopyOfCutActivity.this,
						getResources().getString(
								R.string.progressDialogSavingStateTitle),
						getResources().getString(
								R.string.progressDialogSavingStateText), true);
			} else {
				progressDialog = null;
			}
		}

		@Override
		protected Long doInBackground(Long... params) {
			Long toReturn = null;
			// Saving runs only when exactly one parameter is passed, as next does.
			if (params != null && params.length == 1) {
				saveStateInBackground();
				toReturn = params[0];
			}
			return toReturn;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Runs on the main thread after the dialog is dismissed; the default action finishes
			// the activity.
			saveStateOnPostExecute();
		}
	}
	
	 protected void saveStateOnPostExecute(){
		 finish();
	 }

	 protected void saveStateInBackground() {
			Intent intent = new Intent(this, FinalActivity.class);
			BitmapParamHelper.putBitmap(this, intent, drawPartOfBitmap(mainBitmap), imageUri);
			// The cut bitmap goes into the intent and is returned with result code 2.
			setResult(2, intent);
	}

	
	protected Bitmap drawPartOfBitmap(Bitmap mainBitmap){
		 // Output size is the frame size divided by the scale, at least 1x1. Example: a 540x270
		 // frame at scale 0.54 gives 1000x500.
		 Bitmap newMainBitmapClassic=Bitmap.createBitmap(Math.max(1, (int)Math.abs((left-right)/oldMainScaleX)), Math.max(1, (int)Math.abs((top-bottom)/oldMainScaleY)), Bitmap.Config.ARGB_8888); 
		Canvas canv=new Canvas(newMainBitmapClassic);
		Rect writeRect=new Rect(0,0,newMainBitmapClassic.getWidth(), newMainBitmapClassic.getHeight());
		int ll,rr,tt,bb;
		// Removing the intervals gives coordinates relative to the drawn image, and dividing by
		// the scale turns them into bitmap pixels.
		float leftt=left-sampleViewIntervalX;
		float rightt=right-sampleViewIntervalX;
		float topp=top-sampleViewIntervalY;
		float bottomm=bottom-sampleViewIntervalY;
		// The branches order each pair of edges so the source rectangle is never inverted.
		if(left>right){
			ll=(int)((rightt)/oldMainScaleX);
			rr=(int)((leftt)/oldMainScaleX);
		}else {
			ll=(int)((leftt)/oldMainScaleX);
			rr=(int)((rightt)/oldMainScaleX);
		}
		if(bottom>top){
			// The X scale also serves here because both scales are equal. Example: top 825 and
			// interval 690 give 135 / 0.54 = 250.
			tt=(int)((topp)/oldMainScaleX);
			bb=(int)((bottomm)/oldMainScaleX);
		}else {
			tt=(int)((bottomm)/oldMainScaleX);
			bb=(int)((topp)/oldMainScaleX);
		}
		
		Rect realRect=new Rect(ll,tt,rr,bb);
		Paint paint=PaintHelper.getOrdinaryPaint();
		// Copies the source rectangle of mainBitmap into the full output bitmap.
		canv.drawBitmap(mainBitmap, realRect,writeRect,paint);
		
		 return newMainBitmapClassic;
	}
}
