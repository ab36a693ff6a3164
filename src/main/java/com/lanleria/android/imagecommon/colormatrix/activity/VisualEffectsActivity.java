/*
 * Lets the user preview colour effects on an image, bake them into it and pass the result on.
 * onCreateImageCommon loads the bitmap from the intent's URI into the static myBitmap and keeps a
 * mutable copy in oldBitmap. It also computes a display scale and wires up a seek bar and an
 * effect gallery. drawCanvas paints myBitmap with the selected effect at the current intensity.
 * saveEffect replaces myBitmap with the effect's output, the discard dialog restores it from
 * oldBitmap, and next runs an AsyncTask that puts the bitmap and scale into a result intent and
 * finishes. The flags THERE_IS_SOME_CHANGEST and THERE_IS_SOME_OBJECT decide what back does.
 */
package com.lanleria.android.imagecommon.colormatrix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.colormatrix.effects.EffectGalleryImageAdapter;
import com.lanleria.android.imagecommon.colormatrix.effects.IEffect;
import com.lanleria.android.imagecommon.colormatrix.effects.RevertToOriginal;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.ArrayList;
import java.util.List;

public class VisualEffectsActivity extends ImageCommonActivity
{
	protected Gallery gallery;
	
	private int screenWidthPixels;
	private int screenHeightPixels;
	boolean saved = false;

	private ProgressDialog progressDialog;
	protected IEffect currentEffect;
	protected List<IEffect> effects;
	/**
	 * These static fields (intensity, effectNumber, scale, myBitmap, brightbar) are shared by
	 * every instance of this activity and outlive it. intensity takes the seek bar's 0..255
	 * progress.
	 */
	static private float intensity=0;
	/**
	 * Set to the gallery position on each click, where 0 selects the discard path, and set to 333
	 * after an effect is applied or dropped.
	 */
	static private int effectNumber = 99;
	static private float scale = 1f;
	private Uri imageUri;
	/**
	 * Mutable ARGB_8888 copy of the image as loaded, which the discard dialog copies back into
	 * myBitmap.
	 */
	private Bitmap oldBitmap;
	static private Bitmap myBitmap = null;
	public boolean isProVersion;
	private static SeekBar brightbar;
	private RelativeLayout topLayout;
	private View doneButton;
	private View okButton;
	private View cancelButton;
	
	/**
	 * THERE_IS_SOME_CHANGEST turns true once saveEffect bakes an effect in. THERE_IS_SOME_OBJECT
	 * is true while an effect is being previewed (showElements) and false after hideElements or
	 * back.
	 */
	private boolean THERE_IS_SOME_CHANGEST = false;
	private boolean THERE_IS_SOME_OBJECT = false;
	
	/**
	 * While true, the next hideElements call slides the gallery in and clears it. Later calls fade
	 * out the bar and done button instead.
	 */
	protected boolean START_ACTIVITY= true;
	
	/**
	 * The list starts with RevertToOriginal at position 0, which the gallery click handler treats
	 * as a request to discard all changes. Further effects follow it.
	 */
	protected void initEffects() {
		effects =  new ArrayList<IEffect>();
		effects.add(new RevertToOriginal());
	}
	@Override
	public void onLowMemoryImageCommon() 
	{
		releaseEffects();
	}
	/**
	 * Calls destroy on each effect. Does nothing if initEffects has not run yet.
	 */
	private void releaseEffects() {
		if(effects!=null) {
			for(IEffect effect : effects) {
				effect.destroy();
			}
		}
		
	}

