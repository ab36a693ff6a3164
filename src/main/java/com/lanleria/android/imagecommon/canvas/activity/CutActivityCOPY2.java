/*
 * Lets the user pick a rectangular region of an image and returns that region cut from the
 * full-resolution bitmap. The image from the intent's URI is copied into mainBitmap and drawn
 * scaled to fit the display and centered, with left, right, top and bottom kept in scaled-bitmap
 * pixels relative to the image's on-screen origin. A touch that lands on one of four corner
 * handles drags that corner, while any other touch moves the whole rectangle, and every move
 * rebuilds the handle list from the clamped edges. Pressing next runs an AsyncTask that divides
 * the edges by the scale, copies that part into a new bitmap, attaches it to the result intent
 * with result code 2 and finishes. onCreateImageCommon must call getDisplayMetric and initStrings
 * before initMainView, and listOfFramesPoints after it, because each step reads values the one
 * before it sets.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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
import android.widget.ImageView;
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

public class CutActivityCOPY2 extends ImageCommonActivity {

  protected static final String openUserObject = "openUserObject";
  
  protected Bitmap tempBitmap;
  
  /**
   * Screen size in pixels from getDisplayMetric; findBitmapPreScale and the centering offsets are
   * computed against it.
   */
  protected float sizeXofDisplay,sizeYofDisplay;
  protected int mainlayout;
  
  private List<FrameBoardPoint> listOfFramesPoints;
  private FrameBoardPoint fbp;
  
  private final String TAG = "iMagic";
  private LayoutInflater controlInflater = null;
  
  /**
   * On-screen offsets that center the scaled bitmap; drawing adds them to the frame edges and
   * getCurrentPoint subtracts them before hit-testing handles.
   */
  protected float sampleViewIntervalX=0, sampleViewIntervalY=0;
  protected Bitmap mainBitmap;
  /**
   * Fit scale from findBitmapPreScale, set equal on both axes; drawPartOfBitmap divides the frame
   * edges by it to get original-bitmap pixels.
   */
  protected float oldMainScaleX=1f, oldMainScaleY=1f;
  
  /**
   * Last touch point (evX, evY) and the point where the current gesture started, both as returned
   * by sampleView.getActualCoordinateX/Y.
   */
  private float downCoordinateX, downCoordinateY, evX, evY;
  
  /**
   * Grabbed corner id: 39 left-top, 40 left-bottom, 41 right-top, 42 right-bottom, matching the
   * handles built in listOfFramesPoints; 43 means no corner is held.
   */
  private int position = 43;
  private final int NO_ACTION_MOD=34;
  private final int TRANSLATION_MOD=35;
  private final int MOVE_MOD=36;
  
  /**
   * NO_ACTION_MOD between gestures, TRANSLATION_MOD while dragging a corner, MOVE_MOD while
   * shifting the whole frame; actionMove ignores events in NO_ACTION_MOD.
   */
  private int ACTION_MOD=NO_ACTION_MOD;
  
  /**
   * Frame edges in scaled-bitmap pixels; actionMove keeps them within 0..realSizeX and
   * 0..realSizeY with left <= right and top <= bottom.
   */
  private int left = 0;
  private int right = 100;
  private int top = 0;
  private int bottom = 100;
  
  /**
   * Edges snapshotted on ACTION_DOWN in MOVE_MOD; each move adds the total finger offset to these
   * rather than to the current edges.
   */
  private int leftOld = 0;
  private int rightOld = 100;
  private int topOld = 0;
  private int bottomOld = 100;
  
  /**
   * Offset from the touch point to the grabbed corner, so the corner keeps its distance to the
   * finger instead of jumping under it.
   */
  private int deltaX=0;
  private int deltaY=0;
  
  /**
   * Size of the bitmap as drawn on screen: original size times the fit scale, truncated to int.
   */
  private int realSizeX=0;
  private int realSizeY=0;
  
  protected Uri imageUri = null;
  
  /**
   * Extras key read in initMainView; the flag defaults to true when the key is absent.
   */
  private String fromFinalActivity = "fromFinalActivity";
  protected boolean fromFinalActivityBool = true;
  
  public int stepAdd;
  public int stepAddDescription;

  
  /**
   * Sets the starting frame to the middle half of the scaled image and builds the four handles.
   * Example: realSizeX 400 and realSizeY 300 give left 100, right 300, top 75, bottom 225. Needs
   * realSizeX/Y from initMainView; with both still 0 every handle sits at the origin.
   */
  protected void listOfFramesPoints(){
    listOfFramesPoints = new ArrayList<FrameBoardPoint>();
    left = realSizeX/4;
    right = realSizeX*3/4;
    top = realSizeY/4;
    bottom = realSizeY*3/4;
    fbp = new FrameBoardPoint(realSizeX, realSizeY, 0, 0);
    listOfFramesPoints.add(new FrameBoardPoint(left ,top, 39,  fbp) );
    listOfFramesPoints.add(new FrameBoardPoint(left, bottom, 40,  fbp));
    listOfFramesPoints.add(new FrameBoardPoint(right, top, 41,  fbp));
    listOfFramesPoints.add(new FrameBoardPoint(right, bottom, 42,  fbp));
  }
  
  /**
   * Hit-tests the gesture start, shifted into scaled-bitmap coordinates, against every handle; if
   * several match, the last in the list wins. A miss leaves position at 43 and MOVE_MOD, so
   * touching anywhere off a handle, even outside the frame, drags the whole rectangle.
   */
  protected void getCurrentPoint(){
    ACTION_MOD=MOVE_MOD;
    position=43;
    ListIterator<FrameBoardPoint> li = listOfFramesPoints.listIterator();
    while (li.hasNext()){
      FrameBoardPoint point = li.next();
      if (point.isThisPoint((int)(downCoordinateX-sampleViewIntervalX), (int)(downCoordinateY-sampleViewIntervalY))){
        position = point.getPosition();
      }
    }
    if (position!=43){
      ACTION_MOD=TRANSLATION_MOD;
    }
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent ev){
    super.onTouchEvent(ev);
    
    // Each pass reads the first pointer's coordinates and dispatches on the event's action.
    final int pointerCount = ev.getPointerCount();
    for (int i=0;i<pointerCount;i++){
      getResources();
      evX = sampleView.getActualCoordinateX(ev.getX(0));
      evY = sampleView.getActualCoordinateY(ev.getY(0));
      if (ev.getAction()==MotionEvent.ACTION_DOWN){
        downCoordinateX=evX;
        downCoordinateY=evY;
        actionDown();
      }
      if (ev.getAction()==MotionEvent.ACTION_UP){
        actionUp();
      }
      if (ev.getAction()==MotionEvent.ACTION_MOVE){
        actionMove();
      }
    }
    sampleView.invalidate();
    return false;
  }
  
  /**
   * Ends the gesture so later moves change nothing until the next ACTION_DOWN.
   */
  private void actionUp(){
    ACTION_MOD = NO_ACTION_MOD;
  }
  
  private void actionMove(){
    
    if (
        (ACTION_MOD== TRANSLATION_MOD) ||
        (ACTION_MOD== MOVE_MOD) 
      ){
    
      // The handle list is rebuilt from the final edges below, so clearing it first keeps exactly
      // four entries.
      listOfFramesPoints.clear();
      
      // Example: corner 39 with left 100 and a down at 95 gives deltaX 5; moving the finger to 150
      // sets left to 155.
      if (ACTION_MOD== TRANSLATION_MOD){
        if (position==39){
          left=(int)evX + deltaX;
          top=(int)evY + deltaY;
        } else if (position==40){
          left=(int)evX + deltaX;
          bottom=(int)evY + deltaY;
        } else if (position==41){
          right=(int)evX + deltaX;
          top=(int)evY + deltaY;
        } else if (position==42){
          right=(int)evX + deltaX;
          bottom=(int)evY + deltaY;
        }
      }
      // Edges come from the snapshot plus the total finger offset since ACTION_DOWN, so moving
      // back within the same gesture restores a width that was clipped at the border.
      if (ACTION_MOD== MOVE_MOD){
        left=(int)(leftOld + evX - downCoordinateX);
        right=(int)(rightOld + evX - downCoordinateX);
        top=(int)(topOld + evY - downCoordinateY);
        bottom=(int)(bottomOld + evY - downCoordinateY);
      }          
      
      int temp=0;
      // Dragging a corner past the opposite edge swaps the edges and relabels the grabbed corner
      // to the side it now sits on, e.g. 39 (left-top) becomes 41 (right-top), so the same finger
      // keeps moving the edge it holds.
      if (left>right){
        temp = left;
        left = right;
        right = temp;
        if (position==39 || position==40) position+=2; else if (position==41 || position==42) position-=2;
      }
      // Same for a vertical crossing: 39 and 40 trade places, as do 41 and 42.
      if (top>bottom){
        temp = bottom;
        bottom = top;
        top = temp;
        if (position==39 || position==41) position+=1; else if (position==40 || position==42) position-=1;
      }
       
      // Each edge is clamped on its own, so a frame moved past the border loses width rather than
      // stopping; with left 10, right 60 and a shift of -20, left becomes 0 and right 40.
      if (top<0){
        top=0;
      }
      if (left<0){
        left=0;
      }
      if (bottom>realSizeY){
        bottom=realSizeY;
      }
      if (right>realSizeX){
        right=realSizeX;
      }
      if (left>realSizeX){
        left=realSizeX;
      }
      if (top>realSizeY){
        top=realSizeY;
      }
      if (right<0){
        right=0;
      }
      if (bottom<0){
        bottom=0;
      }
      
      
      
      listOfFramesPoints.add(new FrameBoardPoint(left ,top, 39,  fbp) );
      listOfFramesPoints.add(new FrameBoardPoint(left, bottom, 40,  fbp));
      listOfFramesPoints.add(new FrameBoardPoint(right, top, 41,  fbp));
      listOfFramesPoints.add(new FrameBoardPoint(right, bottom, 42,  fbp));
    }
  }
  
  /**
   * Runs once per ACTION_DOWN: picks the mode and handle, then records the state actionMove
   * measures from.
   */
  private void actionDown(){
    getCurrentPoint();
    if (position!=43){
      sampleView.invalidate();
    }
    if (ACTION_MOD== TRANSLATION_MOD){
      if (position==39){
        deltaX = left - (int)downCoordinateX;
        deltaY = top - (int)downCoordinateY;
      } else if (position==40){
        deltaX = left - (int)downCoordinateX;
        deltaY = bottom - (int)downCoordinateY;
      } else if (position==41){
        deltaX = right - (int)downCoordinateX;
        deltaY = top - (int)downCoordinateY;
      } else if (position==42){
        deltaX = right - (int)downCoordinateX;
        deltaY = bottom - (int)downCoordinateY;
      }
    }
    if (ACTION_MOD== MOVE_MOD){
      leftOld=left;
      rightOld=right;
      topOld=top;
      bottomOld=bottom;
    }
  }
  
  /**
   * Recycles sampleView's drawing cache when one exists.
   */
  @Override
  protected void onDestroyViewCash(){
    if (sampleView.getDrawingCache() != null){
      sampleView.getDrawingCache().recycle();
    }
  }
  
  /**
   * Releases the pixel memory of both bitmaps; neither can be drawn afterwards.
   */
  @Override
  protected void onDestroyBitmaps(){
    if (tempBitmap!=null){
      tempBitmap.recycle();
    }
    if (mainBitmap!=null){
      mainBitmap.recycle();
    }
  }
  
  /**
   * Must run before initMainView, which inflates mainlayout and passes stepAdd and
   * stepAddDescription to the navigator panel.
   */
  protected void initStrings(){
    mainlayout = R.layout.cut_layout;
    
    stepAdd = R.string.stepCut;
    stepAddDescription = R.string.stepCutDescription;
  }
  
  /**
   * Full display size in pixels; the image is fitted to this rather than to the view's measured
   * size.
   */
  protected void getDisplayMetric(){

    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    sizeXofDisplay = displaymetrics.widthPixels;
    sizeYofDisplay = displaymetrics.heightPixels;
    
  }
  
  /**
   * Returns the smaller of the two display-to-bitmap ratios so the whole image fits. Example:
   * display 1080x1920 and bitmap 2000x1000 give 0.54 and 1.92, so 0.54, drawing the image at
   * 1080x540.
   */
  protected float findBitmapPreScale(Bitmap bitmap){
    float sizeXofbitmap = bitmap.getWidth();
    float sizeYofbitmap = bitmap.getHeight();
    float sX = sizeXofDisplay/sizeXofbitmap;
    float sY = sizeYofDisplay/sizeYofbitmap;
    
    if (sX<sY){
      return sX;
    } else {
      return sY;
    }
  }
  
  @Override
  public void onCreateImageCommon(Bundle savedInstanceState) {
    getDisplayMetric();
    initStrings();
    initMainView();  
    // initMainView calls finish when the image cannot be loaded; returning here skips building the
    // frame.
    if (isFinishing()){
      return;
    }
    
    listOfFramesPoints();
    
    showHelpDialog();
  }
  

  protected void showHelpDialog(){
  }
  

  private void initMainView(){
    
    controlInflater = LayoutInflater.from(getBaseContext());
    ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout, null); 
    NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd, stepAddDescription);
    setContentView(mainLayout);
    
    try {   
      
      imageUri  = getIntent().getData();
      
      // Recycles bitmaps held from an earlier call before replacing them.
      if (tempBitmap != null){
        tempBitmap.recycle();
      }
      tempBitmap = BitmapParamHelper.getBitmap(this, imageUri);
      
      if (mainBitmap != null){
        mainBitmap.recycle();
      }
      // The loaded image is redrawn into a new ARGB_8888 bitmap of the same size and then
      // recycled; mainBitmap is what gets displayed and cropped.
      mainBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Config.ARGB_8888);
      
      Canvas canvas = new Canvas(mainBitmap);
      canvas.drawBitmap(tempBitmap, 0, 0, PaintHelper.getOrdinaryPaint());
      if (tempBitmap != null){
        tempBitmap.recycle();
      }
      
      float pre_scale = findBitmapPreScale(mainBitmap);
      oldMainScaleX =pre_scale;
      oldMainScaleY =pre_scale;
      // Centering offsets are half the leftover display space; with the 1080x1920 display and a
      // 1080x540 image, X is 0 and Y is 690.
      sampleViewIntervalX = (sizeXofDisplay - mainBitmap.getWidth()*pre_scale)/2;
      sampleViewIntervalY = (sizeYofDisplay - mainBitmap.getHeight()*pre_scale)/2;
      
      realSizeX = (int) (mainBitmap.getWidth()*pre_scale);
      realSizeY = (int) (mainBitmap.getHeight()*pre_scale);
    } catch(Exception e){
      e.printStackTrace();
      finish();
      return;
    }
    
    
    RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
  
    // The SampleView gets a display-sized bitmap and the same centering offsets computed above.
    sampleViewBitmap = Bitmap.createBitmap((int)sizeXofDisplay, (int)sizeYofDisplay, Config.ARGB_8888);
    
    float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
    float xInterval = (sizeXofDisplay - mainBitmap.getWidth()*mainBitmapPreScale)/2;
    float yInterval = (sizeYofDisplay - mainBitmap.getHeight()*mainBitmapPreScale)/2;
    sampleView = new SampleView(this, xInterval, yInterval,  mainBitmap.getWidth(), mainBitmap.getHeight());

    sampleView.setImageBitmap(sampleViewBitmap);
    sampleView.disableCanvasMovementAndZoom((ImageView)findViewById(R.id.fpBtnZoom));
    sampleView.setLayoutParams(layoutParam);
    mainLayout.addView(sampleView, 0,layoutParam);
    
    Bundle extras = getIntent().getExtras();
    fromFinalActivityBool = extras.getBoolean(fromFinalActivity, true);
  }
  
  
  
  /**
   * Paints the scaled image first and then the frame overlay on top of it.
   */
  @Override
  protected void drawCanvas(Canvas canvas, float scale){
    drawMainBitmapWithMetric(canvas, PaintHelper.getOrdinaryPaint());    
    drawIcons(canvas, PaintHelper.getOrdinaryPaint());    
  }
  
  /**
   * Marks the last touch point with a radius-1 red dot; it uses oldMainScaleX on both axes, which
   * equals oldMainScaleY since both come from the same pre-scale.
   */
  protected void drawFrame(Canvas canvas, Paint paint){
    Paint p = PaintHelper.getOrdinaryPaint();
    p.setColor(Color.RED);
    canvas.drawCircle(evX*oldMainScaleX+sampleViewIntervalX, evY*oldMainScaleX+sampleViewIntervalY, 1f, p);
  }
  
  /**
   * Scaling before translating keeps the offsets in screen pixels; in the other order they would
   * be multiplied by the scale.
   */
  protected void drawMainBitmapWithMetric(Canvas canvas, Paint paint){
    Matrix matrix = new Matrix();
    
    matrix.postScale(oldMainScaleX, oldMainScaleY);
    matrix.postTranslate(sampleViewIntervalX, sampleViewIntervalY);
    
    canvas.drawBitmap(mainBitmap, matrix, paint);
    
    matrix.reset();
  }
  
  /**
   * Draws a translucent fill, an outline and a radius-10 circle for each handle, all shifted by
   * the centering offsets.
   */
  protected void drawIcons(Canvas canvas, Paint paint){  
    Paint p = PaintHelper.getOrdinaryPaint();
    // setColor also sets alpha to opaque, so setAlpha must come after it.
    p.setColor(Color.RED);
    p.setAlpha(70);
    p.setStyle(Style.FILL);
      
    canvas.drawRect(left + sampleViewIntervalX, top + sampleViewIntervalY, right + sampleViewIntervalX, bottom + sampleViewIntervalY, p);
    Paint strokePaint = PaintHelper.getOrdinaryPaint();
    strokePaint.setStyle(Style.STROKE);
    canvas.drawRect(left + sampleViewIntervalX, top + sampleViewIntervalY, right + sampleViewIntervalX, bottom + sampleViewIntervalY, strokePaint);
    ListIterator<FrameBoardPoint> li = listOfFramesPoints.listIterator();

    while (li.hasNext()){
      FrameBoardPoint point = li.next(); 
      canvas.drawCircle(point.getX()+sampleViewIntervalX, point.getY()+sampleViewIntervalY, 10 ,paint);
    }
  }

  
  


  
  /**
   * Leaves without setting a result, discarding the selection.
   */
  public void back(View view) {
    finish();
  }
  


  /**
   * Passes exactly one argument because doInBackground saves only when given a single parameter.
   */
  public void next(View view) {
    new AsyncTaskSaveState(true).execute(1L);
  }


  /**
   * The back key goes through back and is consumed; other keys fall through to the parent.
   */
  @Override
  public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    boolean result = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      back(null);
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  };
  
  
  /**
   * Runs on the UI thread once saving ends, after setResult has already run in the background
   * step.
   */
  protected void saveStateOnPostExecute(){
    finish();
  }
  
  /**
   * Runs on the AsyncTask worker thread; crops mainBitmap to the frame, stores it in an intent
   * aimed at FinalActivity and sets that as the result with code 2.
   */
  protected void saveStateInBackground(){
    Intent intent = new Intent(CutActivityCOPY2.this, FinalActivity.class);

    BitmapParamHelper.putBitmap(this, intent, drawPartOfBitmap(mainBitmap), imageUri);

    setResult(2, intent);
  }
  
  /**
   * Maps the frame back to original-bitmap pixels by dividing by the fit scale. Example: left 100,
   * right 300 at scale 0.5 give a width of 400 and a source span of 200 to 600. Each side is at
   * least 1 so a zero-width frame still yields a valid bitmap.
   */
  protected Bitmap drawPartOfBitmap(Bitmap bitmap){
    Bitmap newBitmap = Bitmap.createBitmap(Math.max(1, (int)Math.abs((left-right)/oldMainScaleX)), Math.max(1, (int)Math.abs((top-bottom)/oldMainScaleY)),Config.ARGB_8888 );
    Canvas newCanvas = new Canvas(newBitmap);
    Rect dest = new Rect(0,0,newBitmap.getWidth(),newBitmap.getHeight());
    
    int xRight = 0;
    int xLeft = 0;
    int yRight = 0;
    int yLeft = 0;
    
    // Takes the smaller edge as the source start whichever way the edges are ordered; the y range
    // is also divided by oldMainScaleX, which equals oldMainScaleY.
    if (left>right){
      xRight=(int)(right/oldMainScaleX);
      xLeft=(int)(left/oldMainScaleX);
    } else {
      xRight=(int)(left/oldMainScaleX);
      xLeft=(int)(right/oldMainScaleX);
    }
    
    if (bottom>top){
      yRight=(int)(top/oldMainScaleX);
      yLeft=(int)(bottom/oldMainScaleX);
    } else {
      yRight=(int)(bottom/oldMainScaleX);
      yLeft=(int)(top/oldMainScaleX);
    }

    Rect src = new Rect(xRight,yRight,xLeft,yLeft);
    // drawBitmap scales src into dest, so a one-pixel difference from truncation is stretched
    // rather than leaving a gap.
    newCanvas.drawBitmap(bitmap, src, dest, PaintHelper.getOrdinaryPaint());
    
    return newBitmap;
  }
  
  /**
   * Saves off the UI thread with an optional indeterminate progress dialog, then finishes the
   * activity in onPostExecute.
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
        progressDialog =
            ProgressDialog.show(
                CutActivityCOPY2.this,
                CutActivityCOPY2.this.getResources().getString(
                    R.string.progressDialogSavingStateTitle),
                CutActivityCOPY2.this.getResources().getString(
                    R.string.progressDialogSavingStateText), true);
      } else {
        progressDialog = null;
      }
    }

    @Override
    protected Long doInBackground(Long... params) {
      // Any other argument count skips saving and yields null, though onPostExecute still finishes
      // the activity.
      if ((params != null) && (params.length == 1)) {
        saveStateInBackground();
        return params[0];
      }
      return null;
    }

    @Override
    protected void onPostExecute(Long result) {
      super.onPostExecute(result);
      // The dialog is dismissed before saveStateOnPostExecute finishes the activity.
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      saveStateOnPostExecute();
    }
  }


  
  

}
