package com.lanleria.android.imagecommon.canvas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The model of image canvas application processes overriding base image handling
 */

public class CanvasMovementActivity extends ImageCommonActivity {
	
	/**
	 * application logging tag
	 */
	protected final String TAG = "iMagic";

	/**
	 * inflater
	 */
	private LayoutInflater controlInflater = null;

	/**
	 * Scale factor of bitmap of canvas in application
	 */
	protected float preScaleCanvasWidth = 1, preScaleCanvasHeight = 1,
			scale = 1;

	protected boolean showCanvas = false;

	/**
	 * Main bitmap
	 */
	protected Bitmap mainBitmap;
	
	/**
	 * cancel button bitmap
	 */
	protected Bitmap canselBitmap;

	/**
	 * up button bitmap
	 */
	protected Bitmap upBitmap;

	/**
	 * down button bitmap
	 */
	protected Bitmap downBitmap;
	
	/**
	 * rotation button bitmap
	 */
	protected Bitmap rotationBitmap;

	/**
	 * reflection button bitmap
	 */
	protected Bitmap reflectionBitmap;

	/**
	 * scale button bitmap
	 */
	protected Bitmap scaleBitmap;

	/**
	 * active cancel button bitmap
	 */
	protected Bitmap canselBitmapActive;

	/**
	 * active up button bitmap
	 */
	protected Bitmap upBitmapActive;

	/**
	 * active down button bitmap
	 */
	protected Bitmap downBitmapActive;
	
	/**
	 * active rotation button bitmap
	 */
	protected Bitmap rotationBitmapActive;

	/**
	 * active reflection button bitmap
	 */
	protected Bitmap reflectionBitmapActive;

	/**
	 * active scale button bitmap
	 */
	protected Bitmap scaleBitmapActive;
	
	
	/**
	 * main layout id of activity
	 */
	public int mainlayout;
	/**
	 * 
	 * The method initiates initStrings specific string resource of application
	 */
	protected void initStrings() 
	{
		// Must run before onCreateImageCommon inflates mainlayout.
		mainlayout = R.layout.canvasmovementlayout;
	}

	/**
	 * The method deletes bitmaps
	 */
	protected void deleteMetricBitmaps() 
	{
		// Requires init to have run; recycled bitmaps must not be drawn again.
		canselBitmap.recycle();
		upBitmap.recycle();
		downBitmap.recycle();
		rotationBitmap.recycle();
		reflectionBitmap.recycle();
		scaleBitmap.recycle();
		canselBitmapActive.recycle();
		upBitmapActive.recycle();
		downBitmapActive.recycle();
		rotationBitmapActive.recycle();
		reflectionBitmapActive.recycle();
		scaleBitmapActive.recycle();
	}

