/*
 * Runs the first step of building a user object: the user picks a source image (camera, gallery or
 * the image already loaded), cuts a part of it, and the cut bitmap goes on to the clearing step.
 * On start, the trial count and prescale factor are read from preferences, and non-pro builds get
 * a trial dialog. The chooser dialog's buttons launch pickers with request code 21, and their
 * results reload mainBitmap and re-center it on screen. saveStateInBackground must run before
 * saveStateOnPostExecute, because it fills sendBitmap, which the latter saves and passes on.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.ChoosePhotoActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.brush.activity.CreateObjectSecondStepClearActivity;
import com.lanleria.android.imagecommon.camera.TakePhotoActivity;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;

public class CreateObjectFirstStepCutActivityCopy extends CutActivityCopy {

	private String CreateObjectFirstStepCutShowHelpText;
	private String CreateObjectFirstStepCutShowHelpTitle;
	protected AlertDialog helpDialog; 
	/**
	 * Holds the cut result. saveStateInBackground fills it, saveStateOnPostExecute saves and
	 * recycles it, and onDestroyBitmaps recycles it again if it is still set.
	 */
	Bitmap sendBitmap = null; 	
	
	private String prefKey = "objectConstructor";
	private int DEFAULT_NAMBER_OF_TRIAL_BRUSHES = 2;
	/**
	 * Reset in onStartImageCommon. It appears in the trial dialog text and decides whether that
	 * dialog gets a Cancel button.
	 */
	private int numberOfAvailableArtBrush = 0;
	
	private final String originalUri = "originalUri";
	private final String userObjectFile = "userObjectFile";
	private final int TAKE_PHOTO_ACTIVITY = 21;
	/**
	 * Multiplies the display size to give the target size for a picked image. onStartImageCommon
	 * replaces it with the stored scale.
	 */
	protected float PRESCALE_BITMAP_CONSTANT = 1.0F;
	
	protected void initStrings() { 
		mainlayout = R.layout.cut_layout;
		stepAdd = R.string.stepCreateObjectFirstStepCut; 
		stepAddDescription = R.string.stepCreateObjectFirstStepCutDescription; 
		CreateObjectFirstStepCutShowHelpTitle = getString(R.string.createObjectFirstStepCutShowHelpTitle);		
		CreateObjectFirstStepCutShowHelpText = getString(R.string.createObjectFirstStepCutShowHelpText);	
	}
	
	/**
	 * Opens the source chooser rather than a help text.
	 */
	protected void showHelpDialog(){
		createUserBrush();
	}
	protected void saveStateOnPostExecute(){
		Intent newIntent = new Intent(this, CreateObjectSecondStepClearActivity.class);
		Bundle bundle = new Bundle();
		// imageUri must be non-null here. The source image URI travels to the next step under the
		// "originalUri" key.
		bundle.putString(originalUri, imageUri.toString());
		newIntent.putExtras(bundle);	
		
		// Result code 2 carries the URI of the saved cut file. Saving must happen before the
		// recycle below, which makes sendBitmap unusable.
		setResult(2, newIntent.setData(
				BitmapParamHelper.saveBitmapWithUriToFolder(this, sendBitmap, userObjectFile)));		
		
		if(sendBitmap!=null){
			sendBitmap.recycle();
		}
		// Request code 0 does not match 21, so if this result comes back through
		// onActivityResultImageCommon it falls to the final branch and closes this screen with the
		// same result code.
		startActivityForResult(newIntent, 0);
	}
	
	protected void saveStateInBackground(){
		// mainBitmap is recycled right after the cut, so it must not be drawn again until it is
		// reloaded.
		sendBitmap = drawPartOfBitmap(mainBitmap);
		if(mainBitmap!=null){
			mainBitmap.recycle();
		}
	}
	
	protected void onActivityResultImageCommon(int requestCode, int resultCode, Intent data) {
		   // Request code 21 is the one used by insertFace and insertImage. Result code 2 means a
		   // picture came back, and data.getData() points to it.
		   if(requestCode==21 && resultCode==2){
			   if(mainBitmap!=null){
					mainBitmap.recycle();
				}
			   
			   mainBitmap = BitmapParamHelper.loadScaledBitmap(getBaseContext(), data.getData(), 
					   (int)(MemoryHelper.getDisplayWidth(this)*PRESCALE_BITMAP_CONSTANT), 
					   (int)(MemoryHelper.getDisplayHeight(this)*PRESCALE_BITMAP_CONSTANT), true);
				// One scale for both axes keeps the aspect ratio, and the offsets center the
				// image. For example, a 1080-wide display, a 540-wide bitmap and scale 1.5 give an
				// X offset of (1080 - 810) / 2 = 135.
				oldMainScaleX = findBitmapPreScale(mainBitmap);
				oldMainScaleY = oldMainScaleX;  
				sampleViewIntervalX = (sizeXofDisplay - mainBitmap.getWidth()*oldMainScaleX)/2;
				sampleViewIntervalY = (sizeYofDisplay - mainBitmap.getHeight()*oldMainScaleY  )/2;	
				sampleView.invalidate();
				Log.e("IMAGIC", requestCode+"   ==   "+TAKE_PHOTO_ACTIVITY+"   ||  "+resultCode+"   "+data.getData());
				DialogHelper.showDialogOnlyOnce(this, "create_object_first_step_cut", CreateObjectFirstStepCutShowHelpTitle, CreateObjectFirstStepCutShowHelpText);
		   }else if(requestCode==21 && resultCode==RESULT_CANCELED){
				createUserBrush();
		   }else{
			   setResult(resultCode);
	   		   finish();
		   }
	}
	
	private void initTrialDialog(){
		AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);
		boolean isPro = versionAnalyzer.isProVersion();
		// In non-pro builds the trial dialog appears every time onStartImageCommon runs.
		if(!isPro){
			availableInProVersionOnlyDialogCustom();
		}
	}
	
	public void availableInProVersionOnlyDialogCustom(){
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);
		
		
		String textString = getString(R.string.trialVersionObjectConstructorTextFirstPart)+" "+
 									numberOfAvailableArtBrush+" "+
 									getString(R.string.trialVersionObjectConstructorTextSecondPart);
		
		AlertDialog.Builder helpBuilder =  new AlertDialog.Builder(new ContextThemeWrapper( this,   android.R.style.TextAppearance_Theme_Dialog));        
		
		helpBuilder.setTitle(R.string.trialVersionObjectConstructorTittle);
		helpBuilder.setMessage(textString);
		
		helpBuilder.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				
				versionAnalyzer.openPaidVersion();							
			}
		});
		
		helpBuilder.setNeutralButton(R.string.dialogEarnByGetjar, new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int which) {		
				earnFullVersionByGetJar();						
			}
		});
		
		// The negative button is added only while trial uses remain, so at zero the dialog offers
		// only the buy and earn buttons.
		if(numberOfAvailableArtBrush >0){
			helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
				
				}
			});	
		}
		
		// This local variable shadows the field, so the field keeps referring to the chooser
		// dialog.
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
		
		
	}
	
	public void createUserBrush(){
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper( this,   android.R.style.TextAppearance_Theme_Dialog));                

		helpBuilder.setTitle("Create new object");
		helpBuilder.setMessage("You can take photo, choose picture from gallery or use current image");		
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.pop_up_create_user_object, null);
		
		helpBuilder.setView(layout);
		
		helpBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {		
			public void onClick(DialogInterface dialog, int which) {
			runOldActivity();
			}
		});
		
		ImageView iv = (ImageView)layout.findViewById(R.id.imageViewCurrentImage);

		// The thumbnail shows the current mainBitmap. Tapping it keeps that image, shows the
		// one-time help, and closes the chooser.
		iv.setImageBitmap(mainBitmap);
		
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogHelper.showDialogOnlyOnce(CreateObjectFirstStepCutActivityCopy.this, "create_object_first_step_cut", CreateObjectFirstStepCutShowHelpTitle, CreateObjectFirstStepCutShowHelpText);
				helpDialog.dismiss();
				
			}
		});
		
		// The field is assigned before any click handler can run. insertFace and insertImage
		// dismiss it, so they depend on createUserBrush having run first.
		helpDialog = helpBuilder.create();
		
		// Cancelling the dialog, for example with the back key, does the same as the Cancel
		// button.
		helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				helpDialog.dismiss();
				runOldActivity();
			}
		});
		
		helpDialog.show();
		
	}
	
	protected void runOldActivity(){
		// Unless the screen was opened from the final activity, it returns to the canvas screen
		// with the same image and openUserObject set to false. The screen finishes in both cases.
		if(!fromFinalActivityBool){			
			Intent newIntent = new Intent(this, AddCanvasWithMovementObjectActivity.class);
			newIntent.setData(imageUri);
			Bundle bundle = new Bundle();
			bundle.putBoolean("openUserObject", false);
			newIntent.putExtras(bundle);											
			startActivity(newIntent);
		}
		finish();
		
	}
	
	public void insertFace(View view) {       	
	    startActivityForResult(new Intent(this, TakePhotoActivity.class), 	 21);	  
	    	    	 		
	    helpDialog.dismiss();
	}

	public void insertImage(View view) { 
		 startActivityForResult(new Intent(this, ChoosePhotoActivity.class), 	  21);	 		
		 helpDialog.dismiss();
		
	} 
	   protected void onStartImageCommon(){
		   // The count falls back to 2 when no value is stored under "objectConstructor".
		   numberOfAvailableArtBrush = TrialPreferencesHelper.getPrefs(this, prefKey, DEFAULT_NAMBER_OF_TRIAL_BRUSHES);		   
		   PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale(this);	
		   
		   initTrialDialog();
	   }
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	            // The back key always leaves through runOldActivity instead of the default
	            // handling.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {	                    
	            		runOldActivity();
	                    return true;	                   
	                    
	            } 
	            return super.onKeyDown(keyCode, event);
	    }
	    
	    /**
	     * Each of the three bitmaps is checked for null before it is recycled, because any of them
	     * may never have been created.
	     */
	    protected void onDestroyBitmaps(){
	    	if(tempBitmap!=null){
				tempBitmap.recycle();
			}
	    	if(mainBitmap!=null){
				mainBitmap.recycle();
			}
	    	if(sendBitmap!=null){
	    		sendBitmap.recycle();
			}						
	    }
	    

	
}
