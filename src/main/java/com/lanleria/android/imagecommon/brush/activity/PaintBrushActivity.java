/*
 * Loads the image named by the launching intent, scales it to fit the display and lets the user
 * paint strokes over it with a selectable paint mode, shader, color and brush settings. Each touch
 * sequence builds a path in screen coordinates. On finger lift the path is mapped back into bitmap
 * pixels and drawn onto a transparent stroke layer that sits above a copy of the source image.
 * Setup must run in the order used by onCreateImageCommon, because later steps read the display
 * size, scale and bitmaps set by earlier ones. Saving merges the stroke layer into the image copy,
 * attaches the result to the activity result and finishes.
 */
package com.lanleria.android.imagecommon.brush.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.adapter.ImageListAdapterPaintMode;
import com.lanleria.android.imagecommon.adapter.ImageListAdapterShader;
import com.lanleria.android.imagecommon.brush.paintmod.BlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EmbossMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseMod;
import com.lanleria.android.imagecommon.brush.paintmod.NormalMod;
import com.lanleria.android.imagecommon.brush.paintmod.PaintModeObject;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopMod;
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject;
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject_NoShaderMode;
import com.lanleria.android.imagecommon.graphics.dialog.BrushSettingsDialog;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Acts as its own color picker listener, so the picker dialog reports the chosen color straight to
 * onColorChanged.
 */