	/**
	 * The method loads icon bitmaps and creates the drawing matrix
	 */
	protected void init() 
	{
		canselBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_delete);
		upBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_up);
		downBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_down);
		rotationBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_rotation);
		reflectionBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_reflection);
	    scaleBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_incr);

		canselBitmapActive = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_delete_active);
		upBitmapActive = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_up_active);
		downBitmapActive = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_down_active);
		rotationBitmapActive = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_rotation_active);
		reflectionBitmapActive = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_reflection_active);
		scaleBitmapActive = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.icon_incr_active);

		   // This one matrix is used for drawing every object; both draw paths reset it after use.
		   newMatrix = new Matrix();

	}

	/**
	 * The method reads the display size
	 */
	protected void getDisplayMetric() 
	{
		//get display out sizes
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sizeXofDisplay = displaymetrics.widthPixels;
		sizeYofDisplay = displaymetrics.heightPixels;

	}
	
	/**
	 * radius of control buttons
	 */
	public final float BUTTON_RADIUS = 10;

	/**
	 * offset of passive icon drawing
	 */
	public float passiveIconBitmapTranslation = 22;

	/**
	 * offset of active icon drawing
	 */
	public float activeIconBitmapTranslation = 27;
	
	/**
	 * pressed object draw object alpha
	 */
	public int NOT_ACTIVE_OBJECT_VISIBILITY = 128;
	
	/**
	 * pressed object draw object alpha
	 */
	public int ACTIVE_OBJECT_VISIBILITY = 255;
	
	/**
	 * X size of mobile devices display
	 */
	protected float sizeXofDisplay;
	
	/**
	 * Y size of mobile devices display
	 */
	protected float sizeYofDisplay;
	
	/**
	 *  X coordinate of touch action down
	 */
	protected float corX = 0;
	
	/**
	 *  Y coordinate of touch action down
	 */
	protected float corY = 0;
	
	
	/**
	 *  saved X coordinate
	 */
	protected float corSuperSaveX = 0;
	
	/**
	 *  saved Y coordinate
	 */
	protected float corSuperSaveY = 0;
	
	/**
	 *  X center of object when dragging starts
	 */
	private float corSaveX = 0;
	
	/**
	 *  Y center of object when dragging starts
	 */
	
	private float corSaveY = 0;
	
	/**
	 * The flag indicates that all changest are saved
	 */
	public boolean allChangedAreSaved = true;
	
	/**
	 * The boolean value indicates that some changes are happend
	 */
	protected boolean THERE_IS_SOME_CHANGEST = false;
	
	/**
	 * The boolean value indicates that on canvas there are some objects
	 */
	protected boolean THERE_IS_SOME_OBJECT = false;
	
	/**
	 * The boolean value indicates that there is any identified object
	 */
	public boolean THERE_IS_NO_OBJECT_IDENTIFIED = true;

	/**
	 * The metric visibility parameter
	 */
	protected int METRIC_VISIBILITY;
	
	/**
	 * The STATUS  parameter
	 */
	protected int STATUS;
	
	/**
	 * X coordinate of current touch on the canvas
	 */
	protected float evX;
	
	/**
	 * Y coordinate of current touch on the canvas
	 */
	protected float evY;
	
	/**
	 * X coordinate of last action down
	 */
	protected float downCoordinateX;
	
	/**
	 * Y coordinate of last action down
	 */
	protected float downCoordinateY;
	
	/**
	 * matrix for object drawing
	 */
	protected Matrix newMatrix;
	
	/**
	 * The parameter of old rotation
	 */
	public float oldRotation;
	
	/**
	 * The parameter of old scale
	 */
	protected float oldScaleX;
	
	/**
	 * The parameter of old scale
	 */
	protected float oldScaleY;
	
	/**
	 *  no action mode
	 */
	protected final int NO_ACTION_MOD = 34;
	
	/**
	 *  scale object mod
	 */
	protected final int SCALE_MOD = 35;
	
	/**
	 * translation mod 
	 */
	protected final int TRANSLATION_MOD = 36;
	
	/**
	 *  rotation mod
	 */
	protected final int ROTATION_MOD = 37;
	
	/**
	 * up mod
	 */
	protected final int UP_MOD = 38;
	
	/**
	 * down mod
	 */
	protected final int DOWN_MOD = 39;
	
	/**
	 * delete mod
	 */
	protected final int DELETE_MOD = 40;
	
	/**
	 * reflection mod
	 */
	protected final int REFLECTION_MOD = 41;
	
	/**
	 *  start dragging of selected objects
	 */
	protected final int START_DRAGGING = 42;
	
	/**
	 * stop dragging of selecting objects
	 */
	protected final int STOP_DRAGGING = 43;
	
	/**
	 *   redaction state 
	 */
	protected final int REDACTION_STATE = 45;
	
	/**
	 * find object state
	 */
	protected final int FIND_OBJECT_STATE = 46;
	
	/**
	 * The flag indicates that touched object is identified
	 */
	protected boolean TOUCH_AREA_IS_IDENTIFIED = false;
	
	/**
	 * modificator of action
	 */
	protected int MOD = NO_ACTION_MOD;
	
	
	/**
	 * The STATE  parameter
	 */
	protected int STATE = FIND_OBJECT_STATE;
	
	/**
	 * The list of object of current canvas
	 */
	protected List<SimpleObject> SimpleObjectList;
	
	protected float sampleViewIntervalX = 0;
	
	protected float sampleViewIntervalY = 0;

	protected float oldMainScaleX = 1;
	
	protected float oldMainScaleY = 1;

	protected float oldTranslationX = 0;
	
	protected float oldTranslationY = 0;
	
	protected float currentTranslationX = 0;
	
	protected float currentTranslationY = 0;
	
	/**
	 * temp object
	 */
	protected SimpleObject tempObject;
	
	/**
	 * metric object 
	 */
	protected SimpleObject metricObject;
	
	protected int MAX_CANVAS_NAMBER = 5;
	
	/**
	 * The flag indicates that bitmaps must be regenerated on next touch
	 */
	protected boolean REGENERATION = false;
	
	/**
	 * X coordinate of touch on the screen
	 */
	protected float realCoordinatesX = 0;
	
	/**
	 * Y coordinate of touch on the screen
	 */
	protected float realCoordinatesY = 0;
	
	/**
	 * The constructor
	 */
	public CanvasMovementActivity() 
	{
		super();		
	}	
	
	 /**
	 *  The method init list of effects
	 */
	protected void initListOfEffects() 
	{
		SimpleObjectList = new ArrayList<SimpleObject>();
	    tempObject = new SimpleObject(this);
	    metricObject = new SimpleObject(this);
	    passiveIconBitmapTranslation = tempObject.BUTTON_RADIUS / 2;
	    activeIconBitmapTranslation = tempObject.BUTTON_RADIUS / 2;
	}
	
	
	/** action of simple object
	* 
	* @param listObject - current object
	* @param canvas - canvas for object drawing
	* @param paint - paint
	* @param DRAW_ON_SCREEN - bool condition for indication on draw on screen or draw on result bitmap
	*/
	protected void drawSipleObject(SimpleObject listObject, Canvas canvas, Paint paint, boolean DRAW_ON_SCREEN  )
	{

			// The flip comes first and is shifted back by lenghX, so a mirrored bitmap still
			// covers 0..lenghX before scaling. With lenghX 100, x=10 goes to -10 and then to 90.
			// Post operations compose in call order, so flip, scale, rotate and translate must
			// stay in this sequence.
			if (listObject.REFLECTION_MOD == listObject.DOWN_REFLECTION) 
			{
				newMatrix.postScale(-1, 1);
				newMatrix.postTranslate(listObject.lenghX, 0);
			}
			
			// Object scale is multiplied by the view zoom held in oldMainScaleX/Y, so at zoom 2
			// and object scale 1.5 the bitmap is drawn at 3 times its size.
			newMatrix.postScale(oldMainScaleX * listObject.scaleX, oldMainScaleY
					* listObject.scaleY);
			// The pivot is the centre of the already scaled bitmap. Zoom 2, scaleX 1.5 and lenghX
			// 100 give a pivot x of 150, so rotation leaves the centre where it is.
			newMatrix.postRotate(listObject.rotation, oldMainScaleX
					* listObject.scaleX * listObject.lenghX / 2, oldMainScaleY
					* listObject.scaleY * listObject.lenghY / 2);
			// Placement is the object's left and top borders plus the view translation, both
			// multiplied by the zoom.
			newMatrix.postTranslate(currentTranslationX * oldMainScaleX
					+ oldMainScaleX * listObject.leftBoardX(),
					currentTranslationY * oldMainScaleY + oldMainScaleY
							* listObject.topBoardY());

			if (DRAW_ON_SCREEN) 
			{
				// Alpha changes only while dragging. Otherwise the shared paint keeps whatever
				// alpha the earlier calls of this pass left on it.
				if (STATUS == START_DRAGGING) 
				{
					if (listObject.IS_CURRENT_OBJECT == false) 
					{
						paint.setAlpha(NOT_ACTIVE_OBJECT_VISIBILITY);
					} 
					else 
					{
						paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
					}
				}

				// The highlight disc is drawn before the bitmap, so it lies underneath the current
				// object.
				if (listObject.IS_CURRENT_OBJECT) 
				{
					drawCenterAreaOfCurrentObject(canvas, paint, listObject);
				}
			}

			canvas.drawBitmap(listObject.bitmap, newMatrix, paint);
			// newMatrix is shared by every object and by both draw paths; without this reset each
			// object would inherit the previous object's transform.
			newMatrix.reset();

	}
	
	/**
	 * Simple effect drawing method
	 * @param listObject - simple image effect
	 * @param canvas - draw canvas
	 * @param paint - draw paint
	 */
	protected void drawSipleObjectToFinalBitmap(SimpleObject listObject, Canvas canvas, Paint paint)
	{

			// Same transform as drawSipleObject but without the view zoom, because the final
			// bitmap is in image coordinates. No highlight disc is drawn here.
			if (listObject.REFLECTION_MOD == listObject.DOWN_REFLECTION) 
			{
				newMatrix.postScale(-1, 1);
				newMatrix.postTranslate(listObject.lenghX, 0);
			}

			newMatrix.postScale(listObject.scaleX,
					listObject.scaleY);
			newMatrix.postRotate(listObject.rotation, listObject.scaleX
					* listObject.lenghX / 2, listObject.scaleY
					* listObject.lenghY / 2);
			newMatrix.postTranslate(currentTranslationX + listObject.leftBoardX(),
					currentTranslationY + listObject.topBoardY());

			if (STATUS == START_DRAGGING) 
			{
				if (listObject.IS_CURRENT_OBJECT == false) 
				{
					paint.setAlpha(NOT_ACTIVE_OBJECT_VISIBILITY);
				} 
				else 
				{
					paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				}
			}
			canvas.drawBitmap(listObject.bitmap, newMatrix, paint);
			newMatrix.reset();
	}
	
	/**
	 * The method draws objects to final bitmap
	 * @param canvas - canvas
	 * @param paint - paint
	 */
	protected void drawObjectsToFinalBitmap(Canvas canvas, Paint paint) 
	{
		for (SimpleObject listObject : SimpleObjectList) 
		{
			drawSipleObjectToFinalBitmap(listObject, canvas, paint);
		}
	}

	/**
	 * The method draws main canvas to final bitmap
	 * @param canvas - canvas 
	 */
	protected void drawCanvasToFinalBitmap(Canvas canvas) 
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.STROKE);
		drawObjectsToFinalBitmap(canvas, paint);
	}

	/**
	 * The method finds norm of numbers
	 * @param x - number one
	 * @param y - number two
	 * @return norm of two numbers
	 */
	protected float Norm(float x, float y) 
	{
		// This is the root mean square, not the Euclidean length. Norm(2, 2) is 2 and Norm(3, 4)
		// is about 3.54, so with equal zooms the ring scales by exactly that zoom.
		return (float) Math.sqrt((x * x + y * y) * 1.0f / 2);
	}

	/**
	 * The method finds max of two numbers
	 * @param x - number one
	 * @param y - number two
	 * @return max of two numbers
	 */
	protected float Max(float x, float y) 
	{
		return (float) Math.max(x, y);
	}

	
	/**
	 * The method draws scale Icon
	 * @param bitmap - icon to draw
	 * @param translationOfBitmap - offset of drawing icon
	 * @param canvas - canvas
	 * @param paint - paint
	 * @param listObject - draw object
	 * @param currentTranslationX - translation value of X drawing
	 * @param currentTranslationY - translation value of Y drawing
	 * @param scaleX - scaling value of drawing object
	 * @param scaleY - scaling value of drawing object
	 */
	protected void drawScaleIcon(Bitmap bitmap, float translationOfBitmap, Canvas canvas ,Paint paint
			,SimpleObject listObject, float currentTranslationX, float currentTranslationY, float scaleX, float scaleY) 
	{
		Matrix m = new Matrix();
		// The icon is shifted up and left by translationOfBitmap, so the area centre lands that
		// far inside the icon's top-left corner.
		m.preTranslate(listObject.centerOfScaleAreaX() - translationOfBitmap,
				listObject.centerOfScaleAreaY() - translationOfBitmap);
		canvas.drawBitmap(bitmap, m ,paint);
	}
	
	
	
	/**
	 * The method draws rotation Icon
	 * @param bitmap - icon to draw
	 * @param translationOfBitmap - offset of drawing icon
	 * @param canvas - canvas
	 * @param paint - paint
	 * @param listObject - draw object
	 * @param currentTranslationX - translation value of X drawing
	 * @param currentTranslationY - translation value of Y drawing
	 * @param scaleX - scaling value of drawing object
	 * @param scaleY - scaling value of drawing object
	 */
	protected void drawRotationIcon(Bitmap bitmap, float translationOfBitmap, Canvas canvas ,Paint paint
			,SimpleObject listObject, float currentTranslationX, float currentTranslationY, float scaleX, float scaleY) 
	{
		Matrix m = new Matrix();
		m.preTranslate(listObject.centerOfRotationAreaX() - translationOfBitmap,
				listObject.centerOfRotationAreaY() - translationOfBitmap);
		canvas.drawBitmap(bitmap, m ,paint);
	}

	
	
	/**
	 * The method draws reflection Icon
	 * @param bitmap - icon to draw
	 * @param translationOfBitmap - offset of drawing icon
	 * @param canvas - canvas
	 * @param paint - paint
	 * @param listObject - draw object
	 * @param currentTranslationX - translation value of X drawing
	 * @param currentTranslationY - translation value of Y drawing
	 * @param scaleX - scaling value of drawing object
	 * @param scaleY - scaling value of drawing object
	 */
	protected void drawReflectionIcon(Bitmap bitmap, float translationOfBitmap,
			Canvas canvas ,Paint paint,SimpleObject listObject, float currentTranslationX, float currentTranslationY, float scaleX
			, float scaleY) 
	{
		Matrix m = new Matrix();
		m.preTranslate(
				listObject.centerOfReflectionAreaX() - translationOfBitmap,
				listObject.centerOfReflectionAreaY() - translationOfBitmap);
		canvas.drawBitmap(bitmap, m ,paint);
	}

	/**
	 * The method draws cancel Icon
	 * @param bitmap - icon to draw
	 * @param translationOfBitmap - offset of drawing icon
	 * @param canvas - canvas
	 * @param paint - paint
	 * @param listObject - draw object
	 * @param currentTranslationX - translation value of X drawing
	 * @param currentTranslationY - translation value of Y drawing
	 * @param scaleX - scaling value of drawing object
	 * @param scaleY - scaling value of drawing object
	 */
	protected void drawCanselIcon(Bitmap bitmap, float translationOfBitmap,
			Canvas canvas ,Paint paint ,SimpleObject listObject, float currentTranslationX, float currentTranslationY, float scaleX, float scaleY) 
	{
		Matrix m = new Matrix();
		m.preTranslate(listObject.centerOfCanselAreaX() - translationOfBitmap,
				listObject.centerOfCanselAreaY() - translationOfBitmap);
		canvas.drawBitmap(bitmap, m ,paint);
	}

	/**
	 * The method draws up Icon
	 * @param bitmap - icon to draw
	 * @param translationOfBitmap - offset of drawing icon
	 * @param canvas - canvas
	 * @param paint - paint
	 * @param listObject - draw object
	 * @param currentTranslationX - translation value of X drawing
	 * @param currentTranslationY - translation value of Y drawing
	 * @param scaleX - scaling value of drawing object
	 * @param scaleY - scaling value of drawing object
	 */
	protected void drawUpIcon(Bitmap bitmap, float translationOfBitmap,
			Canvas canvas ,Paint paint ,SimpleObject listObject, float currentTranslationX, float currentTranslationY, float scaleX, float scaleY) 
	{
			Matrix m = new Matrix();
			m.preTranslate(listObject.centerOfUpAreaX() - translationOfBitmap,
					listObject.centerOfUpAreaY() - translationOfBitmap);
			canvas.drawBitmap(bitmap, m ,paint);
	}

	
	/**
	 * The method draws down Icon
	 * @param bitmap - icon to draw
	 * @param translationOfBitmap - offset of drawing icon
	 * @param canvas - canvas
	 * @param paint - paint
	 * @param listObject - draw object
	 * @param currentTranslationX - translation value of X drawing
	 * @param currentTranslationY - translation value of Y drawing
	 * @param scaleX - scaling value of drawing object
	 * @param scaleY - scaling value of drawing object
	 */
	protected void drawDownIcon(Bitmap bitmap, float translationOfBitmap,
			Canvas canvas ,Paint paint ,SimpleObject listObject, float currentTranslationX, float currentTranslationY, float scaleX, float scaleY) 
	{
			Matrix m = new Matrix();
			m.preTranslate(listObject.centerOfDownAreaX()
					- translationOfBitmap, listObject.centerOfDownAreaY()
					- translationOfBitmap);
			canvas.drawBitmap(bitmap, m ,paint);
	}
	
	
	/**
	 * The method draws Metrics
	 * @param canvas - canvas
	 * @param paint - paint
	 * @param listObject - object to draw metrics
	 */
	protected void drawMetrics(Canvas canvas, Paint paint, 
    		SimpleObject listObject) 
    {
		if (THERE_IS_NO_OBJECT_IDENTIFIED == false) 
		{
			// Ring radius is the object radius plus a button diagonal, sqrt(2) * BUTTON_RADIUS,
			// both scaled. At zoom 1 and radius 50 it is about 64.1.
			canvas.drawCircle(currentTranslationX + oldMainScaleX
					* listObject.centerX, currentTranslationY
					+ oldMainScaleY * listObject.centerY,
					Norm(oldMainScaleX, oldMainScaleY)
							* listObject.radiusOfCurrentObject()
							+ Norm(oldMainScaleX, oldMainScaleY)
							* (float) Math.sqrt(2) * BUTTON_RADIUS, 
							paint);

			paint.setAlpha(NOT_ACTIVE_OBJECT_VISIBILITY);

			// METRIC_VISIBILITY is kept in a field because drawIcons puts the paint back to it
			// after drawing an active icon. Icons are dimmed to 128 while any action is in
			// progress.
			if (MOD == NO_ACTION_MOD) 
			{
				METRIC_VISIBILITY = ACTIVE_OBJECT_VISIBILITY;
			} 
			else 
			{
				METRIC_VISIBILITY = NOT_ACTIVE_OBJECT_VISIBILITY;
			}
			
			paint.setAlpha(METRIC_VISIBILITY);
		}
    }
	
	/**
	 * The method draws metric
	 * @param canvas - canvas to draw metric
	 * @param scale - zoom of the view
	 */
	@Override
	protected void drawMetric(Canvas canvas, float scale)
	{
		// Icons are placed from metricObject, not from an object in the list.
		drawIcons(canvas, PaintHelper.getOrdinaryPaint(), metricObject);
	}
	
	/**
     * Icond drawing 
     * The method draws object icons for object 
     * @param canvas - image canvas
     * @param paint - image pain
     * @param listObject - object to draw icons for
     */
    protected void drawIcons(Canvas canvas, Paint paint, 
    		SimpleObject listObject) 
    {
    	
    	// Nothing is drawn until an object has been identified. The icon of the current MOD is
    	// drawn at full alpha, and the paint is then returned to METRIC_VISIBILITY.
    	if (THERE_IS_NO_OBJECT_IDENTIFIED == false) 
		{
    		float translationX = 50; 
    		float translationY = 50; 
    		float scaleX = 1;
    		float scaleY = 1;
	    	//draw scale icon
			if (MOD == SCALE_MOD) 
			{
				paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				drawScaleIcon(scaleBitmapActive,
						activeIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
				paint.setAlpha(METRIC_VISIBILITY);
			} 
			else 
			{
				drawScaleIcon(scaleBitmap,
						passiveIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
			}
	
			//draw rotation icon
			if (MOD == ROTATION_MOD) 
			{
				paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				drawRotationIcon(rotationBitmapActive,
						activeIconBitmapTranslation, canvas, paint, listObject,translationX, translationY, scaleX, scaleY);
				paint.setAlpha(METRIC_VISIBILITY);
			} 
			else 
			{
				drawRotationIcon(rotationBitmap,
						passiveIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
			}
	
			//draw reflection icon
			if (MOD == REFLECTION_MOD) 
			{
				paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				drawReflectionIcon(reflectionBitmapActive,
						activeIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
				paint.setAlpha(METRIC_VISIBILITY);
			} 
			else 
			{
				drawReflectionIcon(reflectionBitmap,
						passiveIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
			}
	
			//draw cansel Icon
			if (MOD == DELETE_MOD) 
			{
				paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				drawCanselIcon(canselBitmapActive,
						activeIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
				paint.setAlpha(METRIC_VISIBILITY);
			} 
			else 
			{
				drawCanselIcon(canselBitmap,
						passiveIconBitmapTranslation, canvas, paint, listObject, translationX,  translationY, scaleX, scaleY);
			}
	
			//draw up icon
			if (MOD == UP_MOD) 
			{
				paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				drawUpIcon(upBitmapActive,
						activeIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
				paint.setAlpha(METRIC_VISIBILITY);
			} 
			else 
			{
				drawUpIcon(upBitmap, passiveIconBitmapTranslation,
						canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
			}
	
			//draw down icon
			if (MOD == DOWN_MOD) 
			{
				paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				drawDownIcon(downBitmapActive,
						activeIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
				paint.setAlpha(METRIC_VISIBILITY);
			} 
			else 
			{
				drawDownIcon(downBitmap,
						passiveIconBitmapTranslation, canvas, paint, listObject, translationX, translationY, scaleX, scaleY);
			}
	    
			//redraw view
		    sampleView.invalidate();
    	}
    }
	
	/**
	 * The method draws a filled circle around the current object
	 * @param canvas - connvas variable
	 * @param paint - main paint of canvas
	 * @param listObject - draw object
	 */
    protected void drawCenterAreaOfCurrentObject(Canvas canvas, Paint paint,
    		SimpleObject listObject) 
    {
		// Filled translucent disc behind the current object. It uses Max of the two zooms, so it
		// is never smaller than the outline ring from drawMetrics, which uses Norm.
		paint.setAlpha(NOT_ACTIVE_OBJECT_VISIBILITY);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(currentTranslationX + oldMainScaleX
				* listObject.centerX, currentTranslationY + oldMainScaleY
				* listObject.centerY, Max(oldMainScaleX, oldMainScaleY)
				* listObject.radiusOfCurrentObject() + Max(oldMainScaleX, oldMainScaleY)
				* (float) Math.sqrt(2) * BUTTON_RADIUS, paint);
		// Alpha and STROKE style are restored because the same paint goes on to draw the object
		// bitmap and the metric ring.
		paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
		paint.setStyle(Paint.Style.STROKE);
    }
    
	/**
	 * On main canvas draw implementation
	 * @param canvas
	 *            - const canvas
	 * @param zoom
	 *            - const scale factor
	 */
	@Override
	protected void drawCanvas(Canvas canvas, float zoom)
	{
			Paint paint = new Paint();

			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(Color.GRAY);
			paint.setStyle(Paint.Style.STROKE);

			// Layer order is background first, then objects, then the metric ring on top.
			drawMainBitmapWithMetric(canvas, paint);

			drawObjects(canvas, paint);
			findCurrentObjectAndDrawMetric(canvas, paint);
	}

	/**
	 * The method draws main empty bitmap
	 * @param canvas - graphics 2D canvas
	 * @param paint - current paint
	 */
	protected void drawMainBitmapWithMetric(Canvas canvas, Paint paint) {
	}
	
	/**
	 * The method finds current object and draw metric
	 * @param canvas - canvas variable
	 * @param paint - main paint of canvas
	 */
	protected void findCurrentObjectAndDrawMetric(Canvas canvas, Paint paint)
	{
		for (SimpleObject listObject : SimpleObjectList) 
		{
			if (listObject.IS_CURRENT_OBJECT) 
			{
				drawMetrics(canvas, paint, listObject);
			}
		}
	}
	
	/**
	 * The method draw objects
	 * @param canvas - canvas variable
	 * @param paint - main paint of canvas
	 */
	protected void drawObjects(Canvas canvas, Paint paint) 
	{
		for (SimpleObject listObject : SimpleObjectList) 
		{
			drawSipleObject(listObject, canvas, paint, true);
		}
	}
	
	/**
	 * The method deselects all objects
	 */
	protected void disableAllObjects() 
	{
		for (SimpleObject listObject : SimpleObjectList) 
		{
			listObject.IS_CURRENT_OBJECT = false;
		}
	}
	
	/**
	 * The method moves the object marked as UP one position up
	 */
	protected void upCurrentSimpleObject() 
	{
		int i = -1;
		int deleteItemIndex = 0;
		ListIterator<SimpleObject> e = SimpleObjectList.listIterator();
		while (e.hasNext()) 
		{
			i++;
			SimpleObject listObject = (SimpleObject) e.next();
			if (listObject.UP == true) 
			{
				deleteItemIndex = i;
			}
		}

		// The last element with UP set is chosen, and index 0 is used if none is set. An empty
		// list makes get(0) throw.
		SimpleObjectList.get(deleteItemIndex).UP = false;
		// Later list elements are drawn later and so lie on top, which means the last element
		// cannot move further up. Removing at i shifts the next element into i, so reinserting at
		// i + 1 swaps the two: [A, B, C] with B marked becomes [A, C, B].
		if (deleteItemIndex < SimpleObjectList.size() - 1) 
		{
			SimpleObjectList.add(deleteItemIndex + 1, SimpleObjectList
					.remove(deleteItemIndex));
		}
	}

	/**
	 * The method moves the object marked as DOWN one position down
	 */
	protected void downCurrentSimpleObject() 
	{
		int i = -1;
		int deleteItemIndex = 0;
		ListIterator<SimpleObject> e = SimpleObjectList.listIterator();
		while (e.hasNext()) 
		{
			i++;
			SimpleObject listObject = (SimpleObject) e.next();
			if (listObject.DOWN == true) 
			{
				deleteItemIndex = i;
			}
		}

		SimpleObjectList.get(deleteItemIndex).DOWN = false;
		// The first element is already the bottom one. For [A, B, C] with B marked, removing B
		// gives [A, C] and inserting at 0 gives [B, A, C].
		if (deleteItemIndex > 0) 
		{
			SimpleObjectList.add(deleteItemIndex - 1, SimpleObjectList
					.remove(deleteItemIndex));
		}
	}
	
	/**
	 * The method deletes the object marked as DELETE from list object
	 */
	protected void deleteCurrentSimpleObject() 
	{

		// The highest index with DELETE set is removed, and index 0 is removed if none is set.
		int i = -1;
		int deleteItemIndex = 0;

		ListIterator<SimpleObject> e = SimpleObjectList.listIterator();

		while (e.hasNext()) 
		{
			i++;
			SimpleObject listObject = (SimpleObject) e.next();
			if (listObject.DELETE == true) 
			{
				deleteItemIndex = i;
			}
		}
		
		// The bitmap is recycled before the object leaves the list, so it must not be drawn after
		// this point.
		if (SimpleObjectList.get(deleteItemIndex).bitmap != null) 
		{
			SimpleObjectList.get(deleteItemIndex).bitmap.recycle();
		}
		// A failure to delete the preview is only logged; the object is removed from the list in
		// any case.
		try {
    		//deleting preview
			getContentResolver().delete(SimpleObjectList.get(deleteItemIndex).previewUri, null, null);
		} catch (Exception e2) {
			Log.e(TAG, "Error deleting preview: " + e2);
		}
		
		SimpleObjectList.remove(deleteItemIndex);
		
		progressBarDisable();
		
		// Selection goes back to the find state because the current object no longer exists.
		TOUCH_AREA_IS_IDENTIFIED = false;
		STATE = FIND_OBJECT_STATE;
		THERE_IS_NO_OBJECT_IDENTIFIED = true;
		setListButtonVissibility();
		sampleView.invalidate();
	}
	
	/**
	 * The method shows some dialog for chose object from list object
	 */
	protected void showdialog()
	{
	}

	/**
	 * The method shows All Object In List 
	 */
	protected void showAllObjectInList()
	{	
		for (SimpleObject listObject : SimpleObjectList) 
		{
			listObject.IS_IN_CURRENT_AREA = true;
		}
			
		// Every object is offered, and the chooser is shown only when there is more than one.
		if (SimpleObjectList.size() > 1) 
		{
			showdialog();
		}
	}
	
	/**
	 * The method process action down
	 */
	protected void actionDown() 
	{
		
		if (STATE == FIND_OBJECT_STATE) 
		{
			
			if (TOUCH_AREA_IS_IDENTIFIED == false) 
			{
				// Objects are tested from the end of the list, topmost first. Every object under
				// the touch is flagged, not only the first, because TOUCH_AREA_IS_IDENTIFIED stays
				// false for the whole loop.
				ListIterator<SimpleObject> e = SimpleObjectList.listIterator(SimpleObjectList.size());
				while (e.hasPrevious()) 
				{
					SimpleObject listObject = (SimpleObject) e.previous();
					identificationOfTouchArea(listObject);
				}
				int count = 0;
				for (SimpleObject listObject : SimpleObjectList) 
				{
					if (listObject.IS_IN_CURRENT_AREA) 
					{
						count++;
					}
				}
				// Exactly one hit selects that object and enters REDACTION_STATE in translation
				// mode. Several hits go to showdialog so one can be picked, and no hit leaves the
				// state unchanged.
				if (count == 1) 
				{
					for (SimpleObject listObject : SimpleObjectList) 
					{
						if (listObject.IS_IN_CURRENT_AREA) 
						{
							listObject.IS_CURRENT_OBJECT = true;
							MOD = TRANSLATION_MOD;
							tempObject.copyMetrics(listObject);
							STATE = REDACTION_STATE;
							progressBarAnable();							
							THERE_IS_NO_OBJECT_IDENTIFIED = false;
							TOUCH_AREA_IS_IDENTIFIED = true;
							STATUS = STOP_DRAGGING;
						}
					}
				}
				if (count > 1) 
				{
					showdialog();
				}
				
			}

			// With no object selected, the touch starts a drag with no current object, and its
			// position is recorded in corX and corY.
			if (TOUCH_AREA_IS_IDENTIFIED == false) 
			{
				THERE_IS_NO_OBJECT_IDENTIFIED = true;
				STATUS = START_DRAGGING;
				corX = evX;
				corY = evY;

			} 
			else 
			{
				THERE_IS_NO_OBJECT_IDENTIFIED = false;
				setAdaptorFont();
			}
			// Cleared so that the next ACTION_DOWN in FIND_OBJECT_STATE runs the hit test again.
			TOUCH_AREA_IS_IDENTIFIED = false;
		} else 
		{
			// Icon areas are tested in raw screen pixels with scale 1 (COMPLEX_UNIT_PX returns the
			// value unchanged). The object body is tested in view coordinates instead.
			Resources r = getResources();
			//screen coordinates in pixels
			float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realCoordinatesX, r.getDisplayMetrics());
			float fpy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realCoordinatesY, r.getDisplayMetrics());
			
			
			for (SimpleObject listObject : SimpleObjectList) 
			{
				if (listObject.IS_CURRENT_OBJECT) 
				{
					// Icons must be tested before identificationOfTouchObjectArea, which starts a
					// translation only when no icon has already set START_DRAGGING.
					identificationOfIconArea(listObject, fpx, fpy, 1);
					identificationOfTouchObjectArea(listObject, evX, evY);
				}
			}
		}
	}
	
	/**
	 * The method set adopter for redaction area
	 */
	protected void setAdaptorFont() 
	{
	}
	
	/**
	 * The method identifies touch area
	 * @param listObject - put objects
	 */
	
	protected void identificationOfTouchArea(SimpleObject listObject) 
	{
		// Both flags are cleared on every object before testing, so an earlier selection never
		// survives a new hit test.
		listObject.IS_CURRENT_OBJECT = false;
		listObject.IS_IN_CURRENT_AREA = false;

		if (TOUCH_AREA_IS_IDENTIFIED == false) 
		{
			// The touch is divided by the view zoom so it is compared in object coordinates: at
			// zoom 2, a touch at 200 tests point 100.
			if (listObject.isCurrentObjectArea(evX / oldMainScaleX, evY / oldMainScaleY)) 
			{
				corX = evX;
				corY = evY;
				corSaveX = listObject.centerX;
				corSaveY = listObject.centerY;
				listObject.IS_IN_CURRENT_AREA = true;
			}
		}
	}
	
	/**
	 * The method analyz action in case Scale area
	 * @param listObject - put objects
	 */
	protected void actionInCaseScaleArea(SimpleObject listObject)
	{
		STATUS = START_DRAGGING;
		MOD = SCALE_MOD;
		// The scale at the press is kept so that putScale works relative to it.
		oldScaleX = listObject.scaleX;
		oldScaleY = listObject.scaleY;
	}
	
	/**
	 * The method identifies touch area
	 * @param listObject - put objects
	 * @param evX - X coordinate of touch
	 * @param evY - Y coordinate of touch
	 */
	protected void identificationOfTouchObjectArea(SimpleObject listObject, float evX, float evY) 
	{

		sampleView.getScaleFactor();

		// A drag already started, for example by an icon, keeps its MOD; only otherwise does a
		// translation start from this touch. After this block STATUS is always START_DRAGGING.
		if (STATUS != START_DRAGGING) 
		{
			STATUS = START_DRAGGING;
			MOD = TRANSLATION_MOD;
			corX = evX;
			corY = evY;
			corSaveX = listObject.centerX;
			corSaveY = listObject.centerY;
		}

		if (STATUS == START_DRAGGING) 
		{
			listObject.IS_CURRENT_OBJECT = true;
			STATE = REDACTION_STATE;
		}
	}
	
	
	/**
	 * The method identifies which icon of the object is touched
	 * @param listObject - put objects
	 * @param evX - X coordinate of touch
	 * @param evY - Y coordinate of touch
	 * @param scale - scale of bitmap
	 */
	protected void identificationOfIconArea(SimpleObject listObject, float evX, float evY, float scale) 
	{
		
		float scaleFactor = scale;

		// The checks are independent, so if icon areas overlap the later check decides MOD.
		if (listObject.isScaleArea(evX, evY, scaleFactor)) 
		{
			actionInCaseScaleArea(listObject);
		}

		if (listObject.isRotationArea(evX, evY, scaleFactor)) 
		{
			STATUS = START_DRAGGING;
			MOD = ROTATION_MOD;
			oldRotation = listObject.rotation;
		}

		if (listObject.isReflectionArea(evX, evY, scaleFactor)) 
		{
			STATUS = START_DRAGGING;
			MOD = REFLECTION_MOD;

			// Reflection toggles on the press itself. Up, down and delete are only marked here and
			// are acted on in actionUp.
			if (listObject.REFLECTION_MOD == listObject.DOWN_REFLECTION) 
			{
				listObject.REFLECTION_MOD = listObject.UP_REFLECTION;
			} 
			else 
			{
				listObject.REFLECTION_MOD = listObject.DOWN_REFLECTION;
			}
		}

		if (listObject.isUpArea(evX, evY, scaleFactor)) 
		{
			STATUS = START_DRAGGING;
			listObject.UP = true;
			MOD = UP_MOD;
		}

		if (listObject.isDownArea(evX, evY, scaleFactor)) 
		{
			STATUS = START_DRAGGING;
			listObject.DOWN = true;
			MOD = DOWN_MOD;
		}

		if (listObject.isCanselArea(evX, evY, scaleFactor)) 
		{
			STATUS = START_DRAGGING;
			listObject.DELETE = true;
			MOD = DELETE_MOD;
		}
	}

	/**
	 * The method implements anable progress bar activity
	 * it steal need to be overridden in children
	 */
	protected void progressBarAnable()
	{
	}
	
	/**
	 * The method implements disable progress bar activity
	 * it steal need to be overridden in children
	 */
	protected void progressBarDisable()
	{
	}
	
	/*********************************************************************************/
	/*                                 TOUCH ACTIONS                                 */
	/*********************************************************************************/

	/**
	 * The method process touch action
	 * @param ev
	 * @return always false
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		super.onTouchEvent(ev);

		int pointerCount = ev.getPointerCount();

		for (int p = 0; p < pointerCount; p++) 
		{
			realCoordinatesX = ev.getX(0); 
			realCoordinatesY = ev.getY(0); 	

			evX = sampleView.getActualCoordinateX(ev.getX(0));
			evY = sampleView.getActualCoordinateY(ev.getY(0));
			
			// Regeneration runs before the action handlers so that they see the new bitmaps.
			if (REGENERATION == true) 
			{
				operationsWithBitmaps();
				REGENERATION = false;
			}

			// getAction() is compared unmasked, so secondary pointer down and up events match none
			// of these branches.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) 
			{
				    downCoordinateX = evX;
				    downCoordinateY = evY;
					actionDown();
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) 
			{
				actionUp();
			}
			if (ev.getAction() == MotionEvent.ACTION_MOVE) 
			{
				actionMove();
			}
		}
		sampleView.invalidate();
		// Returns false whatever was handled, after super.onTouchEvent has run.
		return false;
	}

	/**
	 *  operations With Bitmaps
	 */
	protected void operationsWithBitmaps() 
	{
	}
    /**
	 * The method process action up
	 */
	protected void actionUp() 
	{		
		Resources r = getResources();
		//screen coordinates in pixels
		float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realCoordinatesX, r.getDisplayMetrics());
		float fpy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, realCoordinatesY, r.getDisplayMetrics());
		
		// Delete, up and down are committed only if the finger is released inside the same icon it
		// pressed; otherwise the mark is cleared. These modes are set only while testing the
		// current object's icons, so a current object is expected here.
		if (STATUS == START_DRAGGING && MOD == DELETE_MOD) 
		{
			if (getCurrentSimpleObject().isCanselArea(fpx, fpy, 1)) 
			{
				// Deletion happens later, from the dialog's Yes button, after this method has
				// returned.
				showPopUpDialogToDeleteObject();
			}
			else
			{
				getCurrentSimpleObject().DELETE = false;
			}
			sampleView.invalidate();
		}

		if (STATUS == START_DRAGGING && MOD == UP_MOD) 
		{
			if (getCurrentSimpleObject().isUpArea(fpx, fpy, 1)) 
			{
				upCurrentSimpleObject();
			}
			else
			{
				getCurrentSimpleObject().UP = false;
			}
			sampleView.invalidate();
		}

		if (STATUS == START_DRAGGING && MOD == DOWN_MOD) 
		{
			if (getCurrentSimpleObject().isDownArea(fpx, fpy, 1)) 
			{
				downCurrentSimpleObject();
			}
			else
			{
				getCurrentSimpleObject().DOWN = false;
			}
			sampleView.invalidate();
		}

		if (STATUS == START_DRAGGING) 
		{
			STATUS = STOP_DRAGGING;
		}
		// MOD always returns to NO_ACTION_MOD on release, which also brings the metric alpha back
		// to 255 on the next drawMetrics.
		MOD = NO_ACTION_MOD;
	}
	
	/**
	 * The method shows great dialog for delete object
	 */
	protected void showPopUpDialogToDeleteObject() 
	{

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.deleteObjectTitle);
		helpBuilder.setMessage(R.string.deleteObjectMessage);
		helpBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				deleteCurrentSimpleObject();
			}
		});

		helpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) 
			{
				// Do nothing.
			}
		});
		// Remember, create doesn't show the dialog
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) 
			{
				// answered, cancelled or deleted: no object stays marked for deletion
				for (SimpleObject listObject : SimpleObjectList) 
				{
					listObject.DELETE = false;
				}
			}
		});
		helpDialog.show();
	}

	/**
	 * Object movenet
	 */
	protected void objectMovement(SimpleObject listObject) 
	{
		if (listObject.IS_CURRENT_OBJECT) 
		{
			if (STATUS == START_DRAGGING && MOD == TRANSLATION_MOD) 
			{
				// The finger offset is divided by the zoom, so at zoom 2 a 40 px drag moves the
				// centre 20 units. corSaveX/Y hold the centre from the press, so offsets do not
				// add up across move events.
				listObject.centerX = corSaveX + (evX - corX) / oldMainScaleX;
				listObject.centerY = corSaveY + (evY - corY) / oldMainScaleY;
				sampleView.invalidate();
			}
	
			if (STATUS == START_DRAGGING && MOD == SCALE_MOD) 
			{
				listObject.putScale(evX, oldScaleX, evY, oldScaleY);
				sampleView.invalidate();
			}
	
			if (STATUS == START_DRAGGING && MOD == ROTATION_MOD) 
			{
				// Rotation is measured from the ACTION_DOWN point recorded in onTouchEvent and
				// from the rotation saved at the press.
				listObject.putRotation(evX, evY, oldRotation, downCoordinateX, downCoordinateY);
				sampleView.invalidate();
			}
		}
	}
	
	/**
	 * The method process action move
	 */
	protected void actionMove() 
	{
		for (SimpleObject listObject : SimpleObjectList) 
		{	
			objectMovement(listObject);
		}
	}

	/**
	 * Chose the last object in list of object
	 */
	protected void choseTheLastObject() 
	{
		// Throws IndexOutOfBoundsException on an empty list, as do the two methods below.
		SimpleObjectList.get(SimpleObjectList.size() - 1).IS_CURRENT_OBJECT = true;
	}
    
	/**
	 * Chose the last object to delete
	 */
	protected void choseTheLastObjectToDelete() 
	{
		SimpleObjectList.get(SimpleObjectList.size() - 1).DELETE = true;
	}
	
	/**
	 * Delete last object
	 */
	protected void deleteLastObject() 
	{
		// Marking the last element guarantees that deleteCurrentSimpleObject picks it, since that
		// search keeps the highest marked index.
		SimpleObjectList.get(SimpleObjectList.size() - 1).DELETE = true;
		deleteCurrentSimpleObject();
	}

	/**
	 * Draw main picture
	 */
	protected void uniteAllCanvas() 
	{
		Canvas canvas = new Canvas(mainBitmap);
		drawCanvasToFinalBitmap(canvas);
		// Removing the list from itself empties it; the objects now exist only as pixels of
		// mainBitmap.
		SimpleObjectList.removeAll(SimpleObjectList);
	}

	/**
	 * The method creates the default drawing paint
	 * @return paint
	 */
	protected Paint initPaint() 
	{
		Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setDither(true);
	    paint.setColor(Color.GRAY);
	    paint.setStyle(Paint.Style.STROKE);
	    return paint;
	}
	
	/**
	 * Draw  picture after first canvas
	 */
	protected void uniteMainAndFirstCanvas() 
	{
		Paint paint = initPaint();
		Canvas canvas = new Canvas(mainBitmap);
		// This uses the screen path with DRAW_ON_SCREEN false, so the view zoom and translation
		// still apply but no highlight is drawn. The object is then recycled and removed. An empty
		// list throws.
		drawSipleObject(SimpleObjectList.get(0), canvas, paint, false);
		if (SimpleObjectList.get(0).bitmap != null) 
		{
			SimpleObjectList.get(0).bitmap.recycle();
		}
		SimpleObjectList.remove(0);
	}
	
	@Override
	public void onLowMemoryImageCommon() {
		// Guarded because deleteLastObject throws on an empty list.
		if (SimpleObjectList.isEmpty()) {
			return;
		}
		deleteLastObject();
	}
	
	/**
	 *  The method gets current simple object
	 */
	protected SimpleObject getCurrentSimpleObject()
	{
		// Returns the first current object, or null when none is selected.
		SimpleObject listObject = null;
		for (SimpleObject simpleObject : SimpleObjectList) 
		{
			if (simpleObject.IS_CURRENT_OBJECT == true) 
			{		
				listObject = simpleObject;
				break;
			}
		}
		return listObject;
	}
	
    /**
     * The method sets list buttons vissibility
     */
	protected void setListButtonVissibility() 
	{

	}

	protected void onDestroyViewCash() 
	{
	}

	/* (non-Javadoc)
	 * @see com.lanleria.android.imagecommon.activity.ImageCommonActivity#onDestroyBitmaps()
	 */
	@Override
	protected void onDestroyBitmaps() {
		// mainBitmap may be null here, while the icon bitmaps are expected to be loaded.
		if (mainBitmap != null)
			mainBitmap.recycle();
		deleteMetricBitmaps();
		
	}

	/* (non-Javadoc)
	 * @see com.lanleria.android.imagecommon.activity.ImageCommonActivity#onCreateImageCommon(android.os.Bundle)
	 */
	@Override
	public void onCreateImageCommon(Bundle savedInstanceState) {
			// Order matters here. The list and helper objects come first, getDisplayMetric must
			// precede createBitmap, and initStrings must set mainlayout before inflation.
			// initButtonsMetric then overwrites the icon offsets set in initListOfEffects.
			initListOfEffects();
			getDisplayMetric();
			initStrings();
			init();
			initButtonsMetric();
		
			controlInflater = LayoutInflater.from(getBaseContext());
			ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout, null);

			setContentView(mainLayout);

			RelativeLayout.LayoutParams layoutParam = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
			
			// Zero display sizes would make createBitmap throw.
			sampleViewBitmap = Bitmap.createBitmap((int)sizeXofDisplay, (int)sizeYofDisplay, Bitmap.Config.ARGB_8888);
			sampleView = new SampleView(this);
			sampleView.setImageBitmap(sampleViewBitmap);
			
		
			sampleView.setLayoutParams(layoutParam);	

			// Index 0 puts the view behind the layout's other children.
			mainLayout.addView(sampleView, 0, layoutParam);
	}

	/**
	 * find bitmap prescale 
	 * @param bitmap - bitmap
	 * @return prescale value
	 */
	protected float findBitmapPreScale(Bitmap bitmap) {
		
		float sizeXofbitmap  = bitmap.getWidth();
		float sizeYofbitmap = bitmap.getHeight();
		
		// The smaller ratio fits the whole bitmap on the display while keeping its aspect: a
		// 2160x1920 bitmap on a 1080x1920 display gives 0.5.
		return sizeXofDisplay / sizeXofbitmap < sizeYofDisplay / sizeYofbitmap 
			        ? sizeXofDisplay / sizeXofbitmap : sizeYofDisplay / sizeYofbitmap;
	}
	/*
	 * The method init initListButton button param
	 */
	protected void initButtonsMetric() {
		// These values replace the BUTTON_RADIUS / 2 offsets from initListOfEffects, because
		// onCreateImageCommon calls this method later.
		passiveIconBitmapTranslation = 22;

	    activeIconBitmapTranslation = 27;

	}

}