	/**
	 * Reloads myBitmap from the stored imageUri whatever the request and result codes are,
	 * recycling the previous bitmap first. It then refreshes oldBitmap as a copy of it. An
	 * exception while loading is printed and not rethrown.
	 */
	@Override
	protected void onActivityResultImageCommon(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			if(myBitmap!=null) { myBitmap.recycle(); }
			myBitmap = BitmapParamHelper.getBitmap( this, imageUri );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (oldBitmap!=null) 
		{ 
			oldBitmap.recycle(); 
		}
		oldBitmap = myBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	protected void onDestroyImageCommon() 
	{
		releaseEffects();
	}

	@Override
	protected void onDestroyBitmaps()
	{
		if (oldBitmap!=null) 
		{ 
			oldBitmap.recycle(); 
		}
		if(myBitmap!=null)
		{ 
			myBitmap.recycle(); 
		}
	}

	@Override
	protected void onCreateImageCommon(Bundle savedInstanceState)
	{
		// effects must exist before the gallery adapter is built from it below.
		initEffects();
		
		LayoutInflater controlInflater = LayoutInflater.from(getBaseContext());
        ViewGroup mainLayout = (ViewGroup)controlInflater.inflate(R.layout.postfiltermain, null);
        NavigatorPanelHelper.setStepInformation( mainLayout, R.string.stepVisualEffect, R.string.stepVisualEffectDescription  );
        
		setContentView(mainLayout);
		
		  Intent intent = getIntent();
		  Bundle extras = intent.getExtras();
		  

		  //save recent bitmap
		  try
		  {
			  // Because myBitmap is static, a bitmap left by an earlier instance is recycled
			  // before loading. A null result or an exception finishes the activity before any UI
			  // is wired.
			  imageUri = intent.getData();
			  if(myBitmap!=null) { myBitmap.recycle(); }
			  myBitmap = BitmapParamHelper.getBitmap( this, imageUri );
			  if (myBitmap == null) {
				  finish();
				  return;
			  }
		  }
		  catch (Exception e)
		  {
			  e.printStackTrace();
			  finish();
			  return;
		  }
		  float sizeXofPreview;
		  float sizeYofPreview;
		  DisplayMetrics displaymetrics = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		  screenWidthPixels = displaymetrics.widthPixels;
		  screenHeightPixels = displaymetrics.heightPixels;
		  // With extras, the scale passed under key "c" is reused; a missing key yields 0.
		  // Otherwise the smaller of the width and height ratios is used so the whole image fits.
		  // For example, on a 1080x1920 screen a 2000x1000 image gives 0.54 against 1.92, so the
		  // scale is 0.54 and the image is drawn at 1080x540.
		  if(extras!=null)
		  {
			  scale = extras.getFloat("c");
		  }
		  else
		  {
			  sizeXofPreview = myBitmap.getWidth();
			  sizeYofPreview = myBitmap.getHeight();
		    	if( screenWidthPixels/sizeXofPreview < screenHeightPixels/sizeYofPreview)
			    {
			    	scale = (float) screenWidthPixels/sizeXofPreview;
			    }
			    else
			    {
			    	scale = (float) screenHeightPixels/sizeYofPreview;
			    }
			}
		  oldBitmap = myBitmap.copy(Bitmap.Config.ARGB_8888, true);

		  // The bar runs 0..255 and starts at 128, matching intensity. Each change stores the
		  // progress as intensity and redraws the preview.
		  brightbar= (SeekBar)findViewById(R.id.sb_brightbar);
	      brightbar.setMax(255);
	      brightbar.setKeyProgressIncrement(1);
	      brightbar.setProgress(128);
		  brightbar.setVisibility(255);
		  intensity= 128f;
		  brightbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) { }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) { }

