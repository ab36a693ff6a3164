/*
 * Places picture objects over a photo taken from the launching intent, lets the user browse a
 * database-backed catalogue of objects in a Gallery, and hands the merged result onward. Gallery
 * taps drive constructGrid, which walks a parent-id hierarchy using historyMassive as a stack, or,
 * when SPESIAL_MOD is 1, lists user-made objects. Picking a leaf loads its bitmap in DownloadTask,
 * or drawCanvas_user for a user file, adds a SimpleObject to SimpleObjectList and enters
 * REDACTION_STATE, where the size bar rescales the current object until done or cancel returns to
 * FIND_OBJECT_STATE. The next button runs AsyncTaskSaveState, which merges the objects into
 * mainBitmap and sets a result intent for FinalActivity. STATE, SPESIAL_MOD,
 * lengthOfHistoryMassive and OBJECT_FROM_GALLERY are shared by the listeners, tasks and back-key
 * handling, so their updates have to stay in step.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.facebookcontent.FacebookActivity;
import com.lanleria.android.common.facebookcontent.FacebookContentHelper;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.ui.AdapterRefreshAware;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.adapter.GalleryAdapter;
import com.lanleria.android.imagecommon.adapter.GalleryAdapterUserObject;
import com.lanleria.android.imagecommon.adapter.ImageListAdapter;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItemListBuilder;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.Iterator;

public class AddCanvasWithMovementObjectActivity extends CanvasMovementActivity implements AdapterRefreshAware{  
	
	/**
	 * Parent id of the catalogue's root level; initStrings sets it to 100000, and
	 * initaddBackOption and constructGrid compare ids against it to tell the root level apart.
	 */
	protected long CONTENT_CONST = 0;
	protected String TAG = "com.lanleria.photoedition";
	protected LayoutInflater controlInflater = null; 
	/**
	 * Stack of the parent ids of the gallery levels opened so far; lengthOfHistoryMassive is its
	 * depth, and entry lengthOfHistoryMassive - 1 is the level on screen.
	 */
	protected long historyMassive[] = new long [10];
	protected int lengthOfHistoryMassive = 0;
	protected float preScaleCanvasWidth = 1;
	protected float preScaleCanvasHeight = 1;
	protected boolean showCanvas = false;
	protected float corSuperSaveX = 0;
	protected float corSuperSaveY = 0;
	public boolean allChangedAreSaved = true;
	/**
	 * Top zoom factor for the size bar; zoomCalculation maps the bar's range to a scale of 1/ZOOM
	 * up to just under 2 - 1/ZOOM.
	 */
	public final float ZOOM = 2;
	public boolean PROGRESSBAR_IS_TRACKKING = false;
	protected boolean OBJECT_FROM_GALLERY = true;
	protected boolean SMTH_IS_LOADING_NOW = false;
	protected boolean START_ACTIVITY = true;
	protected boolean IS_IN_CASE_STATE = false;
	/**
	 * 0 means the catalogue hierarchy is shown in the gallery, 1 means the user-object list is
	 * shown; the gallery click listener reads gallery positions differently in each mode.
	 */
	protected int SPESIAL_MOD = 0;
	/**
	 * Parent id in the database under which user-made objects are stored; constructGrid fetches
	 * with this id whenever SPESIAL_MOD is 1.
	 */
	protected long USER_CONTENT_CONST = 600000L;
	protected int BRUSH_CONSTRUCTOR_CREATE_BRUSH = 17;
	protected int BRUSH_CONSTRUCTOR_NO_ACTION = 18;
	/**
	 * Read by runActivity to decide whether mainBitmap is passed on together with imageUri; the
	 * create-object dialog's checkbox sets it.
	 */
	protected boolean SAVE_STATE = true;
	
	
    /**
     * Intent extra key; when true, onCreateImageCommon opens the user-object list instead of the
     * catalogue root.
     */
    protected final String openUserObject = "openUserObject";
    
    protected SeekBar sizeBar;
	protected View doneButton; 
	protected View unDoneButton;
	protected View listButton;
	protected View okButton;
	protected View cancelButton;
    protected ImageListAdapter adapter;
    protected Gallery gallery;
    protected Dialog listDialog;
    protected ListView list;
    protected RelativeLayout topLayout;
    protected TextView stepNameTextView;
    protected TextView stepDescriptionTextView;
    protected float mainBitmapWidth;
	protected float mainBitmapHeight;
	protected Bitmap tempBitmap;
	protected Uri imageUri;
	protected IMagicDbAdapter mDbHelper;
	/**
	 * Shared by DownloadTask and AsyncTaskSaveState; each one shows it in onPreExecute and
	 * dismisses and clears it in onPostExecute.
	 */
	protected ProgressDialog progressDialog;
	protected boolean addBackOption;
	public int stepAdd;
	public int stepAddDescription;
	public int downloadDialogTitle;
	public int downloadDialogMessage;
	public boolean isProVersion;
	public float oldZoom;
	public float oldSizeBarScaleX;
	public float oldSizeBarScaleY;
	/**
	 * When false, saveStateOnPostExecute leaves the activity open; runActivity clears it before
	 * starting the next screen.
	 */
	protected boolean FINISH_ACTIVITY_AFTER_SAVE = true;
	protected boolean formConstructor = false;
	

    
    @Override
	protected void showdialog() 
    {
  		// Marks that the object-picker dialog is open; onKeyDown checks this flag, and cancelling
  		// the dialog clears it.
  		IS_IN_CASE_STATE = true;
  		listDialog = new Dialog(this);
		listDialog.setTitle("Select Item");
		LayoutInflater inflater = (LayoutInflater) getSystemService (LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.list, null, false);	
		listDialog.setContentView(dialogView);
		listDialog.setCancelable(true);
		listDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				IS_IN_CASE_STATE = false;
			}
		});
		ListView dialogList = (ListView)listDialog.findViewById(R.id.listview);
		// The adapter is built over the whole SimpleObjectList, so a list position is an index
		// into that list.
		adapter = new ImageListAdapter(this,SimpleObjectList);
		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// j counts every object, area or not, so position is compared with the index in
				// the full list; only an object flagged IS_IN_CURRENT_AREA at that index gets
				// selected.
				int j = 0;
				Iterator<SimpleObject> it = SimpleObjectList.iterator();
			    while (it.hasNext()) 
			    {
			    	SimpleObject t = it.next();
			    	if (t.IS_IN_CURRENT_AREA)
			    		{
			    		if (j == position) 
				    		{
			    			t.IS_CURRENT_OBJECT = true;
				   			MOD = 34;
				   			// Snapshots the chosen object's metrics into tempObject so that
				   			// canselCanvasTranslation can restore them if the edit is cancelled.
				   			tempObject.copyMetrics(t);
				   			STATE = REDACTION_STATE;
				   			progressBarAnable();
				   			THERE_IS_NO_OBJECT_IDENTIFIED = false;
				   			TOUCH_AREA_IS_IDENTIFIED = true;
				   			STATUS = 43;
				   			listDialog.dismiss();
				   			ImageListAdapter.recycle();
				   			IS_IN_CASE_STATE = false;
				    		}
			    		}
			    	j++;
			    }
			}
		});
		dialogList.setAdapter( adapter );
		listDialog.show();
	}

	public AddCanvasWithMovementObjectActivity()
	{
	}
	
	
	@Override
	public void onCreateImageCommon(Bundle savedInstanceState) 
	{
		
		// getExtras() is read without a null check, so the launching intent has to carry an extras
		// bundle.
		formConstructor = getIntent().getExtras().getBoolean(openUserObject, false);
		
		getDisplayMetric();
        // initStrings has to run before the layout is inflated, because it sets mainlayout and the
        // step string ids used just below.
        initStrings();
        initListOfEffects();
        init();
        
        // Loading the bitmap also sets oldMainScaleX/Y and the sample view intervals that the
        // SampleView constructor needs further down; a failed load leaves mainBitmap null and the
        // activity finishes.
        initMainBitmap();
        if (mainBitmap == null) {
            finish();
            return;
        }
        isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
        mDbHelper = new IMagicDbAdapter(this);
		mDbHelper.open();
        
        controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout,null);
		NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd, stepAddDescription);
		this.setContentView (mainLayout);  
	        
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		
		getDisplayMetric();
		this.mainBitmapWidth = mainBitmap.getWidth();
		this.mainBitmapHeight = mainBitmap.getHeight();
		// The drawing surface is sized to the display, not to the photo; the photo is scaled and
		// centred inside it using the intervals worked out in operationsWithBitmaps.
		this.sampleViewBitmap = Bitmap.createBitmap((int)sizeXofDisplay, (int)sizeYofDisplay, Bitmap.Config.ARGB_8888);
		this.sampleView = new ImageCommonActivity.SampleView(this,this.sampleViewIntervalX,this.sampleViewIntervalY, this.mainBitmapWidth, this.mainBitmapHeight);
		this.sampleView.setImageBitmap(this.sampleViewBitmap);
		this.sampleView.disableCanvasMovementAndZoom((ImageView) findViewById(R.id.fpBtnZoom));
		this.sampleView.setLayoutParams(layoutParam);
		// Index 0 puts the sample view under the controls that were inflated from the layout.
		mainLayout.addView(sampleView, 0, layoutParam);
		
		// limit the number of objects on the canvas by the available memory
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		// Integer division of free memory, then minus 3; for example availMem of 30720000 gives 10
		// - 3 = 7 objects. downloadCanvas merges canvases once the list reaches this count.
		MAX_CANVAS_NAMBER = (int)(memInfo.availMem / 3072000 - 3);
		Log.v("Memmory info", String.valueOf(MAX_CANVAS_NAMBER));
		
		// Views are looked up here, so initView has to precede constructGridWithCONTENT_CONST and
		// progressBarDisable, which both use the gallery and buttons.
		initView();
        showAdsIfIsFreeVersion();
        constructGridWithCONTENT_CONST();
        // First call after start: START_ACTIVITY is still true, so the slide-out animations of the
        // size bar and buttons are skipped.
        progressBarDisable();
		
		onCreateAddCanvasWithMovement();
	}
	
	/**
	 * Hook run at the end of onCreateImageCommon; it does nothing here.
	 */
	protected void onCreateAddCanvasWithMovement() {
		
	}


	@Override
	protected void drawMainBitmapWithMetric(Canvas canvas, Paint paint)
	{
		Matrix toZoomMatrix = new Matrix();
	  	// Scale first, then translate, so currentTranslationX/Y act in screen pixels and are not
	  	// multiplied by the scale.
	  	toZoomMatrix.postScale(oldMainScaleX, oldMainScaleY);
	  	toZoomMatrix.postTranslate( currentTranslationX, currentTranslationY);
	  	canvas.drawBitmap(mainBitmap, toZoomMatrix, paint);
	  	toZoomMatrix.reset();
	}
	
	/**
	 * Done button of the edit mode: keeps the current object's new metrics and returns to
	 * object-finding mode.
	 */
	public void saveCanvasTranslation(View v)
	{
		progressBarDisable();
		disableAllObjects();
		TOUCH_AREA_IS_IDENTIFIED = false;
		STATE = FIND_OBJECT_STATE;
		OBJECT_FROM_GALLERY = false;
		THERE_IS_NO_OBJECT_IDENTIFIED = true;
		sampleView.invalidate();
	}
	
	/**
	 * Cancel button of the edit mode. An object picked from the list (OBJECT_FROM_GALLERY false)
	 * gets the metrics saved in tempObject back; a newly added object is removed instead.
	 */
	public void canselCanvasTranslation(View v) 
	{
		if(!OBJECT_FROM_GALLERY) 
		{
			Iterator<SimpleObject> it = SimpleObjectList.iterator();
			while (it.hasNext()) 
			{
				SimpleObject t = it.next();
				if(t.IS_CURRENT_OBJECT) t.copyMetrics(tempObject);
			}
		}
		else
		{
			choseTheLastObjectToDelete();
			deleteCurrentSimpleObject();
		}
		
		progressBarDisable();
		disableAllObjects();
		TOUCH_AREA_IS_IDENTIFIED = false;
		STATE = FIND_OBJECT_STATE;
		OBJECT_FROM_GALLERY = false;
		THERE_IS_NO_OBJECT_IDENTIFIED = true;
		sampleView.invalidate();
	}
	
	@Override
	protected void initStrings()
	{
		stepAdd = R.string.stepAddObject;
		stepAddDescription = R.string.stepAddObjectDescription;
		downloadDialogTitle = R.string.downloadObjectDialogTitle;
		downloadDialogMessage = R.string.downloadObjectDialogMessage;
		this.CONTENT_CONST = 100000;
		this.mainlayout = R.layout.canvasmovementlayout;
	}
	
	/**
	 * Chooses the first gallery level. formConstructor is cleared on first use, so later calls,
	 * such as from the back key or the mode-1 first item, always rebuild the catalogue root with
	 * an empty history.
	 */
	protected void constructGridWithCONTENT_CONST() {
		if (formConstructor) {
			formConstructor = false;
			// Seeds the history with the root id so that the user-object level sits one step below
			// the root.
			historyMassive[0] = CONTENT_CONST;
			lengthOfHistoryMassive = 1;
			SPESIAL_MOD = 1;
			constructGridWithConstructor();
		} else {
			lengthOfHistoryMassive = 0;
			constructGrid(CONTENT_CONST,false);
		}
	}
	
	public void initMainBitmap() 
	{
		imageUri = getIntent().getData();
		operationsWithBitmaps();
	}
	
	@Override
	protected void operationsWithBitmaps()
	{
		// BitmapParamHelper returns the photo; it is copied into a new ARGB_8888 bitmap because a
		// Canvas can only draw into a mutable bitmap, and the source is recycled after copying.
		try
		{
			tempBitmap = BitmapParamHelper.getBitmap(this, imageUri);
			mainBitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mainBitmap);
	        canvas.drawBitmap(tempBitmap, 0, 0, PaintHelper.getOrdinaryPaint());
	        tempBitmap.recycle();
			oldMainScaleX = oldMainScaleY = findBitmapPreScale(this.mainBitmap);
			// Centres the scaled photo on the display: a display 480 wide, a bitmap 800 wide and a
			// prescale of 0.5 give (480 - 400) / 2 = 40 pixels of margin on each side.
			this.sampleViewIntervalX = (this.sizeXofDisplay - this.mainBitmap.getWidth() * this.oldMainScaleX) / 2;
			this.sampleViewIntervalY = (this.sizeYofDisplay - this.mainBitmap.getHeight() * this.oldMainScaleY) / 2;
		}
		catch(Exception e)	{e.printStackTrace();}
	}

	public void showAdsIfIsFreeVersion()
	{
		if(!isProVersion) 
		{
			RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);
			InMobiAdsHelper.showAds(this, linearLayout);
		}
	}
	
	protected void initView()
	{
		findView();
		initSizeBar();
        initGallery();
	}
	
	/**
	 * The list button starts disabled; setListButtonVissibility enables it once more than one
	 * object exists.
	 */
	protected void findView() 
	{
        this.sizeBar = (SeekBar) findViewById(R.id.sizeBar);
        this.doneButton = findViewById(R.id.doneButton);
        this.unDoneButton = findViewById(R.id.unDoneButton);
        this.okButton = findViewById(R.id.fpBtnOK);
        this.cancelButton = findViewById(R.id.fpBtnCancel);
        this.gallery = (Gallery) findViewById(R.id.mygallery);
        this.topLayout = (RelativeLayout)findViewById(R.id.topLayout);
        this.stepNameTextView = (TextView)findViewById(R.id.stepName);
        this.stepDescriptionTextView = (TextView)findViewById(R.id.stepDescription);
        this.listButton = findViewById(R.id.fpBtnList);
        this.listButton.setEnabled(false);
	}
	
	protected void initGallery()
	{
		gallery.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
	        @Override
	        public void onItemClick( AdapterView< ? > parent, View v, int position, long id )
	        {
	        	// Catalogue mode: position 0 is the special first entry; any other position opens
	        	// that item's level or, if it has no children, loads the item.
	        	if (SPESIAL_MOD == 0) 
	        	{
		        	// Deeper than the root: position 0 is the back entry, so go up one level.
		        	if(position == 0 && lengthOfHistoryMassive > 1) 
		        	{
		        		returnToPriveousMenu();
		        	}
		        	else if(position == 0 && lengthOfHistoryMassive == 1) 
		        	{	
		        		constructGrid(USER_CONTENT_CONST, new GalleryItem(USER_CONTENT_CONST,R.drawable.p_custom_obj), true);
		        		SPESIAL_MOD = 1;
		        	}
		        	else if (position == 0 && lengthOfHistoryMassive < 1)
		        	{
		        		SPESIAL_MOD = 1;
		        	}
		        	else 
		        	{
			        	GalleryItem item = (GalleryItem)gallery.getAdapter().getItem(position);
			        	constructGrid(item.id, item, false);
		        	}
	        	} 
	        	else if (SPESIAL_MOD == 1) 
	        	{
	        		// User-object mode: position 0 leads back to the catalogue root, position 1
	        		// starts creating a new object, and later positions are saved user objects
	        		// loaded from their file path.
	        		if (position == 0) 
		        	{
	        			SPESIAL_MOD = 0;
	        			lengthOfHistoryMassive = 0;
	        			constructGridWithCONTENT_CONST();
		        	}
	        		else if (position == 1)
	        		{
	        			createNewBrush();
	        		}
	        		else 
	        		{
	        			String newImageUri = ((GalleryItem)gallery.getAdapter().getItem(position)).imageIdString;
	        			// Passes the item's file path, preview path and database id.
	        			drawCanvas_user(newImageUri, ((GalleryItem)gallery.getAdapter().getItem(position)).previewIdString, ((GalleryItem)gallery.getAdapter().getItem(position)).id);
	        		}
	        	}
	            
	         }
        });
	}
	
	/**
	 * Asks whether to open the object creator; the checkbox in the dialog's layout writes
	 * SAVE_STATE, which runActivity reads when OK is pressed.
	 */
	protected void createNewBrush() 
	{
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
		helpBuilder.setTitle(R.string.createObjectDialogTitle);
		helpBuilder.setMessage(R.string.createObjectDialogText);
		
		LayoutInflater inflater = getLayoutInflater();
		View colorLayout = inflater.inflate(R.layout.create_new_art_brush_dialog,null);
		
		helpBuilder.setView(colorLayout);

		helpBuilder.setPositiveButton("Ok",  new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
		    	runActivity();
		    }
		});
		
		helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
		
		// The listener is attached after show(), looking up the checkbox in the inflated layout
		// that the dialog displays.
		CheckBox saveStateCheckBox = (CheckBox) colorLayout.findViewById(R.id.checkBoxSaveState);
		
		saveStateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				SAVE_STATE = isChecked;
			}
		});
	}
	
	public void initSizeBar() 
	{
		// Range 0 to 255 with 128 as the neutral point, where zoomCalculation returns exactly 1.
		sizeBar.setMax(255);
		sizeBar.setKeyProgressIncrement(1);
		sizeBar.setProgress(128);
		
		sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// The flag is cleared before the reset to 128, so onProgressChanged does not apply
				// that jump; each new drag starts from neutral again.
				PROGRESSBAR_IS_TRACKKING = false;
				sizeBar.setProgress(128);   
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				PROGRESSBAR_IS_TRACKKING = true;
				// Records the current object's zoom and scales once per drag, so every progress
				// change scales from these saved values and changes do not compound.
				findObjectAndGetZoom();
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
			{
				// With progress 64 and ZOOM 2 the factor is 1 * 64 / 256 + 0.5 = 0.75, so the
				// object becomes three quarters of its size at drag start.
				if (PROGRESSBAR_IS_TRACKKING) findObjectAndPutZoom(zoomCalculation(progress, ZOOM), oldZoom);
				sampleView.invalidate();
				}
		});
		
	}
	
	/**
	 * Switches the screen to edit mode: shows the size bar and done/undo buttons, hides the
	 * gallery, top bar and step texts, and disables OK/Cancel while an object is being edited.
	 */
	@Override
	protected void progressBarAnable()
	{
		sizeBar.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.VISIBLE);
		unDoneButton.setVisibility(View.VISIBLE);
		stepNameTextView.setVisibility(View.INVISIBLE);
		stepDescriptionTextView.setVisibility(View.INVISIBLE);
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
		
		
		AnimationHelper.setLayoutAnim_slideDownFromBotton(sizeBar, this);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(doneButton, this);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(unDoneButton, this);
		AnimationHelper.setLayoutAnim_slideDownToBotton(gallery, this);
		AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);
		
		topLayout.setVisibility(View.INVISIBLE);
		gallery.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Switches back to browsing mode, the reverse of progressBarAnable; the slide-out of the edit
	 * controls is skipped only on the very first call.
	 */
	@Override
	protected void progressBarDisable()
	{
		sizeBar.setVisibility(View.INVISIBLE);
		doneButton.setVisibility(View.INVISIBLE);
		unDoneButton.setVisibility(View.INVISIBLE);
    	topLayout.setVisibility(View.VISIBLE);
    	stepNameTextView.setVisibility(View.VISIBLE);
    	stepDescriptionTextView.setVisibility(View.VISIBLE);
    	gallery.setVisibility(View.VISIBLE);
    	okButton.setEnabled(true);
		cancelButton.setEnabled(true);
    	
    	if(START_ACTIVITY) 
    	{
    		START_ACTIVITY = false;
    	}
    	else
    	{
    		AnimationHelper.setLayoutAnim_slideDownToBotton(sizeBar, this);
    		AnimationHelper.setLayoutAnim_slideDownToBotton(doneButton, this);
    		AnimationHelper.setLayoutAnim_slideDownToBotton(unDoneButton, this);
    	}
    	AnimationHelper.setLayoutAnim_slideDownFromBotton(gallery, this);
    	AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
	}
	
	/**
	 * Sets the zoom and scale of every object marked IS_CURRENT_OBJECT from the values that
	 * findObjectAndGetZoom saved, multiplied by prescale.
	 */
	public void findObjectAndPutZoom(float prescale, float zoom) 
	{
		Iterator<SimpleObject> it = SimpleObjectList.iterator();
		while (it.hasNext()) 
		{
			SimpleObject t = it.next();
			if(t.IS_CURRENT_OBJECT) 
					{
						t.zoom = zoom * prescale;
						t.scaleX = oldSizeBarScaleX * prescale;
						t.scaleY = oldSizeBarScaleY * prescale;
					}
		}
		
	}
	
	/**
	 * Saves the current object's zoom and scales as the base for the drag; if several objects are
	 * marked current, the last one in the list wins.
	 */
	public void findObjectAndGetZoom() 
	{
		Iterator<SimpleObject> it = SimpleObjectList.iterator();
		while (it.hasNext()) 
		{
			SimpleObject t = it.next();
			if(t.IS_CURRENT_OBJECT)
					{
						oldZoom = t.zoom;
						oldSizeBarScaleX = t.scaleX;
						oldSizeBarScaleY = t.scaleY;
					}
		}
		
	}
	
	/**
	 * Pops the current level and rebuilds the new top with backOption true, so constructGrid
	 * overwrites that slot instead of pushing. With history [root, A, B] and depth 3, depth
	 * becomes 2 and level A is rebuilt; the depth has to be at least 2 beforehand.
	 */
	public void returnToPriveousMenu() 
	{
		lengthOfHistoryMassive--;
		constructGrid(historyMassive[lengthOfHistoryMassive - 1], true);
	}

	/**
	 * Every level except the catalogue root gets a back entry in its gallery list.
	 */
	public void initaddBackOption(long id) 
	{
		if(id != CONTENT_CONST) 
		{
			addBackOption = true;
		}
		else
		{
			addBackOption = false;
		}
	}

	protected void startFacebookActivity()
	{	
		Intent i = new Intent(this, FacebookActivity.class);
		startActivity(i);
	}
	
	public void constructGrid(long id, boolean backOption)
	{
		constructGrid(id, null, backOption);
	}
	
	/**
	 * Builds the gallery for the children of id, or, when id has no children, loads the item
	 * itself. backOption true replaces the top of the history, false pushes id onto it.
	 */
	protected void constructGrid(long id, GalleryItem previewItem, boolean backOption)
	{
		
		// Items with the po_8 image are ignored while FacebookContentHelper reports the content
		// inactive.
		if(previewItem != null && previewItem.imageId == R.drawable.po_8
				&& !FacebookContentHelper.isActiveFacebookContent(this)) 
		{
			return;
		}
		
		Cursor c = null;
		try
		{
			if (SPESIAL_MOD == 1)
			{
				c = this.mDbHelper.fetchAllTodosWithCurrentParentId(USER_CONTENT_CONST);
				initaddBackOption(id);
				GalleryItem[] list = GalleryItemListBuilder.createListUserBrush(this, c, addBackOption);
				gallery.setAdapter(new GalleryAdapterUserObject(this, list));
			}
			else 
			{
				c = this.mDbHelper.fetchAllTodosWithCurrentParentId(id);
				initaddBackOption(id);
				
				GalleryItem[] list = null;
				
				// The root level (or an empty history) gets a list with the extra p_custom_obj
				// entry at its start, which the click listener treats as position 0.
				if ((lengthOfHistoryMassive == 0) || id == CONTENT_CONST)
				{
					list = GalleryItemListBuilder.createList(this, c, addBackOption, null,R.drawable.p_custom_obj);		
				} 
				else
				{
					if (lengthOfHistoryMassive == 1 && id == USER_CONTENT_CONST)
						list = GalleryItemListBuilder.createListUserBrush(this, c, addBackOption);
					else
						list = GalleryItemListBuilder.createList(this, c, addBackOption);
				}
					
				// A one-entry list means id is a leaf: the item is looked up in the current
				// adapter by id and either shows the paid-only dialog or is loaded onto the
				// canvas.
				if(list.length == 1) 
				{
					GalleryItem item = ((GalleryAdapter) gallery.getAdapter()).getById(id);
					if(GalleryItemListBuilder.isPaidItem(item))
						availableInProVersionOnlyDialog();
					else
						drawCanvas(id);
				}
				else
				{
					if (backOption) 
					{
						// Replacing the top keeps the depth the same, as returnToPriveousMenu
						// expects.
						historyMassive[lengthOfHistoryMassive - 1] = id;
					}
					else 
					{
						historyMassive[lengthOfHistoryMassive] = id;
						lengthOfHistoryMassive++;
					}
					
					if (id == USER_CONTENT_CONST)
						gallery.setAdapter(new GalleryAdapterUserObject(this, list));
					else
						gallery.setAdapter(new GalleryAdapter(this, list));
				}
	        }
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "Error in transaction" + e.toString());
		} 
		finally 
		{
	        c.close();
		}
	}
	
	/**
	 * Download status 2 asks for confirmation with the download dialog strings before loading; any
	 * other status loads at once.
	 */
	public void drawCanvas(long id)
	{
		final long idFinal = id;
		
		if (BitmapParamHelper.downloadStatus(id, this) == 2) 
		{
			DialogHelper.createBuilder(this, downloadDialogTitle, downloadDialogMessage)
					.setPositiveButton(R.string.dialogOk, new  DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							downloadCanvas(true,idFinal);	
						}
					}).setNegativeButton(R.string.dialogCancel, null).show();
		} 
		else 
		{
			downloadCanvas(true,id);
		}
	}
	
	public void insertCanvas(View v) 
	{
	}
	
	protected void downloadCanvas(boolean showProgressBar,long id)
	{
		// When the object list has reached the memory-based cap, uniteMainAndFirstCanvas runs
		// before the new download starts.
		if (SimpleObjectList.size() >= MAX_CANVAS_NAMBER) uniteMainAndFirstCanvas();
		new DownloadTask(showProgressBar).execute(new Long[] { id });
	}
	
	public void clearCanvas(View v) 
	{
		clear(v);
	}
	
	public void clear(View v) 
	{
		showCanvas = false;
		sampleView.invalidate();
	}

	/**
	 * Back button: cancels an edit in progress, asks before discarding placed objects, or simply
	 * finishes when there are none.
	 */
	public void back(View v) 
	{
		if(STATE == REDACTION_STATE) 
		{
			canselCanvasTranslation(null);
			sampleView.invalidate();
		} 
		else if(!SimpleObjectList.isEmpty())
		{ 
			showPopUpDialogToAbAdonallChanges();
		} 
		else  
		{
			finish();
		}
	}
	
	private void showPopUpDialogToAbAdonallChanges()
	{
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.discradDialogTitle);
		helpBuilder.setMessage(R.string.discradDialogMessage);
		
		helpBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) 
			{
			       finish();
			}
		});
		
		helpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		});
		
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
	}
	
	/**
	 * Starts the save task with a single id, since its doInBackground only works when given
	 * exactly one.
	 */
	public void next(View v) 
	{
		if(!allChangedAreSaved) insertCanvas(v);
		SMTH_IS_LOADING_NOW = false;
		if(!SMTH_IS_LOADING_NOW)
		{
			new AsyncTaskSaveState(true).execute(new Long[] { 1L });
		}
	}
	
	public void showObjectList(View v) 
	{
		showAllObjectInList();
	}
	
	/**
	 * Merges the objects and prepares the result in the background, then lets
	 * saveStateOnPostExecute decide whether the activity closes.
	 */
	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long>
    {
		private boolean showProgressBar;
		
		AsyncTaskSaveState(boolean showProgressBar) 
		{
			this.showProgressBar = showProgressBar;
		}

		@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    		if (showProgressBar) 
        	{
    			progressDialog = ProgressDialog.show(AddCanvasWithMovementObjectActivity.this, 
    					getResources().getString(R.string.progressDialogSavingStateTitle), 
    					getResources().getString(R.string.progressDialogSavingStateText), true);
        	} 
        	else
        	{
        		progressDialog = null;
        	}
    	}
    	
		@Override
		protected Long doInBackground(Long... ids) 
		{
			
			// Any other argument count skips the save and returns null.
			if(ids != null && ids.length == 1) 
			{
				AsyncTaskSaveStateDoInBackground();
				return ids[0];
			}
			
			return null;
		}
		
    	@Override
    	protected void onPostExecute(Long id)
    	{
    		super.onPostExecute(id);
    		if (progressDialog != null) 
    		{
    			progressDialog.dismiss();
    			progressDialog = null;
			}
    		saveStateOnPostExecute();
    	}
    	
    }
	
	/**
	 * Result code 2 is set here with an empty intent before finishing, when
	 * FINISH_ACTIVITY_AFTER_SAVE is still true.
	 */
	protected void saveStateOnPostExecute(){
		if(FINISH_ACTIVITY_AFTER_SAVE) {
			setResult(2,new Intent());
			finish();
		}		
	}
	
	/**
	 * Packs the merged mainBitmap and imageUri into an intent for FinalActivity, adds the current
	 * scale under key "c" and sets it as the result with code 2.
	 */
	public void AsyncTaskSaveStateDoInBackground () 
	{	
		uniteAllCanvas();
		final Intent i = new Intent(this, FinalActivity.class);
		BitmapParamHelper.putBitmap(this, i, mainBitmap, imageUri);
		final Bundle bundle = new Bundle();
		bundle.putFloat("c", scale);
		i.putExtras(bundle);
		setResult(2,i);
	}
	
	/**
	 * Linear in progress: progress 0 gives 1/zoom, 128 gives 1 and 255 gives about 1.496 for zoom
	 * 2.
	 */
	public float zoomCalculation(float progress, float zoom)
    {
    	return (zoom - 1.0f) * progress / ( 128.0f  * zoom) + 1.0f / zoom;
    }

	
	/**
	 * Hook run before an object is loaded; it does nothing here.
	 */
	protected void canselAllCanvasMetrics() 
	{
		
	}
	
	/**
	 * Hook run in DownloadTask.onPreExecute; it does nothing here.
	 */
	protected void preExecuteOfDownloadTask()
	{
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    // The back key is always consumed. With the picker flag set, it drops the selection and
	    // returns to object-finding mode; otherwise it cancels an edit, returns from a deeper
	    // level to the catalogue root, or falls through to back().
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    		if (IS_IN_CASE_STATE)
	    		{
	   				MOD = 34;
		   			STATE = FIND_OBJECT_STATE;
		   			this.progressBarDisable();
		   			THERE_IS_NO_OBJECT_IDENTIFIED = true;
		   			TOUCH_AREA_IS_IDENTIFIED = false;
		   			STATUS = 43;
	    		}
	    		else
	    		{
			    
			    	if (STATE == REDACTION_STATE)
			    	{
			    		canselCanvasTranslation(null);
			    	}
			    	else if (lengthOfHistoryMassive > 1) 
			    	{
			    		constructGridWithCONTENT_CONST();
			    	}
			    	else 
			    	{
			    		back(null);
			    	}
	    		}
        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	/**
	 * Runs on the UI thread with the bitmap that DownloadTask stored in tempBitmap; a null bitmap
	 * is reported as a network error and leaves edit mode off.
	 */
	public void onPostExecuteDownloadTask(Long id) 
	{
		if(tempBitmap == null) 
		{
			progressBarDisable();
			DialogHelper.showDialog(this, R.string.internetErrorTitle, R.string.internetErrorMessage);
		}
		else 
		{
			disableAllObjects();
			SimpleObject st = new SimpleObject(this, tempBitmap, this.oldMainScaleX, this.sizeXofDisplay, this.sizeYofDisplay, id, this.mainBitmapWidth, this.mainBitmapHeight);
			SimpleObjectList.add(st);
			// tempBitmap is recycled once the SimpleObject has been built from it.
			tempBitmap.recycle();
			
			// The new object becomes current and edit mode starts at once, with
			// OBJECT_FROM_GALLERY true so a cancel removes it again.
			choseTheLastObject();
			STATE = REDACTION_STATE;
			THERE_IS_NO_OBJECT_IDENTIFIED = false;
			progressBarAnable();
			sampleView.invalidate();
			
			OBJECT_FROM_GALLERY = true;
			// Clears the item's overlay (set to -1) and redraws the selected gallery cell with the
			// plain item image.
			GalleryItem item = ((GalleryAdapter) gallery.getAdapter()).getById(id);
			item.overlayImageId = -1;
			if(gallery.getSelectedView() instanceof ImageView)
			{
				ImageView imageView = (ImageView) gallery.getSelectedView();
				imageView.setImageResource(item.imageId);
				imageView.invalidate();
			}
			
			setListButtonVissibility();
			SMTH_IS_LOADING_NOW = false;
		}
	}
	
	/**
	 * Counts the objects on the canvas; the list button is enabled only when there are at least
	 * two.
	 */
	@Override
	protected void setListButtonVissibility()
	{
		int i = 0;
		Iterator<SimpleObject> it = SimpleObjectList.iterator();
		while (it.hasNext()) 
		{
			SimpleObject t = it.next();
			i++;
		}
		if(listButton != null)
		if(i > 1) listButton.setEnabled(true);
		else listButton.setEnabled(false);
	}
	
	/**
	 * Hides the ad container and reloads the gallery level.
	 */
	@Override
	protected void onPaidDone() 
	{
		RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);
		if(linearLayout != null) 
		{
			linearLayout.setVisibility(View.INVISIBLE);
		}
		
		if(this instanceof AdapterRefreshAware) 
		{
			refreshAdapter();
		}
	}

	@Override
	public void refreshAdapter() 
	{
		// With fewer than two levels in the history there is no level to go back to, so nothing is
		// rebuilt.
		if (lengthOfHistoryMassive < 2) 
		{
			return;
		}
		returnToPriveousMenu();
	}
	
	/**
	 * Loads one object bitmap off the UI thread into tempBitmap and then hands control to
	 * onPostExecuteDownloadTask.
	 */
	class DownloadTask extends AsyncTask<Long, Long, Long> 
	{
		private long id;
		private boolean showProgressBar;
		
		public DownloadTask (boolean showProgressBar) 
		{
			this.showProgressBar = showProgressBar;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			canselAllCanvasMetrics();
			// Marks a load as running; onPostExecuteDownloadTask clears it again after a
			// successful load.
			SMTH_IS_LOADING_NOW = true;
			preExecuteOfDownloadTask();
			if (showProgressBar) 
        	{
        		progressDialog = ProgressDialog.show(AddCanvasWithMovementObjectActivity.this, 
            			getResources().getString(R.string.progressDialogLoadingTitle), 
            			getResources().getString(R.string.progressDialogLoadingText), true);
        	} 
        	else
        	{
        		progressDialog = null;
        	}
		}
		
		@Override
		protected Long doInBackground(Long... ids) 
		{
			if(ids != null && ids.length == 1) 
			{
				// The loaded bitmap goes into the shared tempBitmap field, which onPostExecute
				// reads on the UI thread.
				tempBitmap = BitmapParamHelper.openShablonAccordingDownloadStatus(ids[0], AddCanvasWithMovementObjectActivity.this); 
				id = ids[0];
				return ids[0];
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(Long id)
		{
			super.onPostExecute(id);
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			} 
			onPostExecuteDownloadTask(id);
		}
	}

	/**
	 * Recycles the drawing-cache bitmaps of the main views when the activity is torn down.
	 */
	@Override
	protected void onDestroyViewCash() {
	
		if (this.sampleView.getDrawingCache() != null) this.sampleView.getDrawingCache().recycle();
		if (this.doneButton.getDrawingCache() != null) this.doneButton.getDrawingCache().recycle();
		if (this.unDoneButton.getDrawingCache() != null) this.unDoneButton.getDrawingCache().recycle();
		if (this.okButton.getDrawingCache() != null) this.okButton.getDrawingCache().recycle();
		if (this.cancelButton.getDrawingCache() != null) this.cancelButton.getDrawingCache().recycle();
		if (this.gallery.getDrawingCache() != null) this.gallery.getDrawingCache().recycle();
		if (this.topLayout.getDrawingCache() != null) this.topLayout.getDrawingCache().recycle();
		if (this.listButton.getDrawingCache() != null) this.listButton.getDrawingCache().recycle();
	}
	
	/**
	 * Synchronous counterpart of the download path for user objects: the file at path is decoded,
	 * turned into a new current object and edit mode starts. lastQuetesId is not used here.
	 */
	protected void drawCanvas_user(String path, String lastQuetesId, long id)
	{
		final long idFinal = id;
		canselAllCanvasMetrics();
		
		// Any bitmap still referenced by tempBitmap is recycled before the field is reused.
		if(tempBitmap != null)  tempBitmap.recycle();
		tempBitmap = BitmapParamHelper.getBitmap(this, Uri.parse("file://" + path));
		disableAllObjects();
		SimpleObject st = new SimpleObject(this, tempBitmap, this.oldMainScaleX, this.sizeXofDisplay, this.sizeYofDisplay, idFinal, this.mainBitmapWidth, this.mainBitmapHeight);
		SimpleObjectList.add(st);
		tempBitmap.recycle();
		choseTheLastObject();
		STATE = REDACTION_STATE;
		THERE_IS_NO_OBJECT_IDENTIFIED = false;
		progressBarAnable();
		sampleView.invalidate();
		OBJECT_FROM_GALLERY = true;
		setListButtonVissibility();
		SMTH_IS_LOADING_NOW = false;
		
		// Marks the canvas as changed, so next() calls insertCanvas first.
		allChangedAreSaved = false;
	}
	
	@Override
	protected void onActivityResultImageCommon(int requestCode, int resultCode, Intent data) {
		
		// Runs for any returned request or result code, rebuilding the user-object list and
		// selecting its last entry.
		constructGridWithConstructor();
	}
	
	private void constructGridWithConstructor() {
		// Builds the user-object gallery with a back entry, but only in mode 1; afterwards the
		// last gallery entry is selected.
		REGENERATION = true;
		Cursor c = null;
		try {
			if (SPESIAL_MOD == 1) {
				c = this.mDbHelper.fetchAllTodosWithCurrentParentId(USER_CONTENT_CONST);
				GalleryItem[] list = GalleryItemListBuilder.createListUserBrush(this, c, true);
				gallery.setAdapter(new GalleryAdapterUserObject(this, list));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in transaction" + e.toString());
		} finally {
			if (c != null) c.close();
		}
		
		gallery.setSelection(gallery.getAdapter().getCount()-1);
		
	}
	
	/**
	 * Closes the database opened in onCreateImageCommon and releases each object's bitmap.
	 */
	@Override
	protected void onDestroyImageCommon() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		
		deleteBitmapInListOfObjects();
	}
	
	public void deleteBitmapInListOfObjects()
	{
		Iterator<SimpleObject> it = SimpleObjectList.iterator();
		while (it.hasNext()) 
		{
			SimpleObject t = it.next();
			t.recycleBitmap();
		}
	}
	
	
	protected String fromFinalActivity = "fromFinalActivity";
	
	/**
	 * Opens the object creator and finishes this activity. With SAVE_STATE set, uniteAllCanvas
	 * runs and mainBitmap is passed with imageUri; otherwise mainBitmap alone is passed.
	 */
	protected void runActivity() {
		final Intent i = new Intent(this, CreateObjectFirstStepCutActivity.class);
		FINISH_ACTIVITY_AFTER_SAVE = false;
			if(SAVE_STATE) {
			uniteAllCanvas();
				BitmapParamHelper.putBitmap(this, i, mainBitmap, imageUri);
		}
		else
		{
			BitmapParamHelper.putBitmap(this, i, mainBitmap);
		}
			
		Bundle bundle = new Bundle();
		// Tells the next screen that it was not started from the final activity.
		bundle.putBoolean(fromFinalActivity, false);
		i.putExtras(bundle);
		startActivity(i);
		finish();
	}
}