public class PaintBrushActivity extends ImageCommonActivity implements
		ColorPickerDialog.OnColorChangedListener {

	// minimal finger movement before the path is extended
	protected static final float TOUCH_TOLERANCE = 4.0f;

	/**
	 * Resource ids for the step title and description, filled in by initStrings and shown through
	 * NavigatorPanelHelper.
	 */
	public int stepAdd;
	public int stepAddDescription;
	/**
	 * Layout resource inflated by initScreenView; subclasses can point it elsewhere by overriding
	 * initStrings.
	 */
	protected int mainlayout;
	protected int historicalBrushShowHelp_Title;
	protected int historicalBrushShowHelp_Text;

	// Progress Dialog
	ProgressDialog progressDialog;

	/**
	 * Left and top offsets that center the scaled image on the display, computed in
	 * initfirstBitmap and handed to SampleView.
	 */
	protected float sampleViewIntervalX = 0f;
	protected float sampleViewIntervalY = 0f;
	/**
	 * Display size in pixels, read by getDisplayMetric; it must be set before findBitmapPreScale
	 * divides by the bitmap size.
	 */
	protected float sizeXofDisplay;
	protected float sizeYofDisplay;

	// Main bitmap objects 
	protected Bitmap firstBitmap;
	protected Bitmap bitmap;

	/**
	 * Source image location, kept so the saved result can be attached alongside it.
	 */
	private Uri imageUri;

	// settings objects 
	protected BrushSettingsDialog brushSettingsDialog_ArtBrush;
	/**
	 * Separate settings dialog for the shader; only its size value is read, by setShaderSettings.
	 */
	protected BrushSettingsDialog shaderSettingsDialog_ArtBrush;

	// The important bitmaps 
	protected Bitmap mBitmap;
	protected Canvas mCanvas;
	/**
	 * Transparent layer the size of the source image; committed strokes are drawn here so the base
	 * copy stays untouched until save.
	 */
	protected Bitmap rezultBitmap;
	protected Canvas rezultCanvas;
	protected Paint mBitmapPaint;

	/**
	 * Source dimensions kept after firstBitmap is recycled, because SampleView still needs them.
	 */
	protected int firstBitmapWidth;
	protected int firstBitmapHeight;

	/**
	 * Stroke currently being drawn, in screen coordinates until touch_up transforms it; mX and mY
	 * are the last accepted point.
	 */
	protected Path mPath;
	protected float mX;
	protected float mY;

	/**
	 * Fit-to-screen scale, the same value on both axes, used for both matrices and for scaling
	 * brush sizes on commit.
	 */
	protected float oldMainScaleX = 1.0f;
	protected float oldMainScaleY = 1.0f;

	boolean HISTORY = true;
	boolean HISTORY_CHANGE = false;
	/**
	 * Set by touch_up; back reads it to decide whether to ask before discarding.
	 */
	boolean THERE_IS_SOME_CHANGEST = false;
	boolean SAVED = false;

	// the current paint mode
	protected PaintModeObject currentPaintMode;

	/**
	 * Paint taken from the current mode on each touch start and lift, then passed through the
	 * shader before the stroke is drawn.
	 */
	protected Paint extraPaint;

	// main view if the screen panel
	protected LayoutInflater controlInflater = null;

	protected View changeHistoricalModButton;

	List<PaintModeObject> PaintModeObjectList;
	List<ShaderObject> ShaderObjectList;

	public int downloadDialogTitle;
	public int downloadDialogMessage;

	// matrices for correct drawing on canvas
	protected Matrix screen_matrix = new Matrix();
	protected Matrix bitmap_matrix = new Matrix();

	protected Bitmap paintModeButtonImageBitmap;
	protected Bitmap shaderButtonImageBitmap;

	protected ShaderObject ShaderMode;

	protected String FIRST_COLOR_KEY = "first_color_key";

	// Color objects
	protected int currentFirstColor = Color.BLUE;

	/**
	 * Default brush values; getBrushSettings overwrites them from the brush dialog on every touch
	 * start and lift.
	 */
	protected int settingsBrush_size = 20;
	protected int settingsBrush_frequency = 150;
	protected int settingsBrush_spread = 20;
	protected int settingsBrush_transparency = 255;
	protected int settingsShader_size = 10;
	/**
	 * Passed to the shader dialog as its size maximum.
	 */
	protected int settingsBrush_size_max = 30;

	// Brush StartMethod 
	protected void touch_start(float x, float y) {
		// Starts a fresh path at the touch point, then pushes the current dialog values and color
		// into the paint mode at unscaled size, so the live preview is drawn at screen size.
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;

		getBrushSettings();
		setPaint_BrushSettings();
		setShaderSettings();
		setPaint_BrushColor();

		extraPaint = currentPaintMode.getPaint();
	}

	// Brush move
	protected void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under 4 pixels on both axes are ignored and leave mX/mY unchanged, so tiny jitters
		// build up until one axis reaches the tolerance.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is the control point and the midpoint is the endpoint, which
			// smooths corners. Example: from (10,10) a move to (10,20) adds quadTo(10,10,10,15).
			mPath.quadTo(
					// x0 ,
					mX,
					// y0 ,
					mY,
					// ( x0 + x1 ) / 2 ,
					(mX + x) / 2,
					// ( y0 + y1 ) / 2
					(mY + y) / 2);
			mX = x;
			mY = y;

		}
	}

	// Brush temporaly finish - up
	protected void touch_up() {
		// Unlike touch_start, sizes are divided by the fit scale here, because the path is about
		// to be enlarged into bitmap pixels.
		getBrushSettings();
		setPaint_BrushSettingsScale();
		setShaderSettings();
		setPaint_BrushColor();

		extraPaint = currentPaintMode.getPaint();

		// Extends the curve from its last midpoint to the last accepted point before the path
		// leaves screen space.
		mPath.lineTo(mX, mY);
		// Converts screen coordinates to bitmap pixels. With scale 0.5, a point at (100,40) lands
		// at (200,80) and a 20 px brush is committed as 40 px, matching what the screen showed.
		mPath.transform(bitmap_matrix);
		// commit the path to our offscreen canvas
		extraPaint = currentPaintMode.getPaint();

		ShaderMode.getPaint(this, extraPaint);
		// The shader wraps the mode paint and the stroke is drawn into the stroke layer, not the
		// base copy, so drawCanvas shows it above the image.
		rezultCanvas.drawPath(mPath, ShaderMode.getPaint(this, extraPaint));

		// Clears the path so drawCanvas stops drawing the live preview of this stroke.
		mPath.reset();

		mCanvas.save();
		THERE_IS_SOME_CHANGEST = true;
		SAVED = true;
	}

	/**
	 * Decodes the mode's icon into a field so onDestroyBitmaps can recycle it later.
	 */
	protected void setPaintModeButtonImage() {
		ImageView imageview = (ImageView) findViewById(R.id.PaintModButton);
		paintModeButtonImageBitmap = BitmapFactory.decodeResource(
				getResources(), currentPaintMode.getDrawableId());
		imageview.setImageBitmap(paintModeButtonImageBitmap);
	}

	protected void setShaderButtonImage() {
		ImageView imageview = (ImageView) findViewById(R.id.ShaderButton);
		shaderButtonImageBitmap = BitmapFactory.decodeResource(getResources(),
				ShaderMode.getDrawableId());
		imageview.setImageBitmap(shaderButtonImageBitmap);
	}

	/**
	 * Chooses the smaller of the two display-to-bitmap ratios so the whole image fits. Example:
	 * display 1080x1920 and bitmap 2160x2880 give 0.5 and 0.667, so 0.5 is returned.
	 */
	protected float findBitmapPreScale(Bitmap bitmap) {
		float sizeXofbitmap = bitmap.getWidth();
		float sizeYofbitmap = bitmap.getHeight();

		float sample_x_scale = sizeXofDisplay / sizeXofbitmap;
		float sample_y_scale = sizeYofDisplay / sizeYofbitmap;
		float mainScale;

		mainScale = sample_x_scale < sample_y_scale ? sample_x_scale
				: sample_y_scale;
		return mainScale;
	}



	protected void initStrings() {
		stepAdd = R.string.stepPaintBrush;
		stepAddDescription = R.string.stepPaintBrushDescription;
		mainlayout = R.layout.paintbrushmain;
		historicalBrushShowHelp_Title = R.string.historicalBrushShowHelpTitle;
		historicalBrushShowHelp_Text = R.string.historicalBrushShowHelpText;
	}

	/**
	 * Reads the display size, loads the image and derives the fit scale and centering offsets.
	 * Example: the 0.5 case above gives offsets (1080-1080)/2 = 0 and (1920-1440)/2 = 240.
	 */
	protected void initfirstBitmap() {

		try {
			getDisplayMetric();
			initStrings();

			// create first bitmaps
			try {
				imageUri = getIntent().getData();
				firstBitmap = BitmapParamHelper.getBitmap(this, getIntent()
						.getData());

				firstBitmapWidth = firstBitmap.getWidth();
				firstBitmapHeight = firstBitmap.getHeight();

			} catch (Exception e) {
				e.printStackTrace();
				finish();
				return;
			}

			// in order to fit to scren
			float firstBitmapPreScale = findBitmapPreScale(firstBitmap);

			oldMainScaleX = firstBitmapPreScale;
			oldMainScaleY = firstBitmapPreScale;

			// in order to find central position
			sampleViewIntervalX = (sizeXofDisplay - firstBitmap.getWidth()
					* firstBitmapPreScale) / 2;
			sampleViewIntervalY = (sizeYofDisplay - firstBitmap.getHeight()
					* firstBitmapPreScale) / 2;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void getDisplayMetric() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		sizeXofDisplay = displaymetrics.widthPixels;
		sizeYofDisplay = displaymetrics.heightPixels;
	}

	@Override
	protected void onCreateImageCommon(Bundle savedInstanceState) {
		// Order matters: bitmaps and scale come first, the view needs the offsets, the canvases
		// need firstBitmap, and initMatrix creates the path that touch handling and drawCanvas
		// use.
		initStrings();
		initfirstBitmap();
		if (isFinishing())
			return;
		initPaints();
		initScreenView();
		initCanvasBitmap();
		initMods();
		showControlPanel();
		setCurrentCollorOnColorButton();

		initMatrix();
	}

	/**
	 * Fills the mode list shown by showdialog and starts with a separate NormalMod instance, which
	 * is not the one in the list.
	 */
	protected void initMods() {
		PaintModeObjectList = new ArrayList<PaintModeObject>();
		PaintModeObjectList.add(new BlurMod());
		PaintModeObjectList.add(new NormalMod());
		PaintModeObjectList.add(new EraseMod());
		PaintModeObjectList.add(new EraseBlurMod());
		PaintModeObjectList.add(new EmbossMod());
		PaintModeObjectList.add(new SrcATopMod());
		PaintModeObjectList.add(new SrcATopBlurMod());
		currentPaintMode = new NormalMod();
		setPaintModeButtonImage();

		// Modes settings
		brushSettingsDialog_ArtBrush = new BrushSettingsDialog(this,
				settingsBrush_size, settingsBrush_frequency,
				settingsBrush_spread, settingsBrush_transparency,
				"Brush Properties");
		// The shader dialog is given placeholder values of 1 for frequency, spread and
		// transparency; only its size is used.
		shaderSettingsDialog_ArtBrush = new BrushSettingsDialog(this,
				settingsShader_size, 1, 1, 1, "Shader Properties");
		shaderSettingsDialog_ArtBrush.setSettingsBrush_size_max(settingsBrush_size_max);

		// Shader
		ShaderObjectList = new ArrayList<ShaderObject>();
		ShaderObjectList.add(new ShaderObject_NoShaderMode());
		// The starting shader is its own instance, not the list entry, so choosing from the list
		// recycles it and swaps in the list object.
		ShaderMode = new ShaderObject_NoShaderMode();
	}

	public void changeHistorycalMod(View view) {
		setShaderButtonImage();
	}

	protected void initView() {

	}

	/**
	 * Creates a display-sized backing bitmap for SampleView and inserts the view at index 0,
	 * beneath the control panels.
	 */
	protected void initScreenView() {
		controlInflater = LayoutInflater.from(getBaseContext());

		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout,
				null);
		
		NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd, stepAddDescription);
		
		setContentView(mainLayout);

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

		sampleViewBitmap = Bitmap.createBitmap((int) sizeXofDisplay,
				(int) sizeYofDisplay, Bitmap.Config.ARGB_8888);
		sampleView = new SampleView(this, sampleViewIntervalX,
				sampleViewIntervalY, firstBitmapWidth, firstBitmapHeight);
		sampleView.setImageBitmap(sampleViewBitmap);
		sampleView.disableCanvasMovementAndZoom((ImageView) findViewById(R.id.fpBtnZoom));
		sampleView.setLayoutParams(layoutParam);
		mainLayout.addView(sampleView, 0, layoutParam);
	}

	/**
	 * Both bitmaps match the source size, so strokes mapped through bitmap_matrix line up with the
	 * image pixels.
	 */
	protected void initCanvasBitmap() {

		rezultBitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
				firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		rezultCanvas = new Canvas(rezultBitmap);

		mBitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
				firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		mCanvas.drawBitmap(firstBitmap, 0, 0, PaintHelper.getOrdinaryPaint());

		if (firstBitmap != null) {
			firstBitmap.recycle();
		}
	}

	protected void initPaints() {
		extraPaint = new Paint();
	}

	//  Matrix order to correctly resize
	protected void initMatrix() {
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

		// Scaling is only uniform; centering offsets are handled by SampleView, not by these
		// matrices.
		screen_matrix.setScale(oldMainScaleX, oldMainScaleY);

		bitmap_matrix.setScale(1 / oldMainScaleX, 1 / oldMainScaleY);
	}

	@Override
	protected void drawCanvas(Canvas canvas, float zoom) {
		// Draws the base copy, then the stroke layer on top, then the unfinished path with a copy
		// of the mode's screen paint.
		canvas.drawBitmap(mBitmap, screen_matrix, mBitmapPaint);
		canvas.drawBitmap(rezultBitmap, screen_matrix,
				PaintHelper.getOrdinaryPaint());

		Paint p = new Paint(currentPaintMode.getScreenPaint());
		canvas.drawPath(mPath, p);
	}

	public boolean onTouchEvent(MotionEvent ev) {

		int pointerCount = ev.getPointerCount();
		for (int p = 0; p < pointerCount; p++) {
			// Coordinates come from the first pointer, mapped through SampleView into its frame
			// and multiplied by currentScale.
			float x = sampleView.getActualCoordinateX(ev.getX(0)) * currentScale;
			float y = sampleView.getActualCoordinateY(ev.getY(0)) * currentScale;
			// Only plain down, move and up actions are handled; other action codes fall through
			// without drawing.
			switch (ev.getAction()) {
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

		// Returning false leaves the event unconsumed for the activity.
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// The menu key is consumed with no action; back goes through the discard check in back.
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			back(null);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	public void next(View view) {
		// The single argument is required: doInBackground returns null and attaches nothing unless
		// exactly one value is passed.
		new AsyncTaskSaveState(true).execute(1L);
	}

	protected void getBrushSettings() {
		settingsBrush_size = brushSettingsDialog_ArtBrush
				.getSettingsBrush_size();
		settingsBrush_frequency = brushSettingsDialog_ArtBrush
				.getSettingsBrush_frequency();
		settingsBrush_spread = brushSettingsDialog_ArtBrush
				.getSettingsBrush_spread();
		settingsBrush_transparency = brushSettingsDialog_ArtBrush
				.getSettingsBrush_transparency();
	}

	protected void setPaint_BrushSettings() {
		currentPaintMode.setBrushParametrs(settingsBrush_size,
				settingsBrush_frequency, settingsBrush_spread,
				settingsBrush_transparency);
	}

	/**
	 * Integer truncation applies. Example: size 20 at scale 0.3 becomes 66, not 66.67.
	 */
	protected void setPaint_BrushSettingsScale() {
		currentPaintMode.setBrushParametrs((int) (settingsBrush_size / oldMainScaleX),
				settingsBrush_frequency, (int) (settingsBrush_spread / oldMainScaleX),
				settingsBrush_transparency);
	}

	protected void setShaderSettings() {
		settingsShader_size = shaderSettingsDialog_ArtBrush
				.getSettingsBrush_size();
		// The shader dialog's size slider drives the shader parameter.
		ShaderMode.setShaderParametrs(settingsShader_size);
	}

	protected void setPaint_BrushColor() {
		currentPaintMode.setPaintColor(currentFirstColor);
	}

	/**
	 * Also recycles ShaderMode, which is expected to be non-null here.
	 */
	protected void onDestroyBitmaps() {
		if (rezultBitmap != null) {
			rezultBitmap.recycle();
		}

		if (firstBitmap != null) {
			firstBitmap.recycle();
		}

		if (mBitmap != null) {
			mBitmap.recycle();
		}

		if (paintModeButtonImageBitmap != null) {
			paintModeButtonImageBitmap.recycle();
		}

		if (shaderButtonImageBitmap != null) {
			shaderButtonImageBitmap.recycle();
		}

		ShaderMode.recycle();
	}
	
	/**
	 * Function that shows pop up asking the user to discard all the changes
	 *  - accept - delete Activity and continue to previous 
	 */
	protected void showPopUpDialogToAbAdonallChanges()
	{
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this) ;

		helpBuilder.setTitle( R.string.discradDialogTitle );
		helpBuilder.setMessage( R.string.discradDialogMessage );

		helpBuilder.setPositiveButton("Yes" ,
				new DialogInterface.OnClickListener() 
				{
					// Confirming releases all bitmaps before finishing; No just lets the dialog
					// close and keeps editing.
					public void onClick( DialogInterface dialog , int which )
					{
						onDestroyBitmaps();
						finish();
					}
				});

		helpBuilder.setNegativeButton("No" ,
				new DialogInterface.OnClickListener() 
				{
					public void onClick( DialogInterface dialog , int which )
					{
						// nothing to be done - just go back 
					}
				});

		AlertDialog helpDialog = helpBuilder.create() ;
		helpDialog.show() ;
	}

	/**
	 * Function to process navigation button  "back"
	 * depending if any changes had been made, 
	 * will pop up dialog or close the activity
	 */
	public void back(View view) {
		if (THERE_IS_SOME_CHANGEST) {
			showPopUpDialogToAbAdonallChanges();
		} else {			
			onDestroyBitmaps();
			finish();
		}
	}

	protected void setCurrentCollorOnColorButton() {
		ImageButton imageButton = (ImageButton) findViewById(R.id.chooseColorButton);
		// Before layout the button width is 0, so a 50 px bitmap is used instead. With 50, the
		// white ring has radius 25 and the color disc radius 19.
		int width = imageButton.getWidth() > 0 ? imageButton.getWidth() : 50;
		Bitmap bitmap = Bitmap.createBitmap(width, width,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		paint.setColor(Color.WHITE);		
		canvas.drawCircle(width / 2, width / 2, width / 2, paint);
		
		paint.setColor(currentFirstColor);		
		canvas.drawCircle(width / 2, width / 2, width / 2 * 0.76f, paint);
		
		Drawable drawable = new BitmapDrawable(bitmap);
		Drawable curentDrawable = imageButton.getBackground();
		// The old background bitmap is recycled before it is replaced, so repeated color changes
		// do not hold earlier bitmaps.
		if ((curentDrawable != null)
				&& (curentDrawable instanceof BitmapDrawable)) {
			((BitmapDrawable) curentDrawable).getBitmap().recycle();
		}
		imageButton.setBackgroundDrawable(drawable);
	}

	public void chooseColor(View view) {
		ColorPickerDialog d = new ColorPickerDialog(this, currentFirstColor,
				this);
		d.show();
	}

	/**
	 * The new color takes effect at the next touch start, through setPaint_BrushColor.
	 */
	public void onColorChanged(int color) {
		currentFirstColor = color;
		setCurrentCollorOnColorButton();
	}

	/**
	 * Fill the settings dialog with available settings
	 * @param view
	 */
	public void showBrushSettings(View view) {		
		// Only the settings that the current paint mode reports as available are shown.
		brushSettingsDialog_ArtBrush.showCustomSettings(
				currentPaintMode.getSettingsBrush_size_availability(), 
				currentPaintMode.getSettingsBrush_spread_availability(), 
				currentPaintMode.getSettingsBrush_transparency_availability(),
				currentPaintMode.getSettingsBrush_frequency_availability());	
	}
	
	public void showShaderSettings(View view) {		

				// Shader settings expose only size, matching the single value read by
				// setShaderSettings.
				shaderSettingsDialog_ArtBrush.showCustomSettings(true, false, false, false);	
	}

	public void showdialog(View view) {
		Dialog listDialog = new Dialog(this);
		listDialog.setTitle("Select Mode");

		LayoutInflater li;
		li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.list, null, false);

		listDialog.setContentView(v);
		listDialog.setCancelable(true);

		// ListView
		ListView lictView = (ListView) listDialog.findViewById(R.id.listview);

		ImageListAdapterPaintMode adapter = new ImageListAdapterPaintMode(this,
				PaintModeObjectList);

		lictView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {
				int count = 0;
				// Walks the list to the clicked position, so the list index equals the adapter
				// position.
				mainLoop: for (PaintModeObject listObject : PaintModeObjectList) {
					if (count == position) {
						// Pro Option
						if ( ! VersionAnalyzerFactory.createVersionAnalizer(PaintBrushActivity.this)
								.isProVersion()
								&& listObject
										.isAvailableInProVersionOnly()) {
							availableInProVersionOnlyDialog();
						}

						else {
							currentPaintMode = listObject;
							setPaintModeButtonImage();
						}
						// The dialog is dismissed and the adapter's static resources are released
						// whether or not the mode changed.
						listDialog.dismiss();
						ImageListAdapterPaintMode.recycle();

						break mainLoop;
					}

					count++;
				}

			}
		});
		if (lictView.getAdapter() != null) {
			lictView.destroyDrawingCache();
		}
		lictView.setAdapter(adapter);

		// Show Dialog
		listDialog.show();

	}

	public void showdShaderDialog(View view) {

		Dialog listDialog = new Dialog(this);
		listDialog.setTitle("Select Shader");

		LayoutInflater li;
		li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.list, null, false);

		listDialog.setContentView(v);
		listDialog.setCancelable(true);

		// ListView
		ListView lictView = (ListView) listDialog.findViewById(R.id.listview);

		ImageListAdapterShader adapter = new ImageListAdapterShader(this,
				ShaderObjectList);

		lictView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg) {
				int count = 0;
				// There is no break, but only the clicked position matches, so the swap happens
				// once.
				for (ShaderObject listObject : ShaderObjectList) {

					if (count == position) {
						// The outgoing shader is recycled before it is replaced.
						ShaderMode.recycle();
						ShaderMode = listObject;
						setShaderButtonImage();
						listDialog.dismiss();
						ImageListAdapterShader.recycle();
					}

					count++;
				}

			}
		});
		if (lictView.getAdapter() != null) {
			lictView.destroyDrawingCache();
		}
		lictView.setAdapter(adapter);

		// Show Dialog
		listDialog.show();

	}

	/**
	 * Tracks panel visibility so windows can toggle between showing and hiding.
	 */
	public boolean SHOW_CONTROL_PANEL = false;

	public void windows(View view) {
		if (SHOW_CONTROL_PANEL) {
			hideControlPanel();

		} else {
			showControlPanel();
		}

	}

	protected void hideControlPanel() {
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);

		// Animations are attached before the panels are hidden so the slide-out plays.
		AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);
		AnimationHelper.setLayoutAnim_slideDownToBotton(bottomLayout, this);

		topLayout.setVisibility(View.INVISIBLE);
		bottomLayout.setVisibility(View.INVISIBLE);

		SHOW_CONTROL_PANEL = false;
	}

	protected void showControlPanel() {
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);
		topLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(bottomLayout, this);
		SHOW_CONTROL_PANEL = true;
	}

	/**
	 * Recycles any drawing caches held by the canvas view, the buttons and both panels.
	 */
	protected void onDestroyViewCash() {

		ImageView imageview1 = (ImageView) findViewById(R.id.PaintModButton);
		ImageButton imageButton = (ImageButton) findViewById(R.id.chooseColorButton);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);

		if (sampleView.getDrawingCache() != null) {
			sampleView.getDrawingCache().recycle();
		}

		if (imageview1.getDrawingCache() != null) {
			imageview1.getDrawingCache().recycle();
		}

		if (imageButton.getDrawingCache() != null) {
			imageButton.getDrawingCache().recycle();
		}

		if (topLayout.getDrawingCache() != null) {
			topLayout.getDrawingCache().recycle();
		}

		if (bottomLayout.getDrawingCache() != null) {
			bottomLayout.getDrawingCache().recycle();
		}
	}

	/**
	 * Saves the edited image on a background thread and closes the activity when done.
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
				progressDialog = ProgressDialog
						.show(PaintBrushActivity.this,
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
			// the displayed bitmaps are drawn into and recycled on this thread only
			mCanvas.drawBitmap(rezultBitmap, 0.0f, 0.0f,
					PaintHelper.getOrdinaryPaint());
		}

		@Override
		protected Long doInBackground(Long... args) {
			// With exactly one argument, the merged image and its location are attached to an
			// intent for FinalActivity and returned as result code 2.
			if (args != null && args.length == 1) {
				Intent newIntent = new Intent(PaintBrushActivity.this,
						FinalActivity.class);

				BitmapParamHelper.putBitmap(PaintBrushActivity.this,
						newIntent, mBitmap, imageUri);
				setResult(2, newIntent);

				return args[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Bitmaps are released only after the background step has finished using mBitmap, and
			// then the activity finishes.
			onDestroyBitmaps();
			finish();
		}
	}

}
