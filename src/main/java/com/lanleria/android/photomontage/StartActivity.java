/*
 * Drives the montage app's home screen on top of a shared start activity. On create it reads the
 * launching intent's image URI and extras, then always starts FillDataBaseActivity for a result.
 * The layout, gallery and ads are only built when that result arrives in
 * onActivityResultStartActivity. That method then routes by request and result code: it may open
 * or return the newest user object, build an object from the incoming image, offer a choice
 * dialog, or cut an object or make a wallpaper from a camera shot or a picked image. User objects
 * are rows read through IMagicDbAdapter under the parent id USER_CONTENT_CONST. Methods taking a
 * View dismiss dialog fields set by the builder methods, so those dialogs must have been shown
 * first.
 */
package com.lanleria.android.photomontage;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.common.apps.SendImageToIMontageHelper;
import com.lanleria.android.common.apps.SendToSgalleryHelper;
import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.ChoosePhotoActivity;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;
import com.lanleria.android.photomontage.adapter.GalleryAdapterUserBrush;
import com.lanleria.android.photomontage.adapter.GalleryItemListBuilderIMontage;
import com.lanleria.android.photomontage.brush.CreateNewWallpaperHelper;
import com.lanleria.android.photomontage.canvas.AddCanvasWithMovementObjectActivity;
import com.lanleria.android.photomontage.canvas.CreateFirstUserObject;
import com.lanleria.android.photomontage.canvas.CreateObjectFirstStepCutActivity;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;
import com.lanleria.android.photomontage.database.FillDataBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends com.lanleria.android.imagecommon.StartActivity{
		
	/**
	 * Number of leading gallery positions a non-pro user may open; see the click listener in
	 * initGallery.
	 */
	public static final int FREE_OBJECTS_COUNT = 3;
	
	protected Gallery gallery;
	/**
	 * Compared with resultCode when a child activity returns; when it matches, the newest user
	 * object is either returned to the launching app or opened in the canvas.
	 */
	final protected int RESULT_CREATE_NEW_BRUSH = 33;
	
	protected AlertDialog availableInProVersionOnlyDialog;
	protected AlertDialog createUserObjectDialog;

	private View mainLayout;
		
	
	
	/**
	 * Parent id under which user-created objects are queried in constructGrid, openLastObject and
	 * getLastObjectId.
	 */
	private long USER_CONTENT_CONST = CreateFirstUserObject.USER_CONTENT_CONST;	
	/**
	 * Extra key names read by AddCanvasWithMovementObjectActivity for the scale and the object row
	 * id.
	 */
	protected String scale = "scale";
	protected String userObjectId = "userObjectId";
	protected long userWallpaper;
	
	/**
	 * Number of trailing gallery positions that stay open in non-pro mode. With 10 items,
	 * objectStart is 7, so positions 0 to 2 and 7 to 9 open while 3 to 6 show the pro dialog.
	 */
	private int amountOfLanleriaObject = 3;
	/**
	 * Read from the launch extras; if it equals the gallery-object constant, the object built from
	 * the launch image is opened before the activity finishes.
	 */
	private int toObjectsGallery = 0;
	
	/**
	 * Preference key given to doSomethingOnlyOnce, so the download event is sent on the first run
	 * only.
	 */
	private String downloadMonsters = "downloadMonsters";
	
	
	/**
	 * Request codes for camera and picker results that end in a new wallpaper rather than a new
	 * object.
	 */
	protected int CREATE_NEW_WALLPAPER_PHOTO = 3013;
	protected int CREATE_NEW_WALLPAPER_LOAD_IMAGE = 3014;

	
	/**
	 * Remaining trial wallpaper count. It is loaded in onStart and decremented, never below zero,
	 * after each successful wallpaper capture, then saved back.
	 */
	protected int numberOfAvailableWallpapers = 0;
	protected String numberOfAvailableWallpapersPrefKey = "numberOfAvailableWallpapersPrefKey";
	protected int DEFAULT_NAMBER_OF_TRIAL_WALLPAPER = 1;
	
	/**
	 * 5*60*1000 = 300000, passed unchanged as the content constant to
	 * CreateNewWallpaperHelper.createNewWallpaper.
	 */
	protected long CONTENT_CONST_WALLPAPER_USER = 5*60*1000;
	
	protected String userWalpaperId="userWalpaperId";


	@Override
	protected Intent getFillDataBaseActivityIntent() {
		return new Intent(this, FillDataBaseActivity.class);
	}


	@Override
	protected Intent getFinalActivityIntent() {
		return new Intent(this, FinalActivity.class);
	}

	
	
	@Override
	public void onCreateStartActivity(Bundle savedInstanceState){
		
		
		// Cached in the inherited field and used later by gallery gating, ads and
		// createNewWallpaper.
		isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		
		if (TrialPreferencesHelper.doSomethingOnlyOnce(this, downloadMonsters)){
			FlurryHelper.sendDownloadConst(this, isProVersion);
		}
		
		// maxScale is sent as the "scale" extra whenever an object is opened in the canvas.
		maxScale = (float) MemoryHelper.maxAvaliableScale(this);
		
		// Any exception here is only logged. With no data URI, imageUri.toString() throws before
		// the extras are read, so runConst and constFromApp keep their earlier values. With data
		// but no extras, the read of toObjectsGallery throws after str is set.
		try {
			imageUri = getIntent().getData(); 

			str = imageUri.toString();

			Bundle extra = getIntent().getExtras();
			if (extra != null){
				
				runConst = extra.getInt(SendImageToIMagicHelper.contentToGallery, 0);
				
				constFromApp = extra.getInt("fromApp", 0);
				
			}

			toObjectsGallery = getIntent().getExtras().getInt(SendImageToIMontageHelper.getContentToGalleryString());			
			

		} 
		catch (Exception e){

			Log.v(TAG, "imageUri = " + str);

		}

		// Request code 20 records that an image came with the launch; the result handler checks 20
		// to build an object from it. Both branches start the same activity, and the screen is
		// only built when it returns.
		if (str!=null){

			startActivityForResult(new Intent(this, FillDataBaseActivity.class), 20);

		}else{

			startActivityForResult(new Intent(this, FillDataBaseActivity.class), 0);

		}
		
		Log.e("IMAGIC", "from app:  "+constFromApp);
		
		//universal creation 
		if (getIntent().getExtras()!=null && getIntent().getExtras().getInt("fromApp", 0) == SendImageToIMagicHelper.getGameConst()){
			createUserBrush(null);
		}
	}
	
	
	
	@Override
	protected void onActivityResultStartActivity(int requestCode, int resultCode, Intent data) {
		
		setContentView(R.layout.startcontrol);
		earnButton = findViewById(R.id.earnFullVersion);
		mainLayout = findViewById(R.id.mainLayout);
		
		initGallery();
				
		
		if (!isProVersion){
			adsLayout=(RelativeLayout) findViewById(R.id.linearLayout);
			InMobiAdsHelper.showAds(this, adsLayout);
		}
		
		Log.e("IMAGIC", resultCode + "");
		
		if (resultCode == RESULT_CREATE_NEW_BRUSH){
			// RUN APPLICATION, CREATE OBJECT
			Log.e("IMAGIC", resultCode + " + run activity");


			if (getIntent().getExtras()!=null && getIntent().getExtras().getInt("fromApp", 0) == SendImageToIMagicHelper.getGameConst()){
				
				Intent result = new Intent();
				result.putExtra("path", getLastObjectId());
				
				setResult(RESULT_OK, result);
				
				finish();
				
			}else{
				openLastObject();
			}
			
			
			
		}
		else if ((requestCode == 20)&&(constFromApp == SendImageToIMontageHelper.getMonstersConst())){

			constructLanleriaObject();

			if (toObjectsGallery == SendImageToIMontageHelper.getGalleryObjectConst()){
				openLastObject();
			}
			
			finish();

		}else if (runConst == SendImageToIMagicHelper.RUN_ONLY_CONST ){

			// Reset so that later results do not bring the choice dialog back.
			runConst = 0;
			showRunDialog();
		}
		else if ((requestCode == 21||requestCode == 22) && resultCode == RESULT_OK){
			
			// For request 21 the camera wrote into photoUri, which was set when the capture intent
			// was built; for request 22 the picker returns the URI in data.
			Uri tempUri;
			
			if (requestCode == 21){
				tempUri = photoUri;
			} else {
				tempUri = data.getData();
			}
			
			createUserObjectFromUri(tempUri);					
			
		}
		else if ((requestCode == CREATE_NEW_WALLPAPER_PHOTO||requestCode == CREATE_NEW_WALLPAPER_LOAD_IMAGE) && resultCode == RESULT_OK){
						
			if (numberOfAvailableWallpapers>0){
				numberOfAvailableWallpapers--;				
			}
			TrialPreferencesHelper.setPrefs(this, numberOfAvailableWallpapersPrefKey, numberOfAvailableWallpapers);				
			
			Uri tempUri;
			
			if (requestCode == CREATE_NEW_WALLPAPER_PHOTO){
				tempUri = photoUri;
			} else {
				tempUri = data.getData();
			}
			
			createUserWallpaperFromUri(tempUri);
						
		}else if (resultCode == RESULT_CLOSE){
			 setResult(RESULT_OK);
			 finish();
		}	
		
	}
	
	/**
	 * Loads the image scaled to the display size times PRESCALE_BITMAP_CONSTANT; a 720x1280
	 * display with 0.5 gives 360x640. A failed or null load returns silently without starting the
	 * cut activity. Otherwise the bitmap is put into the intent and saved as the original, and the
	 * local bitmap is recycled before CreateObjectFirstStepCutActivity starts with request code 0.
	 */
	private void createUserObjectFromUri(Uri tempUri) {
		Intent newIntent = new Intent(this, CreateObjectFirstStepCutActivity.class);
		
		Bitmap bitmap = null;
		
		try{
			bitmap = BitmapParamHelper.loadScaledBitmap(getBaseContext(), tempUri, (int)(MemoryHelper.getDisplayWidth(this)*PRESCALE_BITMAP_CONSTANT), (int)(MemoryHelper.getDisplayHeight(this)*PRESCALE_BITMAP_CONSTANT), true);						
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if (bitmap == null) return;
		BitmapParamHelper.putBitmap(this, newIntent, bitmap);
		BitmapParamHelper.saveOrigBitmap(this, bitmap);
		
		if (bitmap != null){
			bitmap.recycle();
		}

		startActivityForResult(newIntent, 0);
	}


	/**
	 * A failure to load the image or create the wallpaper is only logged; the canvas is still
	 * started with request code 1 and a wallpaper id extra of 1.
	 */
	private void createUserWallpaperFromUri(Uri tempUri) {
		try{

			Bitmap bitmap =  BitmapParamHelper.loadScaledBitmap(getBaseContext(), tempUri, (int)(MemoryHelper.getDisplayWidth(this)*PRESCALE_BITMAP_CONSTANT), (int)(MemoryHelper.getDisplayHeight(this)*PRESCALE_BITMAP_CONSTANT), true);						

			CreateNewWallpaperHelper.createNewWallpaper(bitmap, this, CONTENT_CONST_WALLPAPER_USER);
			
			if (bitmap != null){
				bitmap.recycle();
			}	

		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		Intent newIntent = new Intent(getBaseContext(), AddCanvasWithMovementObjectActivity.class);
		
		Bundle extras = new Bundle();
		
		extras.putLong(userWalpaperId, 1);
		
		newIntent.putExtras(extras);
		
		startActivityForResult(newIntent, 1);
	}


	



	@Override
	protected void hideIfPaid() {

		// Queries pro status again instead of using the field. In pro mode it hides the earn
		// button, gives the four buttons 110 dp square layout params, and makes the ads invisible
		// while keeping their space.
		boolean isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();

		if (earnButton != null&&isProVersion) {
			earnButton.setVisibility(View.GONE);

			List<View> buttons = new ArrayList<View>();

			buttons.add(findViewById(R.id.createNewWallpaperButton));
			buttons.add(findViewById(R.id.createUserBrushButton));
			buttons.add(findViewById(R.id.sGalleryButton));
			buttons.add(findViewById(R.id.videoTutorialButton));

			int width = DpHelper.convertToPx(this, 110);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);

			for (View button : buttons){
				button.setLayoutParams(param);
			}			
		}

		if (adsLayout != null&&isProVersion) {
			adsLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	
	/**
	 * Set by showRunDialog. The two methods below dismiss it and then use imageUri from the launch
	 * intent.
	 */
	private AlertDialog createUserObjectOrWallpaperDialog;
	
	public void createUserWallpaperFromAnotherApplication(View view){
		
		createUserObjectOrWallpaperDialog.dismiss();
		
		createUserWallpaperFromUri(imageUri);
		
	}
	
	public void createUserObjectFromAnotherApplication(View view){
		
		createUserObjectOrWallpaperDialog.dismiss();
		
		createUserObjectFromUri(imageUri);
		
	}
	
	
	protected void showRunDialog(){
		
		// Offers the launch image either as an object to cut or as a background. Cancel does
		// nothing beyond the dialog's default dismissal.
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
	     
		helpBuilder.setTitle("Use image");
		helpBuilder.setMessage("Cut an object from image or add it as a background");
			
		 LayoutInflater inflater = getLayoutInflater();
		 
		 View layout1 = inflater.inflate(R.layout.pop_up_create_user_wallpaper_or_object, null);
		 
		 helpBuilder.setView(layout1);
		 
		 			        
		// Add the button
		    helpBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) { 
		            	   
		            	   	   
		               	}
		            });
		          
		   createUserObjectOrWallpaperDialog = helpBuilder.create();
		   
		   createUserObjectOrWallpaperDialog.show();
	}
	
	
	
	
	protected void initGallery() {

		this.gallery = (Gallery) findViewById(R.id.galleryStartActivity);

		// Clicks open the item's image path and row id in the canvas, or show the pro-only dialog
		// for gated positions.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Adapter temp = parent.getAdapter();

				int objectStart = temp.getCount()-amountOfLanleriaObject;

				// This reduces to: pro, or a position below FREE_OBJECTS_COUNT, or a position at
				// or after objectStart.
				if ((isProVersion)||(((position<FREE_OBJECTS_COUNT)||(position>=objectStart))&&(!isProVersion))){


					String newImageUri = ((GalleryItem)gallery.getAdapter().getItem(position)).imageIdString;


					runActivityWithCustomObject(newImageUri, ((GalleryItem)gallery.getAdapter().getItem(position)).id);

				}else{			

					availableInProVersionOnlyObjectDialogCustom();

				}

			}

		});

		constructGrid();

		// Selects position 1 so that the second item is centred when there is more than one.
		if (gallery.getCount()>1){
			gallery.setSelection(1);
		}

	}

	public void availableInProVersionOnlyObjectDialogCustom(){

		// Buy opens the paid version through the version analyzer; the neutral button calls
		// earnFullVersionByGetJar; Cancel only closes the dialog.
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);

		String textString = getString(R.string.trialVersionObjectConstructorTextFirstPart);

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));

		helpBuilder.setTitle(R.string.trialVersionObjectConstructorTittle);

		helpBuilder.setMessage(textString);

		// Add the button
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

		helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 


			}
		});

		AlertDialog helpDialog = helpBuilder.create();

		helpDialog.show();

	}
	
	

	private void constructLanleriaObject() {

		// Decodes the launch image and passes it to CreateFirstUserObject.create, which produces
		// the object that openLastObject may then show.
		Bitmap b = BitmapParamHelper.getBitmap(this, imageUri);

		CreateFirstUserObject.create(this, b);

	}

	protected void constructGrid(){

		// Loads every user-object row under USER_CONTENT_CONST into the gallery adapter. An error
		// is logged and leaves the gallery with no new adapter. The cursor and database are closed
		// in finally.
		IMagicDbAdapter mDbHelper = null;
		Cursor cursor = null;

		try {

			mDbHelper = new IMagicDbAdapter(this);
			mDbHelper.open();

			cursor = mDbHelper.fetchAllTodosWithCurrentParentId(USER_CONTENT_CONST);					

			GalleryItem[] items = GalleryItemListBuilderIMontage.createListUserBrush (this, cursor, false);

			gallery.setAdapter (new GalleryAdapterUserBrush (this, items, false));								

		} catch (Exception e) {

			Log.e(TAG, "Error in transaction" + e.toString());

		} finally {

			cursor.close();

			if (mDbHelper != null){
				mDbHelper.close();
			}

		}

	}



	protected void openLastObject(){

		// Reads imgId and _id from the cursor returned for the newest user-object row and opens
		// that object in the canvas. Any failure is logged and nothing opens.
		IMagicDbAdapter mDbHelper = null;
		Cursor cursor = null;


		String itemImgId = null;

		long rowIdLong = 0;

		try {

			mDbHelper = new IMagicDbAdapter(this);
			mDbHelper.open();

			cursor = mDbHelper.fetchLastTodoWithCurrentParentName(USER_CONTENT_CONST);							

			int columnIdImgId = cursor.getColumnIndexOrThrow("imgId");

			itemImgId = cursor.getString(columnIdImgId);

			int rowId = cursor.getColumnIndexOrThrow("_id");

			runActivityWithCustomObject(itemImgId, Long.parseLong(cursor.getString(rowId)));

			rowIdLong = Long.parseLong(cursor.getString(rowId));


		} catch (Exception e) {

			Log.e(TAG, "Error in transaction" + e.toString());

		} finally {

			cursor.close();

			if (mDbHelper != null){
				mDbHelper.close();
			}


		}


	}


	protected String getLastObjectId(){

		// Returns the newest user object's imgId, or null if the query or the column read fails.
		IMagicDbAdapter mDbHelper = null;
		Cursor cursor = null;
		String itemImgId = null;

		try {

			mDbHelper = new IMagicDbAdapter(this);
			mDbHelper.open();

			cursor = mDbHelper.fetchLastTodoWithCurrentParentName(USER_CONTENT_CONST);							

			int columnIdImgId = cursor.getColumnIndexOrThrow("imgId");

			itemImgId = cursor.getString(columnIdImgId);

		} catch (Exception e) {

			Log.e(TAG, "Error in transaction" + e.toString());

		} finally {

			cursor.close();

			if (mDbHelper != null){
				mDbHelper.close();
			}

		}

		return itemImgId;

	}

	private void runActivityWithCustomObject(String newImageUri, Long Id){

		imageUri=Uri.parse("file://"+newImageUri);



		TrialPreferencesHelper.setCurrentScale(this, 1/PRESCALE_BITMAP_CONSTANT);

		Intent newIntent = new Intent(getBaseContext(), AddCanvasWithMovementObjectActivity.class);
		newIntent.setData(imageUri);


		Bundle extras = new Bundle();
		extras.putLong(userObjectId, Id);
		extras.putFloat(scale, maxScale);

		newIntent.putExtras(extras);

		// Request code 1 matches no dedicated branch, so on return the screen is rebuilt unless
		// the result is RESULT_CREATE_NEW_BRUSH or RESULT_CLOSE.
		startActivityForResult(newIntent, 1);


	}



	//camera

	protected Intent takePhotoWithExternalCameraIntent(){

		// Builds the file name from a prefix of Time.toString() and inserts a MediaStore row. The
		// row's URI goes into photoUri, which the result handler reads for request 21 and
		// CREATE_NEW_WALLPAPER_PHOTO.
		Time today = new Time();
		today.setToNow();

		String fileName = "Photo_"+today.toString().substring(0, 13)+".jpg";

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION,"Image captured by camera");

		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

		return intent;
	}


	public void insertImageCamera(View view){

		// helpDialog is set only by createNewWallpaper, so this handler depends on that dialog
		// having been shown.
		startActivityForResult(takePhotoWithExternalCameraIntent(), CREATE_NEW_WALLPAPER_PHOTO);

		helpDialog.dismiss();

	}

	public void insertImageSDCard(View view){

		startActivityForResult(new Intent(this, ChoosePhotoActivity.class), CREATE_NEW_WALLPAPER_LOAD_IMAGE);

		helpDialog.dismiss();

	}

	public void insertFace(View view){

		// createUserObjectDialog is set by createUserBrush; the result comes back under request
		// 21.
		startActivityForResult(takePhotoWithExternalCameraIntent(), 21);

		createUserObjectDialog.dismiss();

	}


	public void insertImage(View view){

		// The picker's result comes back under request 22, and its URI arrives in data.
		startActivityForResult(new Intent(this, ChoosePhotoActivity.class), 22);

		createUserObjectDialog.dismiss();

	}
	
	
	private AlertDialog helpDialog;
	
	public void createNewWallpaper(View view){
		
		// The dialog opens for pro users or while trial wallpapers remain. Non-pro users also
		// always get the trial dialog, so when the count is above zero both dialogs appear.
		isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		
		if (isProVersion||numberOfAvailableWallpapers>0){
	
		    Log.e("IMAGIC", "createNewWallpaper");
		    
		    AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
		     
		     helpBuilder.setTitle("Add background");

		     helpBuilder.setMessage("You can take photo, choose picture from gallery");
		     
		     
		     
		     LayoutInflater inflater = getLayoutInflater();
		     
		     View layout1 = inflater.inflate(R.layout.pop_up_create_user_wallpaper, null);
		     
		     helpBuilder.setView(layout1);
		                
		    // Add the button
		    helpBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) { 
		            	   
		            	   
		               }
		            });
		            
		     helpDialog = helpBuilder.create();
		            
		     helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				       @Override
				       public void onCancel(DialogInterface arg0) {
				              helpDialog.dismiss(); // when the back button is pressed OR dialog canceled
				       }
		      });
		            
		     helpDialog.show();

		}
	    
	     if (!isProVersion){
				
				availableInProVersionOnlyCustomWalpaperDialog();

			}
	}

	public void createUserBrush(View view){

			// The view argument is unused, which is why onCreateStartActivity can call this with
			// null.
			AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
		     
		     helpBuilder.setTitle("Add Object");

		     helpBuilder.setMessage("take photo or choose picture");
		     
		   	   
		    				 LayoutInflater inflater = getLayoutInflater();
		    				 
		    				 View layout1 = inflater.inflate(R.layout.pop_up_create_user_object, null);
		    				 
		    				 helpBuilder.setView(layout1);
		    		                
		    		    // Add the button
		    	    helpBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which) { 
		            	  
		            	  
		             	}
		           });
		            
		     createUserObjectDialog = helpBuilder.create();
		            
		     createUserObjectDialog.show();
		
	}

	
	public void availableInProVersionOnlyCustomWalpaperDialog(){
		CreateNewWallpaperHelper.showTrialDialog(this, numberOfAvailableWallpapers);
		
	}
	

	@Override
	protected void onStart(){

		super.onStart();

		// Preferences are reloaded on each start, so changes made in other screens take effect on
		// return.
		PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale(this);

		scalePosition = TrialPreferencesHelper.getScalePosition(this);
		
		numberOfAvailableWallpapers = TrialPreferencesHelper.getPrefs(this, numberOfAvailableWallpapersPrefKey, DEFAULT_NAMBER_OF_TRIAL_WALLPAPER);

		// The stored count is replaced with 1000 on every start. The count>0 check in
		// createNewWallpaper therefore passes, and any decrement saved by the result handler is
		// overwritten at the next start.
		numberOfAvailableWallpapers = 1000;
		
		//Flurry
		FlurryHelper.onStartActivity(this);

	}

	@Override
	public String getApplicationKeyForSGallery() {
		// Converts the key to a String by concatenating it with an empty string.
		return SendToSgalleryHelper.getKEY_IMONTAGE()+"";
	}


	
	

}
