/*
 * Lets the user build an art brush from several objects, picked either from a downloadable gallery
 * tree or from their own saved images. The picked objects are kept in SimpleObjectList, which
 * always ends with an "add" entry; new picks go in at the front and the ListView is rebuilt after
 * each change. Gallery clicks call constructGrid, which walks parent ids through historyMassive,
 * or switch SPESIAL_MOD to the user-object list. Each pick ends in onPostExecuteDownloadTask or
 * drawCanvas_user. OK runs SaveNewBrushTask, which draws the objects side by side into a strip,
 * saves it with a preview and a database row, then opens AddCanvasArtBrushActivity.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanleria.android.common.facebookcontent.FacebookContentHelper;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.adapter.GalleryAdapter;
import com.lanleria.android.imagecommon.adapter.GalleryAdapterUserBrush;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItemListBuilder;
import com.lanleria.android.imagecommon.canvas.staff.ImageListAdapterConstructBrush;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;
import com.lanleria.android.imagecommon.database.FillDataBaseHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * user constuct art brush
 * 
 *
 */
public class AddCanvasArtBrushConstructorActivity extends AddCanvasActivity {
	/**
	 * Root parent id for the gallery tree; initStrings copies it into CONTENT_CONST.
	 */
	private long CUSTOM_CONTENT_CONST = 100000;
	/**
	 * Parent id under which each saved brush is written to the database.
	 */
	private long USER_CONTENT_CONST = 400000;
	/**
	 * Parent id of the user's own objects, shown when SPESIAL_MOD is 1.
	 */
	private long USER_CONTENT_CONST_OBJECT = 600000;
	private int sizeOfSampleView;
	private int sizeOfTemplate = 200;
	private int countOfSimpleObjects = 1; //number of added objects, without the trailing "add" item
	private ListView lictView = null;
	private final int HEIGHT_OF_BRUSH = 400;
	final private int SIZE_OF_BRUSH_PREVIEW_H = 87;
	final private int SIZE_OF_BRUSH_PREVIEW_W = 130;
	private String appDataDir1 = "/Android/data/";
	private String appDataDir2 = "/temp";
	private String appData1 = Environment.getExternalStorageDirectory().getPath();
	private String appData2 = "/";
	private String filename =  "bitmapOrig";
	/**
	 * Above this list size (objects plus the "add" entry), setAdapterToListView is called with
	 * false instead of true.
	 */
	protected int MAX_COUNT_OF_ART_BRUSH_STATES = 6;
	/**
	 * Result code that goBack returns when it closes without saving anything.
	 */
	private int BRUSH_CONSTRUCTOR_NO_ACTION = 18;
	 private boolean isPro = false;
	 private String prefKey = "artBrushConstructor";
	 /**
	  * Number of trial brushes used when no count has been stored under prefKey yet.
	  */
	 private int DEFAULT_NAMBER_OF_TRIAL_BRUSHES = 2;
	 private int numberOfAvailableArtBrush = 0;
	 private String openUserArtBrush = "openUserArtBrush";
	 /**
	  * Gallery mode: 0 browses the template tree, 1 lists the user's own objects.
	  */
	 private int SPESIAL_MOD = 0;
	 String tempFolder = "iMagic";

	/**
	 * Paints a red background and then mBitmap at its own size, with alpha from r; currentScale is
	 * not used.
	 */
	protected void drawCanvas(Canvas canvas,float currentScale) {
		if (showCanvas && mBitmap!=null) {
			Paint paint = new Paint();
			paint.setAlpha((int) r);
			Matrix lTransform = new Matrix();
			canvas.drawColor(Color.RED);
			canvas.drawBitmap(mBitmap, lTransform, paint);
		}
	}

	
	private List<SimpleObject> SimpleObjectList;
	
	/**
	 * Sets the count to the list size minus one, leaving out the trailing "add" entry; for example
	 * [obj, obj, add] gives 2.
	 */
	private void calculateCountOfSimpleObjects(){
		countOfSimpleObjects = -1;
		for (SimpleObject simpleObject : SimpleObjectList) {
			countOfSimpleObjects++;
		}
	}
	
	
	/**
	 * Sizes the sample view to 80% of the shorter display side. The scale is an int division by
	 * sizeOfTemplate, so a 720-pixel side gives 576 / 200 = 2.
	 */
	public void initMainBitmap() {
		imageUri = getIntent().getData();
		getDisplayMetric();
		if (sizeXofDisplay<sizeYofDisplay){
			 sizeOfSampleView = (int)((float)sizeXofDisplay*0.80f);
		}else{
			 sizeOfSampleView = (int)((float)sizeYofDisplay*0.80f);
		}
		scale = sizeOfSampleView/sizeOfTemplate;
	
	}
	