		    @Override
		    public void onProgressChanged(SeekBar seekBar, int paramProgress, boolean paramBoolean){
		    	intensity=paramProgress;
		    	sampleView.invalidate();
		    }
		  });
		  
	      
	      gallery =(Gallery)findViewById(R.id.gallery);
	      gallery.setAdapter(new EffectGalleryImageAdapter(this, effects));
	      // A pick destroys the previously previewed effect and makes the chosen one current.
	      // Setting the bar to 90 also updates intensity through the listener when the value
	      // changes. Position 0 hides the controls and asks whether to discard all changes; any
	      // other position shows the bar and done button.
	      gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    		  effectNumber = position;
	    		  if(currentEffect!=null) {
	    			  currentEffect.destroy();
	    		  }
	    		  currentEffect = effects.get(position);
	    		  if(effectNumber != 0) {
	    			  showElements();
	    		  }
	    		  brightbar.setVisibility(View.VISIBLE);
	    		  brightbar.setProgress(90);
	    		  saved =false;
	    		  
	    		  
	    		  if(effectNumber == 0) { hideElements();
	    		  showPopUpDialogToAbAdonallChanges();
	    		  }
	    		  sampleView.invalidate(); 
	    	  }
	      });
		  topLayout =(RelativeLayout)findViewById(R.id.postfilterTopPanel);
		  RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		  layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		  // The preview bitmap covers the full screen, and the offsets centre the scaled image.
		  // With the numbers above, (1080-2000*0.54)/2 = 0 horizontally and (1920-1000*0.54)/2 =
		  // 690 vertically.
		  sampleViewBitmap = Bitmap.createBitmap(screenWidthPixels, screenHeightPixels, Bitmap.Config.ARGB_8888);
		  sampleView = new SampleView(this, (screenWidthPixels-myBitmap.getWidth()*scale )/ 2, (screenHeightPixels-myBitmap.getHeight()*scale )/ 2, myBitmap.getWidth(), myBitmap.getHeight() );
		  sampleView.setImageBitmap(sampleViewBitmap);
		  sampleView.disableCanvasMovementAndZoom( (ImageView)findViewById(R.id.fpBtnZoom) );
		  sampleView.setLayoutParams(layoutParam);
		  mainLayout.addView(sampleView, 0, layoutParam);
		  
		  doneButton = findViewById(R.id.doneButton);
		  okButton = findViewById(R.id.fpBtnOK); 
		  cancelButton = findViewById(R.id.fpBtnCancel);
		  // Starts in browsing state. This first call slides the gallery in because START_ACTIVITY
		  // is still true.
		  hideElements();
		  isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion(); 
		  // Ads are shown only when the version analyzer reports a non-pro version.
		  if(!isProVersion) {
	      	  RelativeLayout adsLayout = (RelativeLayout)findViewById(R.id.linearLayout);
	      	  InMobiAdsHelper.showAds(this, adsLayout);
	        }
	}
	/**
	 * Returns to the browsing state: hides the bar and done button, re-enables OK and cancel, and
	 * brings the top panel back with a slide.
	 */
	private void hideElements() {
		  brightbar.setVisibility(View.INVISIBLE);
		  doneButton.setVisibility(View.INVISIBLE);
		  THERE_IS_SOME_OBJECT = false;
		  okButton.setEnabled(true);
		  cancelButton.setEnabled(true);
		  
		  topLayout.setVisibility(View.VISIBLE);
		  AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
		  if(START_ACTIVITY)
		  {
			  AnimationHelper.setLayoutAnim_slideDownFromBotton(gallery, this);
			  START_ACTIVITY= false;
		  }
		  else
		  {
			  AnimationHelper.setLayoutAnimAlphaDisappearence(brightbar, this);
			  AnimationHelper.setLayoutAnimAlphaDisappearence(doneButton, this);
		  }
		  
	}
	/**
	 * Enters the previewing state: shows the bar and done button and disables OK and cancel, so
	 * done or back must be used first. The top panel slides away.
	 */
	private void showElements() {
		
		  brightbar.setVisibility(View.VISIBLE);
		  THERE_IS_SOME_OBJECT = true;
		  doneButton.setVisibility(View.VISIBLE);
		  okButton.setEnabled(false);
		  cancelButton.setEnabled(false);
		  
		  AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);
		  topLayout.setVisibility(View.INVISIBLE);

		  AnimationHelper.setLayoutAnimAlphaAppearence(brightbar, this);
		  AnimationHelper.setLayoutAnimAlphaAppearence(doneButton, this);
	}
	
	  /**
	   * Draws the base image scaled by the static scale; the zoom factor argument is not used. The
	   * current effect then paints over it with the same bitmap, scale and intensity. With no
	   * effect, only the base image appears.
	   */
	  @Override
	  protected void drawCanvas(Canvas canvas, float mZoomFactorMatrix)
	  {
		  Matrix mBitmapMatrix = new Matrix();
		  mBitmapMatrix.postScale((float)scale, (float)scale);
		  canvas.drawBitmap(myBitmap, mBitmapMatrix, PaintHelper.getOrdinaryPaint() );
		  
		  if (currentEffect!=null) 
		  {
			  currentEffect.draw(canvas, myBitmap, scale, intensity);
		  } 
	  }
	    

/**
 * Bakes the current effect into myBitmap at the current intensity and scale, then drops the effect
 * so drawCanvas shows only the result. saved stops a second application until the next gallery
 * pick resets it to false.
 */
