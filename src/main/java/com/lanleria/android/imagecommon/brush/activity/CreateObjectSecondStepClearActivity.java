package com.lanleria.android.imagecommon.brush.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.brush.paintmod.PaintModeObject;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopMod;
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject;
import com.lanleria.android.imagecommon.canvas.activity.AddCanvasWithMovementObjectActivity;
import com.lanleria.android.imagecommon.database.FillDataBaseHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;

import java.io.File;
import java.util.Date;

/**
 * This class with 2 layer's: creating mask for clearing, and second historical clearing 
 *
 */
public class CreateObjectSecondStepClearActivity extends HistoricalBrushActivity{	
	
	/**
	 * This const we (and other code) consider equals to selected user object
	 */
	private long USER_CONTENT_CONST = 600000;
	
	/**
	 * Side size of the saved brush bitmap
	 */
	private final int HEIGHT_OF_BRUSH = 400;
	private final int SIZE_OF_BRUSH_PREVIEW_H = 87;
	private final int SIZE_OF_BRUSH_PREVIEW_W = 130;
	
	/**
	 * App data folder path for saving bitmap part 1/2
	 */
	private String appDataDir1 = "/Android/data/";	
	
	/**
	 * App data folder path for saving bitmap part 2/2
	 */
	private String appDataDir2 = "/temp";
	
	/**
	 * Path separator placed before the file name
	 */
	private String appData2 = "/";
	
	/**
	 * The file name for saving preview file
	 */
	private String filename = "bitmapOrig";
	
	/**
	 * Result code set when the brush was created
	 */
	private int BRUSH_CONSTRUCTOR_CREATE_BRUSH = 17;
	
	/**
	 * Trial brushes count - primary key for preferences
	 */
	private String prefKey = "objectConstructor";
	
	/**
	 * Trial brushes count - default value for preferences
	 */
	private int DEFAULT_NAMBER_OF_TRIAL_BRUSHES = 2;
	
	/**
	 * Trial brushes count - currently available
	 */
	protected int numberOfAvailableArtBrush = 0;
	
	/**
	 * Key for intent data
	 */
	private final String openUserObject = "openUserObject";
	
	/**
	 * Key for intent data
	 */
	private final String originalUri = "originalUri";
	
	/**
	 * Texture shader used for historical clearing
	 */
	protected ShaderObject texture = null;
	
	/**
	 * Indicate which background should be shown:
	 * if true we show backGroundColor, otherwise the default background drawable.
	 */
	protected boolean showBackGround = false;
	
	/**
	 * Background color shown when showBackGround is true
	 */
	protected int backGroundColor = Color.rgb(0, 255, 3);
	
	boolean  relativelayoutConstTexture = true;
	
	public void showWallpaper(View v){
		// The help text appears only the first time the button is used.
		DialogHelper.showDialogOnlyOnce(this, "CreateObjectSecondStepClearActivityShowHelpBackgroundColor",
				R.string.CreateObjectSecondStepClearActivityShowHelpBackgroundColorTitle,
				R.string.CreateObjectSecondStepClearActivityShowHelpBackgroundColorText);
		
		// Each press switches between the plain color and the background drawable.
		if(showBackGround){
			showBackGround = false;
		} else {
			showBackGround = true;			
		}
		setLayoutBackground();
		sampleView.invalidate();
	}
	
	/**
	 * Initialize some strings and variables 
	 */
	@Override
	protected void initStrings(){
		stepAdd = R.string.stepCreateObjectSecondStepClear;
		stepAddDescription = R.string.stepCreateObjectSecondStepClearDescription;
		mainlayout = R.layout.create_object_second_step_layout;
		
		historicalBrushShowHelp_Title = R.string.createObjectSecondStepClearShowHelpTitle;
		historicalBrushShowHelp_Text = R.string.createObjectSecondStepClearhowHelpText;
	}
	  