	protected void initSizeBar(){
		//nothing to do
	}
	
	protected void initMainView() {
		sampleView = new ImageCommonActivity.SampleView(this);
       controlInflater = LayoutInflater.from(getBaseContext());
       ViewGroup viewControl = (ViewGroup)controlInflater.inflate(mainlayout, null);
       NavigatorPanelHelper.setStepInformation(viewControl,stepAdd,stepAddDescription);
       setContentView(viewControl);
       RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT,
              RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        
        // Starts the list with only the "add" entry (id -1), so a click on the last position
        // always opens the gallery.
        SimpleObjectList = new ArrayList<SimpleObject>();
        SimpleObject s = new SimpleObject(-1L);
        SimpleObjectList.add(s);
        
        lictView = (ListView)findViewById(R.id.listview);
        setAdapterToListView(true);
        
	}
	
	/**
	 * PLUS is handed to the adapter; callers pass false once the list grows past
	 * MAX_COUNT_OF_ART_BRUSH_STATES.
	 */
	private void setAdapterToListView(boolean PLUS){
		
		ImageListAdapterConstructBrush adapter = new ImageListAdapterConstructBrush(this, SimpleObjectList, PLUS);
		lictView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicking the last position (the "add" entry) opens the gallery. Any other
				// position shows the delete dialog once, because CREATE_DIALOG is cleared after
				// the first time.
				calculateCountOfSimpleObjects();
				boolean CREATE_DIALOG = true;
				for (SimpleObject simpleObject : SimpleObjectList) {
					if (position == countOfSimpleObjects){
						showGallery();
						CREATE_DIALOG = false;
						continue;
					}
					if (CREATE_DIALOG){
						showPopUp(position);
						CREATE_DIALOG = false;
					}
					
				}
				
			}
		});
		if (lictView.getAdapter()!=null){
		lictView.destroyDrawingCache();}
		lictView.setAdapter(adapter);
	}
	/**
	 * Asks whether to remove the object at position. On Delete it takes the object out of the list
	 * and rebuilds the adapter with PLUS true.
	 */
	private void showPopUp(final int position){
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.deleteDialogTitle);
		helpBuilder.setMessage(R.string.deleteDialogMessage);
		LayoutInflater layoutInflater = getLayoutInflater();
		View deleteOrNoImage = layoutInflater.inflate(R.layout.pop_up_dialog_delete_or_no_item, null);
		helpBuilder.setView(deleteOrNoImage);
		
		ImageView image = (ImageView)deleteOrNoImage.findViewById(R.id.image);
		// The "add" entry has no preview, so a 50x50 thumbnail is loaded only for real objects.
		if (position!=countOfSimpleObjects){
			image.setImageBitmap(BitmapParamHelper.loadScaledBitmap(this, SimpleObjectList.get(position).previewUri, 50, 50, false));
		}
		
		
		helpBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SimpleObjectList.remove(position);
				setAdapterToListView(true);
			}
		});
		
		helpBuilder.setNegativeButton("Cansel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//nothing to do
			}
		});
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
		
	}
	private void showGallery(){
       gallery.setVisibility(View.VISIBLE);
	}
	private void hideGallery(){
		 gallery.setVisibility(View.INVISIBLE);
	
	}
	
	
	
	
	/**
	 * The gallery starts hidden; it appears only when the "add" entry is clicked.
	 */
	public void initView() {
		findView();
		initGallery();
		hideGallery();
        
	}
	
	
	
	
	@Override
	protected void onDestroyViewCash() {
		if(okButton.getDrawingCache()!=null){
			okButton.getDrawingCache().recycle();}
		if(cancelButton.getDrawingCache()!=null){
			cancelButton.getDrawingCache().recycle();}
		
		if(gallery.getDrawingCache()!=null){
			gallery.getDrawingCache().recycle();}
		
		if(topLayout.getDrawingCache()!=null){
			topLayout.getDrawingCache().recycle();}
		
	}
	
	
	
	public void findView() {
		sizeBar = (SeekBar) findViewById(R.id.sizeBar); 
		okButton = findViewById(R.id.fpBtnOK);
		gallery  = (Gallery)  findViewById(R.id.mygallery);
		cancelButton = findViewById(R.id.fpBtnCancel);
		topLayout = (RelativeLayout)findViewById(R.id.framemainTopPanel);
	}

	
	public void initStrings() {
		stepAdd = R.string.stepCreateBrush;
		stepAddDescription = R.string.stepCreateBrushDescription;
		downloadDialogTitle = R.string.downloadMaskDialogTitle;
		downloadDialogMessage = R.string.downloadMaskDialogMessage;
			mainlayout = R.layout.artbrush_construct_brush_main;
		
	        // Makes the gallery root the custom-object tree; initaddBackOption and constructGrid
	        // compare ids against this value.
	        CONTENT_CONST = CUSTOM_CONTENT_CONST;
	}
	
	
	protected void constructGridWithCONTENT_CONST(){
		constructGrid(CONTENT_CONST, false);}
	
	
	/**
	 * A back entry is offered everywhere except at the root.
	 */
	public void initaddBackOption(long id){
			 addBackOption = id!=CONTENT_CONST;
	}
	
	/**
	 * Returns real unchanged; res is not used.
	 */
	public float zoomCalculation(float real, float res) {
		
		return real;
	}
	/*
	 * DIALOG CONTROL PANEL
	 */
	
	
	protected void hideControlPanel(){

	}
	
	protected void showControlPanel(){

		
	}
	
	/**
	 * onPreExecute of the download task
	 * 
	 */
	
	protected void preExecuteOfDownloadTask() {
	
	}
	
	/**
	 * onPostExecute of the download task: adds the downloaded object to the brush list
	 * 
	 */
	
	protected void onPostExecuteDownloadTask(long id) {
		// Closes the progress dialog of the finished download before the result is handled.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if ( mBitmap == null ) {
            DialogHelper.showDialog(this, R.string.internetErrorTitle, R.string.internetErrorMessage);
        }
		else {
			if (mBitmap!=null){
				// Puts the downloaded object at the front of the list, so the "add" entry stays
				// last.
				SimpleObjectList.add(0,new SimpleObject(this, mBitmap,  1f, sizeXofDisplay,  sizeYofDisplay,  currentId, 1f,1f));
				hideGallery();
				
				
					// Over MAX_COUNT_OF_ART_BRUSH_STATES entries, for example 7 with 6 objects,
					// the adapter gets PLUS false.
					if (SimpleObjectList.size()<=MAX_COUNT_OF_ART_BRUSH_STATES){
						setAdapterToListView(true);
					}else{
						setAdapterToListView(false);
					}
			
				
				mBitmap.recycle();
			}
			
			// Clears the overlay marker on the gallery item and redraws the selected tile with its
			// own image.
			GalleryItem item = ((GalleryAdapter) gallery.getAdapter()).getById(id);
			item.overlayImageId = -1;
            if (gallery.getSelectedView() instanceof ImageView) {
                    ImageView imageView = (ImageView) gallery.getSelectedView();
                    imageView.setImageResource(item.imageId);
                    imageView.invalidate();
            }
            // After a deep pick, the gallery goes back to the root grid and the history is cut to
            // one level.
            if (lengthOfHistoryMassive>1){
				constructGridWithCONTENT_CONST();
				lengthOfHistoryMassive = 1;
			}
            Log.e("IMAGIC",""+numberOfAvailableArtBrush);
		}
	}
	
	
	protected void insertCanvasP(){
		//insert canvas
	}
	
	/**
	 * when "OK" pressed
	 * save new brush
	 * 
	 */
	
	protected void goNext(View view){
		// Free users with no trial brushes left get the pro dialog. Otherwise the brush is saved
		// only when there is at least one object, which keeps the strip width in SaveNewBrushTask
		// above zero.
		calculateCountOfSimpleObjects();
		if (!isPro && numberOfAvailableArtBrush<1){
				availableInProVersionOnlyDialogCustom();
		}else{	
		if (countOfSimpleObjects>0) {
			 new SaveNewBrushTask(true).execute(new Long[] { new Long(1) });
		}
		}
	}

	/**
	 * when "cansel" pressed
	 * 
	 */

	protected void goBack() {

		// With objects in the list, showPopUpDialogToAbAdonallChanges handles leaving. With none,
		// the bitmaps are recycled and the activity closes with BRUSH_CONSTRUCTOR_NO_ACTION.
		calculateCountOfSimpleObjects();
		if (countOfSimpleObjects > 0) {
			showPopUpDialogToAbAdonallChanges();
		}else{
			if (canvasBitmap != null)
				canvasBitmap.recycle();
			if (oldBitmap != null)
				oldBitmap.recycle();
			if (mBitmap != null)
				mBitmap.recycle();
			Intent mIntent = new Intent();
			this.setResult(BRUSH_CONSTRUCTOR_NO_ACTION,mIntent);
			finish();
		}

	}
	
	
	/**
	 * Builds and stores the brush strip off the UI thread. It reads countOfSimpleObjects as set by
	 * goNext just before it starts.
	 */
	class SaveNewBrushTask extends AsyncTask <
		Long, // Params ID
		Long, // progress
		Long // Result
		> {

	private boolean showProgressBar;
	
	public SaveNewBrushTask(boolean showProgressBar) {
	    this.showProgressBar = showProgressBar;
	}
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    if (showProgressBar) {
	            progressDialog = ProgressDialog.show(AddCanvasArtBrushConstructorActivity.this,
	            getResources().getString(R.string.progressDialogLoadingTitle),
	            getResources().getString(R.string.progressDialogLoadingText),
	            true);
	    }
	    else {
	            progressDialog = null;
	    }
	}
	
	@Override
	protected Long doInBackground(Long... ids) {
		
		
		// Exactly one id is required; any other number of ids returns null and saves nothing.
		if ( ids == null || ids.length != 1 ) {
	            return null;
	    }
		else{// write option to save
			// Each object gets a 400x400 cell in one row; 3 objects give a 1200x400 strip.
			mBitmap = Bitmap.createBitmap(countOfSimpleObjects*400, 400, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			
			int position = -1;
			for (SimpleObject simpleObject : SimpleObjectList) {
				Bitmap bitmap;
				position++;
				// Positions at or past the count (the trailing "add" entry) are skipped.
				if (position<countOfSimpleObjects){
					// User objects load from their file uri; templates load from their gallery id.
					if (simpleObject.userObject){
						bitmap = BitmapParamHelper.getBitmap(AddCanvasArtBrushConstructorActivity.this, simpleObject.imageUri);
					}else{
						bitmap = BitmapParamHelper.openShablonAccordingDownloadStatus(simpleObject.getId(),AddCanvasArtBrushConstructorActivity.this);
					}

					int h = bitmap.getHeight();
					int w = bitmap.getWidth();
					
					// Scales the longer side to 400 and uses the activity's shared scale field to
					// do it. An 800x600 image at position 2 gets scale 0.5 and is drawn 400x300 at
					// x = 800.
					if (w>h){
						scale = 400f/w;
					}else{
						scale = 400f/h;
					}
					
					Matrix m = new Matrix();
					m.preScale(scale, scale);
					m.postTranslate(position*400, 0);
					
					canvas.drawBitmap(bitmap, m, PaintHelper.getOrdinaryPaint());
					bitmap.recycle();
				}
				
			}
			//save brush to memory
			BitmapParamHelper.createDirIfNotExists(appDataDir1+tempFolder+appDataDir2);
			Date d = new Date();
			// The strip goes to external storage as "brush" plus the current time in milliseconds.
			// The preview below uses the same timestamp, so the two files pair up.
			String uriForPaidBrush = appData1+appDataDir1+tempFolder+appDataDir2+appData2+"brush"+d.getTime();
			File uriForPaidBrushFile = new File(uriForPaidBrush);
			BitmapParamHelper.saveBitmap(AddCanvasArtBrushConstructorActivity.this, mBitmap, uriForPaidBrushFile, Bitmap.CompressFormat.PNG, 100);
				//scale==================== for preview
			Bitmap resizedBitmap = Bitmap.createBitmap(SIZE_OF_BRUSH_PREVIEW_W, SIZE_OF_BRUSH_PREVIEW_H, Bitmap.Config.ARGB_8888);
			Matrix m = new Matrix();
			// The preview scale is the smaller of height fit (87/400) and width fit (130 / (400 *
			// count)). With 3 objects, 130/1200 ≈ 0.108 wins. With 1 object, 0.2175 wins.
			float h = 87f/400f; //resize to 87
			float w = (float)SIZE_OF_BRUSH_PREVIEW_W/(HEIGHT_OF_BRUSH*countOfSimpleObjects);

			if (h>w){
				h = w;
			}
			
			m.preScale(h,h);
			// Centres the scaled strip. With 1 object the strip is 87 wide, so the x offset is
			// (130 - 87) / 2 = 21.5 and the y offset is 0.
			m.postTranslate(( SIZE_OF_BRUSH_PREVIEW_W - HEIGHT_OF_BRUSH*h*countOfSimpleObjects)/2f, (SIZE_OF_BRUSH_PREVIEW_H - HEIGHT_OF_BRUSH*h)/2f);
			
			Canvas bcanvas = new Canvas(resizedBitmap);
			bcanvas.drawColor(Color.WHITE);
			bcanvas.drawBitmap(mBitmap, m, PaintHelper.getOrdinaryPaint());
			
			// save brush preview to memory
			String uriForPreviewPaidBrush = appData1+appDataDir1+tempFolder+appDataDir2+appData2+filename+d.getTime();
			File uriForPreviewPaidBrushFile = new File(uriForPreviewPaidBrush);
			BitmapParamHelper.saveBitmap(AddCanvasArtBrushConstructorActivity.this, resizedBitmap, uriForPreviewPaidBrushFile, Bitmap.CompressFormat.PNG, 100);
			
			if (resizedBitmap!=null){
				resizedBitmap.recycle();
			}
			//============================================================= for preview
			FillDataBaseHelper.addItemToDB(AddCanvasArtBrushConstructorActivity.this, USER_CONTENT_CONST, uriForPaidBrush, uriForPreviewPaidBrush, uriForPaidBrush);
			return (ids[0]);
	    }
	}
	
	@Override
	protected void onPostExecute(Long id) {
	    super.onPostExecute(id);
	    // A successful save by a free user uses one trial brush and stores the new count under
	    // prefKey.
	    if (!isPro && numberOfAvailableArtBrush>0){
	    	numberOfAvailableArtBrush -=1;
	    	 TrialPreferencesHelper.setPrefs(AddCanvasArtBrushConstructorActivity.this, prefKey,numberOfAvailableArtBrush);
	    }
	    

        if (canvasBitmap != null)
                canvasBitmap.recycle();
        if (oldBitmap != null)
                oldBitmap.recycle();
        if (mBitmap != null)
                mBitmap.recycle();
        
        
       
        // Leaves for the art brush screen once the bitmaps are recycled.
        postExSaveTask();
        
	}
	}
	
	/**
	 * Opens AddCanvasArtBrushActivity with the same image uri and the openUserArtBrush flag set to
	 * true, then closes this screen.
	 */
	public void postExSaveTask(){
		Intent mIntent = new Intent(this, AddCanvasArtBrushActivity.class);
		mIntent.setData(imageUri);
		Bundle bBundle = new Bundle();
		boolean ok = true;
		bBundle.putBoolean(openUserArtBrush, ok);
		mIntent.putExtras(bBundle);
		startActivity(mIntent);
		finish();
	}
	
	
	//DIALOGS
	 private void initTrialDialog(){ 
		  // Works out whether the app is the pro version. If not, the trial dialog is shown each
		  // time the screen starts.
		  AbstractVersionAnalyzer versionAnalyzer =
              VersionAnalyzerFactory.createVersionAnalizer(this);
      isPro = versionAnalyzer.isProVersion();
     	               

  if (!isPro){
                      availableInProVersionOnlyDialogCustom();
              }
	  
}
	
	
	
	
	
	@Override
	protected void onStartImageCommon() {
		 // Loads the remaining trial count before initTrialDialog, because the dialog text shows
		 // that count.
		 numberOfAvailableArtBrush = TrialPreferencesHelper.getPrefs(AddCanvasArtBrushConstructorActivity.this, prefKey, DEFAULT_NAMBER_OF_TRIAL_BRUSHES);
		 initTrialDialog();
	     
	}
	
	
	/*CUSTOM DIALOG*/
	
    public void availableInProVersionOnlyDialogCustom() {
		final AbstractVersionAnalyzer versionAnalyzer =
			VersionAnalyzerFactory.createVersionAnalizer(this);
		// The message puts the remaining trial count between two string resources.
		String text = getString(R.string.trialVersionArtBrushConstructorTextFirstPart)+" "+numberOfAvailableArtBrush+" "+getString(R.string.trialVersionArtBrushConstructorTextSecondPart);
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
				this,
				android.R.style.TextAppearance_Theme_Dialog));
		helpBuilder.setTitle(R.string.trialVersionArtBrushConstructorTittle);
		helpBuilder.setMessage(text);
		helpBuilder.setPositiveButton(
				R.string.dialogBuyOnMarket,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						 
						versionAnalyzer.openPaidVersion();
						} }
				);
			
		helpBuilder.setNeutralButton(
				R.string.dialogEarnByGetjar,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						earnFullVersionByGetJar();
					}
				} );
		// Cancel is offered only while trial brushes remain. With 0 left, the dialog offers only
		// the buy button and the neutral button.
		if (numberOfAvailableArtBrush>0){
			helpBuilder.setNegativeButton(
						R.string.dialogCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
						        //nothing to do
							}
					} );
		}
		
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}
    
    
    
    protected void constructGrid(long id,
			GalleryItem item, boolean returnedToPrevious) {
		// Runs unless the item's image is po_8 and Facebook content is not active.
		if ( item == null || item.imageId != R.drawable.po_8  || FacebookContentHelper.isActiveFacebookContent(this)) {
			Cursor cursor = null;
	        	try {
	        		GalleryItem[] gItem;
	        		// In user mode the grid always lists the children of
	        		// USER_CONTENT_CONST_OBJECT, whatever id was passed.
	        		if (SPESIAL_MOD == 1){
	        			Log.e("IMAGIC"," SPESIAL_MOD == 1   new GalleryAdapterUserBrush");
	        			cursor = mDbHelper.fetchAllTodosWithCurrentParentId(USER_CONTENT_CONST_OBJECT);
	        			gItem = GalleryItemListBuilder.createListUserBrush(this, cursor, false);
    					GalleryAdapter gAdapter = new GalleryAdapterUserBrush(this, gItem, false);
    					gallery.setAdapter(gAdapter);
	        		}else{
	        			Log.e("IMAGIC"," else");
	        			cursor = mDbHelper.fetchAllTodosWithCurrentParentId(id);
	        			initaddBackOption(id);
	        			// At the root, or with empty history, the list is built with p_custom_obj
	        			// as an extra image; position 0 of the gallery is handled as the way into
	        			// user mode.
	        			if ( lengthOfHistoryMassive == 0 || id == CONTENT_CONST  ) {
				        	gItem = GalleryItemListBuilder.createList(this, cursor, addBackOption,null,R.drawable.p_custom_obj);
				        }
				        else {
						            if (lengthOfHistoryMassive == 1 && id == USER_CONTENT_CONST_OBJECT) {
						            	gItem = GalleryItemListBuilder.createListUserBrush(this, cursor, false);
						            }
						            else {
						            	  gItem = GalleryItemListBuilder.createList(this, cursor, addBackOption);
						            }
				        }
				        // A result with other than one entry is shown as a new grid level: it
				        // replaces the top history entry when returning, or is pushed otherwise. A
				        // single-entry result is handled as the pick itself: paid items show the
				        // pro dialog, free ones go to drawCanvas(id).
				        if ( gItem.length != 1 ) {
				            	if (returnedToPrevious){
				            		historyMassive[lengthOfHistoryMassive-1] = id;
				            	}
				            	else{
					            	historyMassive[lengthOfHistoryMassive] = id;
					            	lengthOfHistoryMassive++;
				            	}
				            	if (id == USER_CONTENT_CONST_OBJECT){
				            		GalleryAdapter gAdapter = new GalleryAdapterUserBrush(this, gItem, false);
			    					gallery.setAdapter(gAdapter);
				            	}else{
				            		GalleryAdapter gAdapter = new GalleryAdapter(this, gItem);
			    					gallery.setAdapter(gAdapter);
				            	} 
				             }
				             else {
				            	 
				            	 GalleryAdapter galleryAdapter = (GalleryAdapter) gallery.getAdapter();
				            	 GalleryItem selectedItem = galleryAdapter.getById(id);
				            	 if (GalleryItemListBuilder.isPaidItem(selectedItem)) {
				                            availableInProVersionOnlyDialog();
				                    }
				                    else {
				                            drawCanvas(id);  
				                    }
				             }
				  }
	        	} catch (Exception e) {
	        		Log.e(TAG, "Error in transaction" + e.toString());
	        	} finally {
	        		// Closes the cursor whether the grid was built or an exception was logged.
	        		cursor.close();
	        	}
		}

	}
	
    protected void initGallery () {
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Template mode: position 0 goes back a level, enters user mode at depth 1, or
				// only sets user mode at depth 0; other positions open the clicked item.
				if (SPESIAL_MOD == 0){
					if( position == 0 && lengthOfHistoryMassive > 1) {
						Log.e("IMAGIC","returnToPriveousMenu");
						returnToPriveousMenu();
					}
					else if( position == 0 && lengthOfHistoryMassive == 1) {
						SPESIAL_MOD = 1;
						Log.e("IMAGIC"," position == 0 && lengthOfHistoryMassive == 1");
						constructGrid(USER_CONTENT_CONST_OBJECT,new GalleryItem(USER_CONTENT_CONST_OBJECT,R.drawable.p_custom_obj), false);
						
					}
					else if( position == 0 && lengthOfHistoryMassive < 1) {
						Log.e("IMAGIC","position == 0 && lengthOfHistoryMassive < 1");
						SPESIAL_MOD = 1;
						
					}else{
							Log.e("IMAGIC","constructGrid");
							GalleryItem selectedItem = (GalleryItem) gallery.getAdapter().getItem(position);
							constructGrid(selectedItem.id, selectedItem, false);
					   }
					}else if(SPESIAL_MOD == 1){
						// User mode: position 0 returns to the template root with the history
						// cleared; other positions add the clicked item, using imageIdString as
						// its file path.
						if (position == 0){
							Log.e("IMAGIC","SPESIAL_MOD == 1 :: position == 0");
							SPESIAL_MOD = 0;
							lengthOfHistoryMassive = 0;
							constructGridWithCONTENT_CONST();
						}else{
							Log.e("IMAGIC","drawCanvas_user");
							String newImageUri = ((GalleryItem) gallery.getAdapter().getItem(position)).imageIdString;
							drawCanvas_user(newImageUri,((GalleryItem) gallery.getAdapter().getItem(position)).imageIdString,((GalleryItem) gallery.getAdapter().getItem(position)).id);
						}
					}	
				}
	        });
		
    
	}
    
    
    
    /**
     * Loads the picked file into mBitmap, recycling the previous one first. It puts a user
     * SimpleObject, carrying that file uri, at the front of the list, then hides the gallery and
     * refreshes the list as a download does.
     */
    protected void drawCanvas_user(String newImageUri,String previewIdString,long id){
		
		if (mBitmap!=null){
			mBitmap.recycle();
		}
		mBitmap = BitmapParamHelper.getBitmap(this, Uri.parse("file://"+newImageUri));
		if (mBitmap!=null){
			SimpleObjectList.add(0,new SimpleObject(this, mBitmap,  1f, sizeXofDisplay,  sizeYofDisplay,  currentId, 1f,1f,true,Uri.parse("file://"+newImageUri)));
			hideGallery();
			
			
				if (SimpleObjectList.size()<=MAX_COUNT_OF_ART_BRUSH_STATES){
					setAdapterToListView(true);
				}else{
					setAdapterToListView(false);
				}
		
			
			mBitmap.recycle();
			
		}
		
	}
    /**
     * Closes the database helper if one is open and recycles the bitmaps held by the list's
     * objects.
     */
    protected void onDestroyImageCommon() {
		if (mDbHelper!=null){
			mDbHelper.close();}
		deleteBitmapInListOfObjects();
		
	}
	
	public void deleteBitmapInListOfObjects(){
		
		for (SimpleObject simpleObject : SimpleObjectList) {
			simpleObject.recycleBitmap();
	}
	
}
}