public void saveEffect(View v){
	if (!saved){
		THERE_IS_SOME_CHANGEST = true;
		myBitmap = currentEffect.applyOnBitmap(myBitmap, intensity, scale);
		currentEffect.destroy();
		currentEffect = null;  
		saved = true;
		effectNumber =333;
	}
	sampleView.invalidate();
	 hideElements();
	}

/**
 * The single argument 1L matters: doInBackground builds the result only when exactly one value is
 * passed.
 */
public void next(View v){
	new AsyncTaskSaveState(true).execute(1L);
}
 /**
  * Back chooses by state. Baked changes with no preview open ask to discard. An open preview is
  * dropped without touching myBitmap. Otherwise both bitmaps are recycled and the activity
  * finishes.
  */
 public void back(View v)
 {
	 if ((THERE_IS_SOME_CHANGEST) && (!THERE_IS_SOME_OBJECT))
	 {
		 showPopUpDialogToAbAdonallChanges();
	 }
	 else if (THERE_IS_SOME_OBJECT)
	 {
		 THERE_IS_SOME_OBJECT = false;
		 effectNumber = 333;
		 currentEffect = null;
		 sampleView.invalidate();
		 hideElements();
	 	 
	 }
	 else
	 {
		 if(oldBitmap!=null) { oldBitmap.recycle(); }
		 if(myBitmap!=null) { myBitmap.recycle(); }
		 finish();
	 }
 }
	/**
	 * "Yes" restores myBitmap from a fresh copy of oldBitmap and finishes. "No" leaves everything
	 * as it was.
	 */
	private void showPopUpDialogToAbAdonallChanges() 
	{		
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.discradDialogTitle);
		helpBuilder.setMessage(R.string.discradDialogMessage);
		helpBuilder.setPositiveButton("Yes",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(myBitmap!=null) { myBitmap.recycle(); }
						myBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
						saved = true;
						sampleView.invalidate();
						finish();
					}
				});
		helpBuilder.setNegativeButton("No",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				});
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
		
	} 
 /**
  * Hands the result to the caller off the UI thread, optionally behind a modal progress dialog,
  * and finishes when done.
  */
 public class AsyncTaskSaveState extends AsyncTask<Long, Long, Long>
  {
	private boolean showProgressBar;
	  
	  AsyncTaskSaveState(boolean showProgressBar){
		  this.showProgressBar = showProgressBar;
	  }
	  
	  @Override
 	  protected void onPreExecute() 
	  {	
          super.onPreExecute();
          if( showProgressBar )
          {
        	  progressDialog = ProgressDialog.show(VisualEffectsActivity.this, getResources().getString( R.string.progressDialogSavingStateTitle ), getResources().getString( R.string.progressDialogSavingStateText ), true); 
          }else
          {
        	  progressDialog = null;
          }
	  }
	   
	  @Override
      protected Long doInBackground(Long... value) 
	  {
		// Puts scale under key "c", the key onCreateImageCommon reads back. It attaches myBitmap
		// with imageUri through BitmapParamHelper and sets result code 2.
		if(value!=null && value.length == 1)
		{
		// hand the edited bitmap and scale over to the final activity
		Bundle bundle = new Bundle();
		Intent intent = new Intent(VisualEffectsActivity.this, FinalActivity.class);
		bundle.putFloat("c", scale);
		BitmapParamHelper.putBitmap( VisualEffectsActivity.this, intent, myBitmap, imageUri );
		intent.putExtras(bundle);

		setResult(2, intent);
		 
		return value[0];
		}
		else
		{
		//error
		return null;
		}
      }
	   
	  @Override
	  protected void onPostExecute(Long value) 
	  {
		// Dismisses the dialog if one was shown. Both bitmaps are recycled only after
		// doInBackground has handed myBitmap to BitmapParamHelper, and then the activity finishes.
		super.onPostExecute(value);
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(oldBitmap!=null) { oldBitmap.recycle(); }
		if(myBitmap!=null) { myBitmap.recycle(); }
		finish();
	  }
  }

 /**
  * The back key runs the same state logic as the back button and consumes the event. Other keys go
  * to the superclass.
  */
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
     boolean toReturn = false;
     switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:
         {
        	 back(null);
        	 toReturn = true;
         }
         break;
         default:
         	toReturn = super.onKeyDown(keyCode, event);
             break;
     }
     return toReturn;
 }
}