	/**
	 * Initialize texture for masking
	 */
	@Override
	protected void initShader() {
		int textureId = getResources().getIdentifier("texture_01", "drawable", getPackageName());
		// getIdentifier returns 0 when the drawable is missing. The shader is still built with
		// that id; only a log line marks it.
		if (textureId==0) Log.i("!!!!!!!!!!!!!!!!!", "Resource not found");
		texture  = new ShaderObject(textureId,  PaintHelper.getOrdinaryPaint());
	}
	
	/**
	 * Set up background of current layout, according to picked preferences
	 */
	protected void setLayoutBackground(){
		RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		if(showBackGround){
			relativelayout.setBackgroundColor(backGroundColor);
		} else {
			relativelayout.setBackgroundResource(R.drawable.background_only);	
		}
	}
	
	/**
	 * Initialize brush preview layout, sample view etc
	 */
	@Override
	protected void initScreenView() {
		//inflate our layout
		controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout, null);
		//set middle panel
		NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd, stepAddDescription);
		//add panel
		setContentView(mainLayout);
	        
		 //method to set layout proportion, params   
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		 	
		sampleViewBitmap = Bitmap.createBitmap((int)sizeXofDisplay, (int)sizeYofDisplay,  Bitmap.Config.ARGB_8888);
		// The view is built from sampleViewInterval and the covering bitmap size, so
		// initcoveringBitmap must have run before this.
		sampleView = new ImageCommonActivity.SampleView(this, sampleViewIntervalX, sampleViewIntervalY, coveringBitmapWidth, coveringBitmapHeight);
		sampleView.setImageBitmap(sampleViewBitmap); 
		
		//Set that we do not want movement and zoom for this canvas
		sampleView.disableCanvasMovementAndZoom((ImageView) findViewById(R.id.fpBtnZoom));
		
		sampleView.setImageBitmap(sampleViewBitmap); 
		sampleView.setLayoutParams(layoutParam);	
		// Index 0 places the canvas beneath the other children of mainLayout, such as the panels
		// and buttons.
		mainLayout.addView(sampleView, 0, layoutParam);
	}
	
	@Override
    protected void touch_up() {   
		getBrushSettings();
		setPaint_BrushSettings();
		Paint tempPaint = null;
		// Without HISTORY the stroke uses the current paint mode to build the mask. With HISTORY
		// it uses the texture shader wrapped around the erase paint mode.
		if (!HISTORY) {
			tempPaint = currentPaintMode.getPaint();
		} else {
			tempPaint = texture.getPaint(this, currentErasePaintMode.getPaint());
		}
		mPath.lineTo(mX, mY);
		//transform mPath
		mPath.transform(bitmap_matrix);
        // Strokes are drawn into rezultCanvas first. The covering bitmap is then composited over
        // the whole result with the SrcATopMod paint after every stroke, so the result always
        // carries the covering image over what has been drawn so far.
        rezultCanvas.drawPath(mPath, tempPaint); 
        
        PaintModeObject srcAtop = new SrcATopMod();
        rezultCanvas.drawBitmap(coveringBitmap, 0, 0, srcAtop.getPaint());
        mPath.reset(); 
        
        rezultCanvas.save();
        THERE_IS_SOME_CHANGEST = true;
        SAVED = true;
    }

	@Override
	public void next(View v) {
		boolean isPro = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		// A non-pro user with no trial brushes left gets the dialog instead of saving. The counter
		// itself is only decremented in saveStatePostExecute, after a save has finished.
		if(!isPro&&numberOfAvailableArtBrush<1){
			availableInProVersionOnlyDialogCustom();
		} else{
			long constForTask = 1;
			new AsyncTaskSaveState(true).execute(constForTask);
		}
	}
 
	/**
	 * Init covering Bitmap from the Intent data URI. Bitmap that help  select or clear areas
	 */
	@Override
	public void initcoveringBitmap(){
		try{
			getDisplayMetric();

			//get string to show
			initStrings();

			// If the image cannot be loaded the activity closes, because every later step needs
			// coveringBitmap. The outer catch below only logs.
			try {
				imageUri = getIntent().getData();
				//Check if previous covering Bitmap is present 
				if(coveringBitmap!=null){
					coveringBitmap.recycle();
				}
				coveringBitmap = BitmapParamHelper.getBitmap(this, imageUri);
				coveringBitmapWidth = coveringBitmap.getWidth();
				coveringBitmapHeight = coveringBitmap.getHeight();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
				return;
			}
			
			//Find Pre scale to compress or enlarge original bitmap on screen
			float coveringBitmapPreScale = findBitmapPreScale(coveringBitmap);
			// The same pre-scale on both axes keeps the image's aspect ratio.
			oldMainScaleX = coveringBitmapPreScale;
			oldMainScaleY = coveringBitmapPreScale;
			
			//Translate sample view center
			sampleViewIntervalX = (sizeXofDisplay - coveringBitmap.getWidth()*coveringBitmapPreScale)/2;
			sampleViewIntervalY = (sizeYofDisplay - coveringBitmap.getHeight()*coveringBitmapPreScale)/2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void showHelpDialog() {
		DialogHelper.showDialogOnlyOnce(this, "historical_brush_show_help", historicalBrushShowHelp_Title,
				historicalBrushShowHelp_Text);
		
	}

	@Override
	protected void drawCanvas(Canvas canvas, Paint paint) {
		canvas.drawBitmap(rezultBitmap, screen_matrix, paint);
        canvas.drawPath(mPath, currentCanvasPaintMode.getPaint());
	}
	
	/* 
	 * Resize rezultBitmap to Bitmap mBitmap, save it with a preview and add it to DB
	 */
	@Override
	protected void doInBackgroundTask(){
		// Both source bitmaps are recycled before saving, so only rezultBitmap remains usable. The
		// activity finishes in saveStatePostExecute and does not draw them again.
		if(coveringBitmap!=null){
			coveringBitmap.recycle();
		}
		if(originalBitmap!=null){
			originalBitmap.recycle();
		}
		
		//Find scale for resize
		float newscale;
		Bitmap mBitmap = Bitmap.createBitmap(HEIGHT_OF_BRUSH, HEIGHT_OF_BRUSH, Bitmap.Config.ARGB_8888);
		Canvas brushCanvas = new Canvas(mBitmap);
		// The longer side is scaled to HEIGHT_OF_BRUSH. For example, an 800x600 result gets scale
		// 400/800 = 0.5 and is drawn as 400x300 in the top-left of the 400x400 square; the rest
		// stays transparent.
		if(rezultBitmap.getWidth()>rezultBitmap.getHeight()){
			newscale = ((float)HEIGHT_OF_BRUSH)/rezultBitmap.getWidth();
		}else{
			newscale = ((float)HEIGHT_OF_BRUSH)/rezultBitmap.getHeight();
		}
		//resize 
		Matrix matrix = new Matrix();
		matrix.preScale(newscale, newscale);
		brushCanvas.drawBitmap(rezultBitmap, matrix, PaintHelper.getOrdinaryPaint());
		
		//Save file
		BitmapParamHelper.createDirIfNotExists(appDataDir1+ getPackageName() +appDataDir2);
		//Save file to background 
		Date dt = new Date();
		// The brush file and the preview file both use the same dt.getTime() suffix, so the two
		// names pair up. Neither file name has an extension.
		String brushPath = Environment.getExternalStorageDirectory().getPath() + appDataDir1 + getPackageName()+ appDataDir2 + appData2 + "brush"+ dt.getTime();
		File file = new File(brushPath);
		BitmapParamHelper.saveBitmap(this, mBitmap, file, Bitmap.CompressFormat.PNG, 100);
		
		//Save preview to background
		Bitmap mBitmapCut = Bitmap.createBitmap(SIZE_OF_BRUSH_PREVIEW_W, SIZE_OF_BRUSH_PREVIEW_H, Bitmap.Config.ARGB_8888);
		Matrix matrixPreview = new Matrix();
		// The smaller of the two scales is used so the whole brush fits the preview. For a 400x400
		// brush, H gives 87/400 = 0.2175 and W gives 130/400 = 0.325, so 0.2175 is chosen and an
		// 87x87 image lands at the left of the 130x87 white preview.
		float newscaleH = ((float)SIZE_OF_BRUSH_PREVIEW_H)/mBitmap.getHeight();
		float newscaleW = ((float)SIZE_OF_BRUSH_PREVIEW_W)/mBitmap.getWidth();
		float newscale2 = newscaleH;
		if(newscale2>newscaleW){
			newscale2 = newscaleW;
		}
		matrixPreview.preScale(newscale2, newscale2);
		
		Canvas previewCanvas = new Canvas(mBitmapCut);
		//draw white
		previewCanvas.drawColor(Color.WHITE);
		previewCanvas.drawBitmap(mBitmap, matrixPreview, PaintHelper.getOrdinaryPaint());
		String brushPath2 =  Environment.getExternalStorageDirectory().getPath() + appDataDir1 + getPackageName()+ appDataDir2 + appData2 + filename + dt.getTime();
		File file2 = new File(brushPath2);
		BitmapParamHelper.saveBitmap(this, mBitmapCut, file2, Bitmap.CompressFormat.PNG, 100);
		if(mBitmapCut!=null){
			mBitmapCut.recycle();
		}
		
		//Save to DB
		FillDataBaseHelper.addItemToDB(this, USER_CONTENT_CONST, brushPath, brushPath2, brushPath);
		if(mBitmap!=null){
			mBitmap.recycle();
		}
	}

	@Override
	protected void saveStatePostExecute() {
		// the screen draws rezultBitmap on this thread until it closes
		if(rezultBitmap!=null){
			rezultBitmap.recycle();
		}
		setResult(BRUSH_CONSTRUCTOR_CREATE_BRUSH, new Intent());
		boolean isPro = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		// The trial count is only lowered while it is above zero, so it never goes negative.
		if (!isPro&&numberOfAvailableArtBrush>0) {
			numberOfAvailableArtBrush--;
			TrialPreferencesHelper.setPrefs(this, prefKey,numberOfAvailableArtBrush);
		}
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(openUserObject, true);
		Intent i = new Intent(this, AddCanvasWithMovementObjectActivity.class);
		// The starting intent must carry an originalUri string extra. Otherwise getExtras() or
		// Uri.parse fails here, after the brush is already saved and counted.
		i.setData(Uri.parse(getIntent().getExtras().getString(originalUri)));
		i.putExtras(bundle);
		startActivity(i);
		this.finish(); 
	}
	
	public void availableInProVersionOnlyDialogCustom() {
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);
		String text = getString(R.string.trialVersionObjectConstructorTextFirstPart) + " " + numberOfAvailableArtBrush + " " + getString(R.string.trialVersionObjectConstructorTextSecondPart);
	
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
				this, android.R.style.TextAppearance_Theme_Dialog));
		
		helpBuilder.setTitle(R.string.trialVersionObjectConstructorTittle);

		helpBuilder.setMessage(text);

		helpBuilder.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				versionAnalyzer.openPaidVersion();
			}
		});
		helpBuilder.setNeutralButton(R.string.dialogEarnByGetjar,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						earnFullVersionByGetJar();
					}
				});
		// Cancel is offered only while trial brushes remain. When the dialog is opened from next()
		// the count is below 1, so there only the two other buttons appear.
		if(numberOfAvailableArtBrush>0){
			helpBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		}

		AlertDialog helpDialog = helpBuilder.create();
		
		helpDialog.show();
	}
	
	@Override
	protected void onStartImageCommon(){
		// The count is re-read on every start, so a decrement saved by another screen is picked
		// up. It defaults to DEFAULT_NAMBER_OF_TRIAL_BRUSHES when unset.
		numberOfAvailableArtBrush = TrialPreferencesHelper.getPrefs(this, prefKey, DEFAULT_NAMBER_OF_TRIAL_BRUSHES);
	}

}
