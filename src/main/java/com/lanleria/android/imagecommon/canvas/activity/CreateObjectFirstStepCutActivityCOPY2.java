/*
 * Runs the first step of building a user object: the user takes a photo, picks an image or keeps
 * the current one, then the selected region is cut out and passed on. onStartImageCommon loads the
 * trial count and prescale factor, then shows the trial dialog for non-pro users. Camera and
 * picker results arrive in onActivityResultImageCommon, which reloads mainBitmap and recenters it.
 * The save task's background step cuts sendBitmap and frees mainBitmap, and saveStateOnPostExecute
 * saves the cut and opens the second step. Back and cancel paths all go through runOldActivity.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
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
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;

public class CreateObjectFirstStepCutActivityCOPY2 extends CutActivityCOPY2 {
	/**
	 * Source-choice dialog from createUserBrush; insertFace, insertImage and the preview click
	 * dismiss it, so it must have been created first.
	 */
	protected AlertDialog helpDialog;
	/**
	 * Cut result handed from the background step to saveStateOnPostExecute, which recycles it
	 * after saving.
	 */
	Bitmap sendBitmap = null;
	/**
	 * Preference key under which the remaining trial count is read.
	 */
	private String prefKey = "objectConstructor";
	/**
	 * Count used when no value is stored yet, so a fresh install starts at 2.
	 */
	private int DEFAULT_NAMBER_OF_TRIAL_BRUSHES = 2;
	/**
	 * Loaded on every start and placed in the trial dialog text; a Cancel button appears only
	 * above zero.
	 */
	private int numberOfAvailableArtBrush =0;
	private String CreateObjectFirstStepCutShowHelpText;
	private String CreateObjectFirstStepCutShowHelpTitle;
	
	@Override
	protected void initStrings(){
		mainlayout = R.layout.cut_layout;
		stepAdd = R.string.stepCreateObjectFirstStepCut;
		stepAddDescription = R.string.stepCreateObjectFirstStepCutDescription;
		
		CreateObjectFirstStepCutShowHelpTitle = getString(R.string.createObjectFirstStepCutShowHelpTitle);
		CreateObjectFirstStepCutShowHelpText = getString(R.string.createObjectFirstStepCutShowHelpText);
	}
	/**
     * Datas and methods to save image cut to userObjectFile file
     */
    private final String originalUri = "originalUri";
    /**
     * Folder name given to saveBitmapWithUriToFolder for the cut.
     */
    private final String userObjectFile = "userObjectFile";
	
	/**
	 * @Description result Statuses.Constant integer means codes for "result"
	 *              Intents to make possible exchange operations between
	 *              different activities.
	 */
	private final int TAKE_PHOTO_ACTIVITY = 21;
	/**
	 * These codes separate camera and picker results; other codes make the screen finish.
	 */
	private final int LOAD_IMAGE_ACTIVITY = 22;
	/**
	 * Pictures watch parameter. Bitmaps is loaded with PRESCALE_BITMAP_CONSTANT
	 * = X where screen is X * screensize 
	 */
	protected float PRESCALE_BITMAP_CONSTANT = 1.f;
	/**
	 * Row created by insertFace for the camera; kept across recreation so the result handler can
	 * still use it.
	 */
	protected Uri photoUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the camera may be in front while the system recreates this screen
		if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate.
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * Make preparations when background thread did his work. 
	 */
	@Override
	protected void saveStateOnPostExecute() {
		Intent intentNewBrush = new Intent(this, CreateObjectSecondStepClearActivity.class);
		Bundle bundleNewBrush = new Bundle();
		// The next step gets the uncut image's URI under originalUri and the saved cut as the
		// data.
		bundleNewBrush.putString(originalUri, imageUri.toString());
		intentNewBrush.putExtras(bundleNewBrush);
		// The cut is saved before it is recycled, because recycling frees its pixels.
		intentNewBrush.setData(BitmapParamHelper.saveBitmapWithUriToFolder(this,sendBitmap, userObjectFile));
		if(sendBitmap!=null) sendBitmap.recycle();
		// Result code 2 is stored for the calling screen before the second step is launched.
		setResult(2, intentNewBrush);
		startActivityForResult(intentNewBrush,0);
	}
	
	/**
	 * Cuts the selected part of the main bitmap in the background thread
	 * and releases the main bitmap
	 */
	@Override
	protected void saveStateInBackground() {
		// mainBitmap is freed right after the cut, since the cut is all the next step needs.
		sendBitmap = drawPartOfBitmap(mainBitmap);
		if(mainBitmap!=null) mainBitmap.recycle();
	}

	/**
	 * 
	 *            Part of data return from activity
	 */
	@Override
	protected void onActivityResultImageCommon(int requestCode, int resultCode,
			Intent data) {
		if ((requestCode == TAKE_PHOTO_ACTIVITY || requestCode == LOAD_IMAGE_ACTIVITY)&& resultCode == RESULT_OK) {

			// A camera result is taken from photoUri, where EXTRA_OUTPUT sent the image; a picker
			// result carries its URI in the returned intent.
			Uri uri = requestCode == TAKE_PHOTO_ACTIVITY ? photoUri : data.getData();
			// The previous bitmap is freed before the new one is decoded.
			if(mainBitmap!=null) mainBitmap.recycle();
			mainBitmap = BitmapParamHelper.loadScaledBitmap(getBaseContext(), uri,
					(int) (MemoryHelper.getDisplayWidth(this)*PRESCALE_BITMAP_CONSTANT), 
					(int) (MemoryHelper.getDisplayHeight(this)*PRESCALE_BITMAP_CONSTANT), true);
			// One factor for both axes keeps the aspect ratio.
			oldMainScaleX = findBitmapPreScale(mainBitmap);
			oldMainScaleY = oldMainScaleX;
			// Centers the image: a 480-pixel display, a 300-pixel bitmap and a scale of 1.2 give
			// (480 - 360) / 2 = 60.
			sampleViewIntervalX = (float) ((sizeXofDisplay - (mainBitmap
					.getWidth() * oldMainScaleX)) / 2.f);
			sampleViewIntervalY = (float) ((sizeYofDisplay - (mainBitmap
					.getHeight() * oldMainScaleY)) / 2.f);
			
			sampleView.invalidate();
			DialogHelper.showDialogOnlyOnce(this, "create_object_first_step_cut",CreateObjectFirstStepCutShowHelpTitle, CreateObjectFirstStepCutShowHelpText);
		} else if((requestCode == TAKE_PHOTO_ACTIVITY || requestCode == LOAD_IMAGE_ACTIVITY)&& resultCode == RESULT_CANCELED) {
			if (requestCode == TAKE_PHOTO_ACTIVITY && photoUri != null) getContentResolver().delete(photoUri, null, null); // no photo: drop the empty row
			// After a cancel the source dialog reopens for another try.
			createUserBrush();
		}else{
			// Any other result is passed up and this screen closes.
			setResult(resultCode);
			finish();
		}
	}
	
	private void initTrialDialog(){
		boolean isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		// Only non-pro users see the trial dialog, once per start.
		if(!isProVersion){
			availableInProVersionOnlyDialogCustom();
		}
	}
	
	public void availableInProVersionOnlyDialogCustom(){		
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);
		// The message wraps the count between two strings, for example "<first part> 2 <second
		// part>".
		String dialogText = getString(R.string.trialVersionObjectConstructorTextFirstPart)
		+" "+numberOfAvailableArtBrush+" "
		+getString(R.string.trialVersionObjectConstructorTextSecondPart);

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
		helpBuilder.setTitle(R.string.trialVersionObjectConstructorTittle);
		helpBuilder.setMessage(dialogText);
		helpBuilder.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				versionAnalyzer.openPaidVersion();
			}
		});
		
		helpBuilder.setNeutralButton(R.string.dialogEarnByGetjar, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				earnFullVersionByGetJar();
			}
		});
		
		// With zero left only the buy and earn buttons are offered.
		if(numberOfAvailableArtBrush>0){
			helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}

		final AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}

	public void createUserBrush(){
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
		helpBuilder.setTitle("Create new object");
		helpBuilder.setMessage("You can take photo, choose picture from gallery or use current image");

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.pop_up_create_user_object,null);
		helpBuilder.setView(layout);
		helpBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				runOldActivity();
			}
		});
		ImageView iv = (ImageView) layout.findViewById(R.id.imageViewCurrentImage);
		iv.setImageBitmap(mainBitmap);
		// Tapping the preview keeps the current image, shows the one-time help and closes the
		// dialog.
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogHelper.showDialogOnlyOnce(CreateObjectFirstStepCutActivityCOPY2.this, "create_object_first_step_cut",CreateObjectFirstStepCutShowHelpTitle, CreateObjectFirstStepCutShowHelpText);
				helpDialog.dismiss();
			}
		});
		
		// Stored in the field so the handlers and the cancel listener can dismiss it.
		helpDialog = helpBuilder.create();

		// Back or an outside touch behaves like the Cancel button.
		helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				helpDialog.dismiss();
				runOldActivity();
			}
		});
		helpDialog.show();
	}
	protected void runOldActivity(){
		// Unless this screen was opened from the final activity, the canvas screen reopens on the
		// same image; this screen always finishes.
		if(!fromFinalActivityBool){
			Intent addCanvasIntent = new Intent(this, AddCanvasWithMovementObjectActivity.class);
			addCanvasIntent.setData(imageUri);
			Bundle b = new Bundle();
			b.putBoolean(CreateObjectFirstStepCutActivity.openUserObject, false);
			addCanvasIntent.putExtras(b);
			startActivity(addCanvasIntent);
		}
		finish();
	}
	/**
	 * Respond on click on the take photo button
	 * 
	 * @param v
	 *            clicked view
	 */
	public void insertFace(View v) {
		/*
		 * create name of image file for insert
		 */
		Time time = new Time();
		time.setToNow();
		// The first 13 characters of Time.toString() keep the date and the hour and minute, so
		// photos taken in the same minute share a title.
		String photoName = "Photo_" + time.toString().substring(0, 13) + ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, photoName);
		values.put(MediaStore.Images.Media.DESCRIPTION,
				"Image captured by camera");
		// The returned row URI is where the camera writes through EXTRA_OUTPUT.
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		/*
		 * type of video quality make possible if this will be making with
		 * higher resolution MediaStore.EXTRA_VIDEO_QUALITY, values = 0;
		 */
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		/*
		 * It is main request when making photo
		 */
		startActivityForResult(intent, TAKE_PHOTO_ACTIVITY);
		helpDialog.dismiss();
	}

	/**
	 * To choose photo from file
	 * 
	 * @param v
	 */
	public void insertImage(View v) {
		Intent photoPickerIntent = new Intent(this, ChoosePhotoActivity.class);
		startActivityForResult(photoPickerIntent, LOAD_IMAGE_ACTIVITY);
		// The dialog is dismissed after the picker is launched.
		helpDialog.dismiss();
	}

	
@Override
protected void onStartImageCommon(){
	// The trial count is read before initTrialDialog so the dialog shows the current value.
	numberOfAvailableArtBrush = TrialPreferencesHelper.getPrefs(this, prefKey,DEFAULT_NAMBER_OF_TRIAL_BRUSHES);
	PRESCALE_BITMAP_CONSTANT=TrialPreferencesHelper.getScale(this);
	initTrialDialog();
	
}
	
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The hardware back key takes the same exit path as Cancel and consumes the event.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		runOldActivity();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}

@Override
protected void onDestroyBitmaps() {
	// Frees all three bitmaps this screen may hold; the null checks cover ones that were never
	// created.
	if(tempBitmap!=null) tempBitmap.recycle();
	if(mainBitmap!=null) mainBitmap.recycle();
	if(sendBitmap!=null) sendBitmap.recycle();
}
}
