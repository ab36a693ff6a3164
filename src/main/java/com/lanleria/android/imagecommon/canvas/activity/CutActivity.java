/*
 * Loads the image named by the intent's URI, shows it scaled to fit and centred on the display,
 * and lets the user drag a semi-transparent crop rectangle over it, either by a corner handle or
 * as a whole. onCreate measures the display, inflates the layout, loads the bitmap, computes the
 * fit scale and centring offsets, then places the rectangle and its four handles. Touches go
 * through actionDown and actionMove, which update the shared left/top/right/bottom fields, and
 * SampleView redraws from those fields. next() runs an AsyncTask that maps the rectangle back to
 * bitmap pixels, crops, sets the crop as the activity result and finishes.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.staff.FrameBoardPoint;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CutActivity extends GetJarActivity
{
	protected final String TAG="iMagic";
	
	protected LayoutInflater controlInflater = null;
	
	protected int mainlayout;

	/**
	 * Display size in pixels, filled by getDisplayMetric before any layout or scale is computed.
	 */
	protected float sizeXofDisplay, sizeYofDisplay;
	/**
	 * Screen offsets that centre the scaled image; every frame coordinate is in screen pixels that
	 * include these offsets.
	 */
	protected float sampleViewIntervalX = 0, sampleViewIntervalY = 0;
	/**
	 * Fit scale from screen to image; initMainView always sets both to the same value.
	 */
	protected float oldMainScaleX = 1f, oldMainScaleY = 1f;
	
	public int stepAdd;
	public int stepAddDescription;
	
	protected float downCoordinateX, downCoordinateY;
	protected float evX, evY; //event coordinates
	/**
	 * Handle code of the touched corner: 39 left/top, 40 left/bottom, 41 right/top, 42
	 * right/bottom, 43 none.
	 */
	protected int position = 43;
	
	protected List <FrameBoardPoint> listOfFramesPoints;
	protected FrameBoardPoint fbp;
	
	final protected int NO_ACTION_MOD = 34; //just nothing
	final protected int TRANSLATION_MOD = 35; //drag one corner of the frame
	final protected int MOVE_MOD = 36; //move the whole frame
	
	/**
	 * Current drag mode, set on touch down and reset to NO_ACTION_MOD on touch up.
	 */
	protected int ACTION_MOD = NO_ACTION_MOD;
	
	/**
	 * Crop rectangle edges in screen pixels.
	 */
	protected int left = 0, right = 100;
	protected int top = 0, bottom = 100;
	/**
	 * Edges saved at touch down so a whole-frame move is computed from where the drag began.
	 */
	protected int leftOld = 0, rightOld = 100;
	protected int topOld = 0, bottomOld = 100;
	/**
	 * Offset from the touch point to the grabbed handle, kept so the handle does not jump to the
	 * finger.
	 */
	protected int deltaX = 0, deltaY = 0;
	
	/**
	 * Size of the image as drawn on screen, used as the clamping bounds.
	 */
	protected int realSizeX = 0, realSizeY = 0;
	
	protected Bitmap tempBitmap, mainBitmap;
	protected Uri imageUri = null;
	
	/**
	 * Multiplier for the display size used as the load bound; onStart sets it from
	 * TrialPreferencesHelper.
	 */
	protected float PRESCALE_BITMAP_CONSTANT = 1f;
	
	/**
	 * Read from the intent extras, true when the key is absent.
	 */
	protected boolean fromFinalActivityBool = true;
	private String fromFinalActivity = "fromFinalActivity"; 
	
	protected void listOfFramesPoints()
	{
		listOfFramesPoints = new ArrayList<FrameBoardPoint>();
		
		realSizeX = (int)(mainBitmap.getWidth() * oldMainScaleX);
		realSizeY = (int)(mainBitmap.getHeight() * oldMainScaleY);
		
		// The first rectangle covers the middle half of the image. Example: a 400x300 bitmap at
		// scale 2 gives realSize 800x600; with offset X 40, left = 40+200 = 240 and right = 40+600
		// = 640.
		left = (int)sampleViewIntervalX + realSizeX/4;
		right = (int)sampleViewIntervalX + realSizeX*3/4;
		
		top = (int)sampleViewIntervalY + realSizeY/4;
		bottom = (int)sampleViewIntervalY + realSizeY*3/4;
		
		// fbp is built from the displayed image size and offset and is handed to every handle.
		fbp = new FrameBoardPoint( realSizeX, realSizeY, (int)sampleViewIntervalX, (int)sampleViewIntervalY );
		
		listOfFramesPoints.add(new FrameBoardPoint( left, top, 39, fbp));
		listOfFramesPoints.add(new FrameBoardPoint( left, bottom, 40, fbp));
		listOfFramesPoints.add(new FrameBoardPoint( right, top, 41, fbp));
		listOfFramesPoints.add(new FrameBoardPoint( right, bottom, 42, fbp));
	}
	
	protected void getCurrentPoint()
	{
		// Any touch that hits no handle, even outside the rectangle, starts a whole-frame move.
		ACTION_MOD = MOVE_MOD;
		position = 43;
		
		ListIterator<FrameBoardPoint> iterator = listOfFramesPoints.listIterator();
		while( iterator.hasNext() )
		{
			FrameBoardPoint currentPoint = iterator.next();
			// If several handles match, the last one in list order wins.
			if( currentPoint.isThisPoint( (int)downCoordinateX, (int)downCoordinateY ) )
			{
				position = currentPoint.getPosition();
			}
		}
		
		if( position != 43 )
		{
			ACTION_MOD = TRANSLATION_MOD;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		super.onTouchEvent(ev);

		final int pointerCount = ev.getPointerCount();

		for ( int i = 0; i < pointerCount; i ++ ) 
		{        
			Resources r = getResources();
			// Each pass reads the first pointer; COMPLEX_UNIT_PX makes applyDimension return the
			// pixel value unchanged.
			evX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ev.getX( 0 ), r.getDisplayMetrics());
			evY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ev.getY( 0 ), r.getDisplayMetrics());
			
			if( ev.getAction() == MotionEvent.ACTION_DOWN )
			{
				downCoordinateX = evX;
				downCoordinateY = evY;
				
				actionDown();
			}
			
			if( ev.getAction() == MotionEvent.ACTION_UP )
			{
				actionUp();
			}
			
			if( ev.getAction() == MotionEvent.ACTION_MOVE )
			{
				actionMove();
			}
		}
		
		// The view is redrawn after every event so the frame follows the finger.
		sampleView.invalidate();
		return false;
	}
	
	

	protected void actionUp()
	{
		ACTION_MOD = NO_ACTION_MOD;
	}
	
	protected void actionMove()
	{
		if( ACTION_MOD == TRANSLATION_MOD || ACTION_MOD == MOVE_MOD )
		{
			{
				listOfFramesPoints.clear();
				
				if( ACTION_MOD == TRANSLATION_MOD )
				{
					if( position == 39 )
					{
						// The delta from actionDown keeps the handle at its original distance from
						// the finger.
						left = (int)evX + deltaX;
						top = (int)evY + deltaY;
					}
					else if( position == 40 )
					{
						left = (int)evX + deltaX;
						bottom = (int)evY + deltaY;
					}
					else if( position == 41 )
					{
						right = (int)evX + deltaX;
						top = (int)evY + deltaY;
					}
					else if( position == 42 )
					{
						right = (int)evX + deltaX;
						bottom = (int)evY + deltaY;
					}
				}
				else if( ACTION_MOD == MOVE_MOD )
				{
					// The frame shifts by the finger's travel since touch down. Example: leftOld
					// 240, down at 300, now at 350 gives left 290.
					left = (int) (leftOld + (evX - downCoordinateX) );
					right = (int) (rightOld + (evX - downCoordinateX) );
					
					top = (int) (topOld + (evY - downCoordinateY) );
					bottom = (int) (bottomOld + (evY - downCoordinateY) );
				}
				
				// When a dragged corner crosses the opposite edge the edges are swapped and the
				// handle code is renumbered (39<->41, 40<->42), so further moves update the edge
				// now under the finger. Example: dragging handle 39 right past right makes it 41.
				if( left > right )
				{
					int temp = left;
					left = right;
					right = temp;
					if( position == 39 || position == 40 ) position += 2; else if( position == 41 || position == 42 ) position -= 2;
				}
				
				// Same for a vertical crossing: 39<->40 and 41<->42.
				if( top > bottom )
				{
					int temp = bottom;
					bottom = top;
					top = temp;
					if( position == 39 || position == 41 ) position += 1; else if( position == 40 || position == 42 ) position -= 1;
				}
				
				// Each edge is clamped on its own to the drawn image, so pushing a moved frame
				// against a border shrinks it rather than stopping it.
				if( top < sampleViewIntervalY )
				{
					top = (int)sampleViewIntervalY;
				}
				
				if( left < sampleViewIntervalX )
				{
					left = (int)sampleViewIntervalX;
				}
				
				if( bottom > sampleViewIntervalY + realSizeY )
				{
					bottom = (int)sampleViewIntervalY + realSizeY;
				}
				
				if( right > sampleViewIntervalX + realSizeX )
				{
					right = (int)sampleViewIntervalX + realSizeX;
				}
				
				if( left > sampleViewIntervalX + realSizeX ) left = (int)sampleViewIntervalX + realSizeX;
				if( top > sampleViewIntervalY + realSizeY ) top = (int)sampleViewIntervalY + realSizeY;
				if( right < sampleViewIntervalX ) right = (int)sampleViewIntervalX;
				if( bottom < sampleViewIntervalY ) bottom = (int)sampleViewIntervalY;
				
				// Handles are rebuilt from the new edges, in the same order and codes as in
				// listOfFramesPoints().
				listOfFramesPoints.add(new FrameBoardPoint( left, top, 39, fbp));
				listOfFramesPoints.add(new FrameBoardPoint( left, bottom, 40, fbp));
				listOfFramesPoints.add(new FrameBoardPoint( right, top, 41, fbp));
				listOfFramesPoints.add(new FrameBoardPoint( right, bottom, 42, fbp));
			}
		}
	}
	
	protected void actionDown()
	{
		// Picks the mode and handle first; the offsets below depend on them.
		getCurrentPoint();
		if( position != 43 )
		{
			sampleView.invalidate();
		}
		if( ACTION_MOD == TRANSLATION_MOD )
		{
			if( position == 39 )
			{
				// Example: left 240 touched at x 245 gives deltaX -5, so a move to x 300 puts left
				// at 295.
				deltaX = left - (int)downCoordinateX;
				deltaY = top - (int)downCoordinateY;
			}
			else if( position == 40 )
			{
				deltaX = left - (int)downCoordinateX;
				deltaY = bottom - (int)downCoordinateY;
			}
			else if( position == 41 )
			{
				deltaX = right - (int)downCoordinateX;
				deltaY = top - (int)downCoordinateY;
			}
			else if( position == 42 )
			{
				deltaX = right - (int)downCoordinateX;
				deltaY = bottom - (int)downCoordinateY;
			}
		}
		else if( ACTION_MOD == MOVE_MOD )
		{
			// Snapshot for actionMove, which adds the finger's travel to these values.
			leftOld = left;
			rightOld = right;
			topOld = top;
			bottomOld = bottom;
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		destroyBitmaps();
	}
	
	protected void destroyBitmaps()
	{
		if( tempBitmap != null ) tempBitmap.recycle();
		if( mainBitmap != null ) mainBitmap.recycle();		
	}
	
	protected void initStrings()
	{
		mainlayout = R.layout.cut_layout;
		stepAdd = R.string.stepCut;
		stepAddDescription = R.string.stepCutDescription;
	}
	
	protected void getDisplayMetric()
	{
		//get displayer metric
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sizeXofDisplay = (float) displaymetrics.widthPixels;
		sizeYofDisplay = (float) displaymetrics.heightPixels;
	}
	
	protected float findBitmapPreScale(Bitmap pic)
	{
		//find pre scale constants
		float sizeXofbitmap = (float) pic.getWidth();
		float sizeYofbitmap = (float) pic.getHeight();
		
		float preScaleNormal;
		// The smaller of the two ratios is taken so the whole image fits both dimensions. Example:
		// display 1080x1920 and bitmap 540x480 give ratios 2 and 4, so the scale is 2.
		if( (sizeXofDisplay / sizeXofbitmap) < (sizeYofDisplay / sizeYofbitmap) )
			preScaleNormal = sizeXofDisplay / sizeXofbitmap;
		else
			preScaleNormal = sizeYofDisplay / sizeYofbitmap;
		
		return preScaleNormal;
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
      
        getDisplayMetric();
        
		initStrings();
		
        initMainView();
        // initMainView calls finish() when loading fails; returning here keeps
        // listOfFramesPoints() from reading a null mainBitmap.
        if( isFinishing() ) return;
        
        listOfFramesPoints();
        
        showHelpDialog();
    }
    
    protected void showHelpDialog()
	{
	}
    
    protected void initMainView()
	{
		// find interface elements
        controlInflater = LayoutInflater.from(getBaseContext());
        
        // The layout id and step strings come from initStrings, which must run first.
        ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout, null); 
        NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd, stepAddDescription);
        setContentView( mainLayout );
        
        //create SampleView
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule( RelativeLayout.CENTER_HORIZONTAL );
        layoutParam.addRule( RelativeLayout.CENTER_VERTICAL );
        sampleView = new SampleView(this);
        // A blank display-sized bitmap gives the view its size; onDraw is overridden and never
        // draws this bitmap.
        sampleView.setImageBitmap( Bitmap.createBitmap((int) sizeXofDisplay, (int) sizeYofDisplay, Config.ARGB_8888) );
        sampleView.setLayoutParams( layoutParam );
        // Index 0 places the drawing view beneath the layout's other children.
        mainLayout.addView(sampleView, 0, layoutParam );  
        
        try
		{
			//getintent 
			imageUri = getIntent().getData();
			
			//find and set scale of the image who were chosen
			tempBitmap = BitmapParamHelper.loadScaledBitmap(this, imageUri, (int)(MemoryHelper.getDisplayWidth( this ) * PRESCALE_BITMAP_CONSTANT ), (int)(MemoryHelper.getDisplayHeight( this ) * PRESCALE_BITMAP_CONSTANT ), true);
			
			// The loaded bitmap is drawn into a new ARGB_8888 bitmap, then the loaded one is
			// recycled.
			mainBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(mainBitmap);
			canvas.drawBitmap(tempBitmap, 0, 0, PaintHelper.getOrdinaryPaint());
			
			tempBitmap.recycle();
			
			float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
			
			oldMainScaleX = oldMainScaleY = mainBitmapPreScale;
			
			// Example: display 1080x1920, bitmap 540x480 at scale 2 gives offsets (1080-1080)/2 =
			// 0 and (1920-960)/2 = 480.
			sampleViewIntervalX = ( sizeXofDisplay - mainBitmapPreScale * mainBitmap.getWidth() ) / 2;
			sampleViewIntervalY = ( sizeYofDisplay - mainBitmapPreScale * mainBitmap.getHeight() ) / 2;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			finish();
			return;
		} 
		
		fromFinalActivityBool = getIntent().getExtras().getBoolean( fromFinalActivity, true );
		
	}
    
    protected void drawCanvas( Canvas canvas )
	{
		//draw mainBitmap
		drawMainBitmapWithMetric( canvas, PaintHelper.getOrdinaryPaint() );

		drawIcons( canvas, PaintHelper.getOrdinaryPaint() );
	}
	
	protected void drawMainBitmapWithMetric( Canvas canvas, Paint paint )
	{
		Matrix matrix = new Matrix();
		// Scale first, then translate, the same mapping the frame coordinates assume.
		matrix.postScale( oldMainScaleX, oldMainScaleY);
		matrix.postTranslate(sampleViewIntervalX, sampleViewIntervalY);
		canvas.drawBitmap( mainBitmap, matrix, paint);
		matrix.reset();
	}
	
	protected void drawIcons(Canvas canvas, Paint paint)
	{
		// Translucent red fill (alpha 70) marks the crop area; a stroked outline follows.
		Paint linePaint = PaintHelper.getOrdinaryPaint();
		linePaint.setColor( Color.RED );
		linePaint.setAlpha( 70 );
		linePaint.setStyle(Style.FILL);
		
		canvas.drawRect(left, top, right, bottom, linePaint );
		
		linePaint = PaintHelper.getOrdinaryPaint();
		linePaint.setStyle(Style.STROKE);
		canvas.drawRect(left, top, right, bottom, linePaint );
		
		ListIterator<FrameBoardPoint> iterator = listOfFramesPoints.listIterator();
		while( iterator.hasNext() )
		{
			FrameBoardPoint currentPoint = iterator.next();
			// Each handle is drawn as a 10-pixel circle with the paint passed in.
			canvas.drawCircle(currentPoint.getX(),  currentPoint.getY(), 10f, paint);
		}
	}

    protected class SampleView extends ImageView 
    {

		public SampleView(Context context) 
		{
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) 
		{
			drawCanvas( canvas );
		}
    }

	SampleView sampleView;

    public void back( View v )
	{
		finish();
	}
	
	public void next( View v )
    {
    	// One value is passed because doInBackground only works when exactly one parameter
    	// arrives.
    	long constForTask = 1; 
    	new AsyncTaskSaveState( true ).execute( constForTask );
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
    	boolean result = false;
    	
		// Back closes the screen without setting a result.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{	
			back( null );
			result = true;
			
		}else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * Shows a blocking dialog on the UI thread, does the crop and setResult in the background,
	 * then dismisses the dialog and finishes.
	 */
	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long>
	{
		protected boolean showProgressBar;
		protected ProgressDialog progressDialog;
		
		AsyncTaskSaveState( boolean showProgressBar )
		{
			super();
			this.showProgressBar = showProgressBar;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			if( showProgressBar )
			{
				progressDialog = ProgressDialog.show(CutActivity.this, getResources().getString( R.string.progressDialogSavingStateTitle ), getResources().getString( R.string.progressDialogSavingStateText ), true);
			}
			else
			{
				progressDialog = null;
			}
		}
		
		@Override
		protected Long doInBackground(Long... params) 
		{
			Long result = null;
			
			// With any other parameter count nothing is saved and the result is null, but
			// onPostExecute still finishes.
			if( params != null && params.length == 1 )
			{	
				saveStateInBackground();
				result = params[0];
			}
			
			return result;
		}
		
    	@Override
		protected void onPostExecute(Long result) 
		{
			super.onPostExecute(result);
			
			if( progressDialog != null )
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			saveStateOnPostExecute();
		}
    }
	
    protected void saveStateOnPostExecute()
    {
    	finish();
    }
    
	protected void saveStateInBackground()
	{
		Intent intent = new Intent(this, FinalActivity.class );
		BitmapParamHelper.putBitmap( this, intent, drawPartOfBitmap( mainBitmap ), imageUri );
		// The crop goes back to the caller with result code 2.
		setResult( 2, intent);
	}
	
	protected Bitmap drawPartOfBitmap(Bitmap bmp)
	{
		// Output size is the screen extent divided by the scale, at least 1 pixel. Example: left
		// 240, right 640 at scale 2 gives width 200.
		Bitmap resultBitmap = Bitmap.createBitmap( Math.max(1, (int)(Math.abs(left-right) / oldMainScaleX)), Math.max(1, (int)(Math.abs(top - bottom) / oldMainScaleY)), Config.ARGB_8888);
		Canvas canvas = new Canvas( resultBitmap );
		
		Rect canvasRect = new Rect( 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight() );
		Rect partOfBmpRect;
		
		int partTop, partBottom;
		if( bottom > top )
		{
			// The X scale serves both axes because initMainView sets both scales to the same
			// value. Example: top 580, offset Y 480, scale 2 gives partTop 50.
			partTop = (int)((top - sampleViewIntervalY) / oldMainScaleX);
			partBottom = (int)((bottom - sampleViewIntervalY) / oldMainScaleX);
		}
		else
		{
			partTop = (int)((bottom - sampleViewIntervalY) / oldMainScaleX);
			partBottom = (int)((top - sampleViewIntervalY) / oldMainScaleX);
		}
		
		// Either edge order is accepted; actionMove normally keeps left <= right. Example: left
		// 240, offset X 40, scale 2 gives source x 100.
		if( left > right)
			partOfBmpRect = new Rect( (int)((right - sampleViewIntervalX) / oldMainScaleX), partTop, (int)((left - sampleViewIntervalX) / oldMainScaleX), partBottom);
		else
			partOfBmpRect = new Rect( (int)((left - sampleViewIntervalX) / oldMainScaleX), partTop, (int)((right - sampleViewIntervalX) / oldMainScaleX), partBottom);
		
		// The source rectangle in bitmap pixels is stretched onto the whole output bitmap.
		canvas.drawBitmap(bmp, partOfBmpRect, canvasRect, PaintHelper.getOrdinaryPaint());
		
		return resultBitmap;
	}
	
   @Override
	protected void onStop()
	{	    
	    super.onStop();
	    
	    // Analytics are tagged with whether the pro version is installed, both here and in
	    // onStart.
	    boolean bool = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
	    
	    FlurryHelper.onStopActivity(this, bool);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale( this );
		
		boolean bool = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
	    
	    FlurryHelper.onStartActivity(this, bool);
	}
}
