/*
 * Lets the user lay movable image objects over a background bitmap, pick that background from a
 * database catalog or from user-made wallpapers, and finally merge everything into one bitmap for
 * EraserBrushActivity. Backgrounds pass through tempBitmap into
 * addNewWallpaperToBitmapFromTempBitmap, which rebuilds mainBitmap; objects are wrapped in
 * SimpleObject and kept in SimpleObjectList. Two galleries drive this: gallery walks the catalog
 * tree using historyMassive, lengthOfHistoryMassive and SPESIAL_MOD (0 for catalog, 1 for user
 * wallpapers), and userObjectGallery lists user objects. Pausing recycles every object bitmap and
 * resuming rebuilds them in reCreateBitmapTask. Picking a photo leads through
 * onActivityResultImageCommon either to the object-cutting screen or to storing a new wallpaper.
 */
package com.lanleria.android.photomontage.canvas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.ui.AdapterRefreshAware;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.ChoosePhotoActivity;
import com.lanleria.android.imagecommon.adapter.GalleryAdapter;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.photomontage.R;
import com.lanleria.android.photomontage.adapter.GalleryAdapterUserBrush;
import com.lanleria.android.photomontage.adapter.GalleryAdapterUserWallpaper;
import com.lanleria.android.photomontage.adapter.GalleryItemListBuilderIMontage;
import com.lanleria.android.photomontage.brush.CreateNewWallpaperHelper;
import com.lanleria.android.photomontage.brush.EraserBrushActivity;
import com.lanleria.android.photomontage.common.TrialPreferencesHelper;

public class AddCanvasWithMovementObjectActivity extends
        com.lanleria.android.imagecommon.canvas.activity.AddCanvasWithMovementObjectActivity {
    protected AlertDialog createUserObjectDialog;
    protected AlertDialog availableInProVersionOnlyDialog;
    protected AlertDialog helpDialog;
    
    /**
     * Parent id of the built-in background catalog; initStrings copies it into CONTENT_CONST, so
     * the background gallery starts from this catalog.
     */
    protected long CONTENT_CONST_WALLPAPER = 200000;
    /**
     * Parent id of user-created wallpapers in the database; openLastUserBackGround,
     * constructGridWithConstructor, constructGrid and the new-wallpaper branch of
     * onActivityResultImageCommon all use it.
     */
    protected long CONTENT_CONST_WALLPAPER_USER = 300000;
    /**
     * Read from the launching intent under userWalpaperId; 0, also the default when the key is
     * absent, means start with a user object, and any other value means start with the last stored
     * user wallpaper.
     */
    protected long userWallpaper;
    /**
     * Assigned in initSecondGallery; progressBarAnable, progressBarDisable, hideControl,
     * showControl and onDestroyViewCash all dereference it, so initSecondGallery must have run
     * first.
     */
    protected Gallery userObjectGallery = null;
    /**
     * Request codes for startActivityForResult, matched in onActivityResultImageCommon: the photo
     * and image codes lead to cutting a new object, the wallpaper codes lead to storing a new
     * background.
     */
    private final int TAKE_PHOTO_ACTIVITY = 21;
    private final int CREATE_NEW_WALLPAPER_LOAD_IMAGE = 22;
    /**
     * Compared with resultCode, not requestCode: a child returning this value only causes the
     * user-object gallery to be rebuilt and its selection reset.
     */
    private final int RESULT_CREATE_NEW_BRUSH = 33;
    private final int LOAD_IMAGE_ACTIVITY = 23;
    /**
     * Media store entry created before the camera starts; the camera writes into it, and
     * onActivityResultImageCommon reads the image back from here rather than from the result
     * intent.
     */
    protected Uri photoUri = null;
    protected int CREATE_NEW_WALLPAPER_PHOTO = 24;
    /**
     * Flipped by control(); true while the step texts, the galleries and the top layout are
     * hidden.
     */
    protected boolean controlIsHide = false;
    protected ImageView controlImageView = null;
    /**
     * Number of entries at the end of the user-object gallery that the free version may use; with
     * 10 entries, positions 7, 8 and 9 are open.
     */
    private int amountOfLanleriaObject = 3;

    /**
     * Set by constructGridWithConstructor so that the next onResumeImageCommon skips rebuilding
     * the catalog once and leaves the new wallpaper list in place; that resume clears it again.
     */
    protected boolean NOT_CONSTRUCT_GREED = false;
    /**
     * Free-version budget of custom wallpapers, loaded in onStartImageCommon with a default of 1
     * and decremented, never below 0, after each wallpaper is created.
     */
    protected int numberOfAvailableWallpapers = 0;
    protected String numberOfAvailableWallpapersPrefKey = "numberOfAvailableWallpapersPrefKey";
    protected int DEFAULT_NAMBER_OF_TRIAL_WALLPAPER = 1;
    
    public final float PRESCALE_BITMAP_CONSTANT_DEFAULT = 1f;
    /**
     * Multiplier on display size when loading photos; onStartImageCommon overwrites it with the
     * stored scale preference.
     */
    public float PRESCALE_BITMAP_CONSTANT = PRESCALE_BITMAP_CONSTANT_DEFAULT;
    protected String userObjectId = "userObjectId";
    protected String scaleKey = "scale";
    /**
     * Id of the object handed over in the intent extras; both readers fall back to 1 when the key
     * is missing.
     */
    protected Long userObject = 4L;

    /**
     * Multiplier from display size to mainBitmap size; a 480x800 display with 1.5 gives a 720x1200
     * bitmap.
     */
    protected float maxScaleFloat = 1f;
    
    
    /**
     * Favorite background id cached from preferences in onStartImageCommon; 0 makes
     * onResumeImageCommon show the help image, and -1 is stored whenever a user wallpaper becomes
     * the background.
     */
    protected long favoritePreviewNamberLong = 0;
    
    protected String userWalpaperId = "userWalpaperId";
    
    
    
    /**
     * Offset that centers the scaled wallpaper inside mainBitmap, set by
     * addNewWallpaperToBitmapFromTempBitmap.
     */
    protected float currentTranslationMainBitmapX = 0;
    protected float currentTranslationMainBitmapY = 0;

    
    
    /**
     * Size of the wallpaper after fit scaling, in mainBitmap pixels; it is sent with the merged
     * bitmap to EraserBrushActivity.
     */
    float realSizeX = 0;
    float realSizeY = 0;

    
    
    /**
     * Loads the initial object or wallpaper from the intent, then zeroes the icon translations.
     */
    @Override
    protected void onCreateAddCanvasWithMovement() {
        createUserObject();
        initButtonsMetric();
    }

    /*
     * when we just loaded object, we are paning it
     */
    @Override
    protected void showAllObjectInList(){
        // With more than one object the choice is left to showdialog; with zero or one, the
        // activity enters editing and marks every listed object current, and OBJECT_FROM_GALLERY
        // makes a later cancel delete the object instead of restoring it.
        if (SimpleObjectList.size()>1){
            showdialog();
        }else{
        STATE = REDACTION_STATE;
        THERE_IS_NO_OBJECT_IDENTIFIED = false;
        this.progressBarAnable();
        sampleView.invalidate();
        OBJECT_FROM_GALLERY = true;
        for (SimpleObject listObject : SimpleObjectList){
            listObject.IS_CURRENT_OBJECT = true;
        }
        }
        
    }


    /**
     * The launching intent must carry extras, since getLong is called on them directly. With no
     * wallpaper id, the intent data is added as an object outside edit mode and then resized and
     * placed; otherwise the favorite is set to -1 and the last user wallpaper becomes the
     * background.
     */
    protected void createUserObject() {
        Bundle extras = getIntent().getExtras();
        userWallpaper = extras.getLong(userWalpaperId, 0);
        if (userWallpaper==0){
        imageUri = getIntent().getData();
        userObject = extras.getLong(userObjectId, 1);
        drawCanvasUserObject(imageUri, userObject, false,false);
        setCoordinatesToFirstObject();
        }else{
            favoritePreviewNamberLong = -1;
            TrialPreferencesHelper.setFavoriteBackground(this,favoritePreviewNamberLong);
            drawWalpaperUser(openLastUserBackGround());
        }

    }
    
    /**
     * Returns the imgId column of the last row stored under CONTENT_CONST_WALLPAPER_USER. With no
     * rows, moveToLast fails and getString throws, which is logged, and null is returned.
     */
    private String openLastUserBackGround(){
        String imgId = null;
        Cursor cursor = null;
        try {
            cursor = mDbHelper.fetchAllTodosWithCurrentParentId(CONTENT_CONST_WALLPAPER_USER);
            cursor.moveToLast();

            imgId = cursor.getString(cursor.getColumnIndexOrThrow("imgId"));
               
            return imgId;
            
        } catch (Exception e) {
            Log.e(TAG, "Error in transaction" + e.toString());
        } finally {

            cursor.close();
        }
        return imgId;
    }

    /**
     * Accepts the edit: the object keeps its new metrics, every object is deselected and the
     * screen returns to the object-finding state.
     */
    @Override
    public void saveCanvasTranslation(View view) {
        progressBarDisable();
        disableAllObjects();
        TOUCH_AREA_IS_IDENTIFIED = false;
        STATE = FIND_OBJECT_STATE;
        OBJECT_FROM_GALLERY = false;
        THERE_IS_NO_OBJECT_IDENTIFIED = true;
        sampleView.invalidate();
    }

    /**
     * An existing object that was being edited gets its metrics back from tempObject; an object
     * just added from a gallery is removed instead. Both paths then reset the same state as
     * saveCanvasTranslation.
     */
    public void cancelCanvasTranslation(View view) {
        if (!OBJECT_FROM_GALLERY) {
            for (SimpleObject listObject : SimpleObjectList){
                if (listObject.IS_CURRENT_OBJECT){
                listObject.copyMetrics(tempObject);
                }
            }
            
        } else {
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
    /**
     * Points the shared step texts, download dialog, catalog root and layout of the base class at
     * this activity's resources.
     */
    @Override
    protected void initStrings(){
        this.stepAdd = R.string.stepAddObject;
        this.stepAddDescription = R.string.stepAddObjectDescription;
        this.downloadDialogTitle = R.string.downloadObjectDialogTitle;
        this.downloadDialogMessage = R.string.downloadObjectDialogMessage;
        this.CONTENT_CONST = CONTENT_CONST_WALLPAPER;
        this.mainlayout = R.layout.canvasmovementlayout;
    }
    /**
     * Throws away any previous mainBitmap and allocates a blank one of display size times the
     * stored scale, then recomputes its placement on screen.
     */
    @Override
    public void initMainBitmap(){
        imageUri = getIntent().getData();
        
        Bundle extras = getIntent().getExtras();
        userObject = extras.getLong(userObjectId, 1);
        if (mainBitmap!=null){
        mainBitmap.recycle();
        }
        maxScaleFloat = TrialPreferencesHelper.getScale(this);
        mainBitmap = Bitmap.createBitmap((int)(sizeXofDisplay*maxScaleFloat), (int)(sizeYofDisplay*maxScaleFloat), Bitmap.Config.ARGB_8888);
        operationsWithBitmaps();
    }
    /**
     * Centers the pre-scaled mainBitmap on the display; with display width 480, bitmap width 720
     * and a pre-scale of 0.5, sampleViewIntervalX is (480 - 360) / 2 = 60.
     */
    @Override
    protected void operationsWithBitmaps(){
        float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
        
        oldMainScaleX = mainBitmapPreScale;
        oldMainScaleY = mainBitmapPreScale;
        mainBitmapWidth = mainBitmap.getWidth();
        mainBitmapHeight = mainBitmap.getHeight();
        sampleViewIntervalX = (sizeXofDisplay - (mainBitmapWidth*mainBitmapPreScale))/2;
        sampleViewIntervalY = (sizeYofDisplay - (mainBitmapHeight*mainBitmapPreScale))/2;
    }

    /**
     * Ads are placed into the layout only when the pro flag is off.
     */
    @Override
    public void showAdsIfIsFreeVersion(){
        if (!isProVersion) {
            RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.linearLayout);
            InMobiAdsHelper.showAds(this, adsLayout);
        }
    }
    /**
     * findView must come first because the later steps use the views it looks up;
     * initSecondGallery also assigns userObjectGallery, which the show and hide methods need.
     */
    @Override
    protected void initView(){
        
        findView();
        
        initSizeBar();
        
        initGallery();
        
        initSecondGallery();
    }
    
    /**
     * The list button starts disabled; setListButtonVissibility enables it once an object exists.
     */
    @Override
    public void findView(){
        sizeBar = (SeekBar) findViewById(R.id.sizeBar);
        doneButton = findViewById(R.id.doneButton);
        unDoneButton = findViewById(R.id.unDoneButton);
        okButton = findViewById(R.id.fpBtnOK);
        cancelButton = findViewById(R.id.fpBtnCancel);
        gallery = (Gallery)findViewById(R.id.mygallery);
        topLayout = (RelativeLayout)findViewById(R.id.topLayout);
        stepNameTextView = (TextView) findViewById(R.id.stepName);
        stepDescriptionTextView=(TextView) findViewById(R.id.stepDescription);
        listButton = findViewById(R.id.fpBtnList);
        listButton.setEnabled(false);
        
        controlImageView = (ImageView)findViewById(R.id.controlImageView);
        
    }
    
    /**
     * Enters edit mode: the size bar and done/undo buttons slide in, everything else slides out,
     * and OK and Cancel are disabled so the edit has to be finished or cancelled first.
     */
    @Override
    protected void progressBarAnable(){
        sizeBar.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        unDoneButton.setVisibility(View.VISIBLE);
        stepNameTextView.setVisibility(View.INVISIBLE);
        stepDescriptionTextView.setVisibility(View.INVISIBLE);
        gallery.setVisibility(View.INVISIBLE);
        controlImageView.setVisibility(View.INVISIBLE);
        
        userObjectGallery.setVisibility(View.INVISIBLE);
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        

        AnimationHelper.setLayoutAnim_slideDownFromBotton(sizeBar, this);
        AnimationHelper.setLayoutAnim_slideDownFromBotton(doneButton, this);
        AnimationHelper.setLayoutAnim_slideDownFromBotton(unDoneButton, this);
        
        AnimationHelper.setLayoutAnim_slideDownToTop(userObjectGallery, this);
        
        AnimationHelper.setLayoutAnim_slideDownToBotton(gallery, this);
        AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);
        
        AnimationHelper.setLayoutAnim_slideDownToTop(controlImageView, this);
        
        
        topLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Leaves edit mode, reversing progressBarAnable. On the first call after start, START_ACTIVITY
     * is cleared and the edit controls are hidden without their slide-out animation.
     */
    @Override
    protected void progressBarDisable(){
        sizeBar.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        unDoneButton.setVisibility(View.INVISIBLE);
        
        topLayout.setVisibility(View.VISIBLE);
        stepNameTextView.setVisibility(View.VISIBLE);
        stepDescriptionTextView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.VISIBLE);
        controlImageView.setVisibility(View.VISIBLE);
        
        userObjectGallery.setVisibility(View.VISIBLE);
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);

        if (START_ACTIVITY) {
            START_ACTIVITY = false;
        } else {
            
            AnimationHelper.setLayoutAnim_slideDownToBotton(sizeBar,this);
            AnimationHelper.setLayoutAnim_slideDownToBotton(doneButton,this);
            AnimationHelper.setLayoutAnim_slideDownToBotton(unDoneButton,this);
            
        }
        
        AnimationHelper.setLayoutAnim_slideDownFromTop(userObjectGallery, this);
        
        AnimationHelper.setLayoutAnim_slideDownFromBotton(gallery, this);
        AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
        
        AnimationHelper.setLayoutAnim_slideDownFromTop(controlImageView, this);
    }
    /**
     * Hides the step texts and both galleries like edit mode does, but leaves controlImageView
     * visible so control() can bring them back.
     */
    public void hideControl(){
        stepNameTextView.setVisibility(View.INVISIBLE);
        stepDescriptionTextView.setVisibility(View.INVISIBLE);
        gallery.setVisibility(View.INVISIBLE);
        
        userObjectGallery.setVisibility(View.INVISIBLE);
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        
        AnimationHelper.setLayoutAnim_slideDownToTop(userObjectGallery, this);
        
        AnimationHelper.setLayoutAnim_slideDownToBotton(gallery, this);
        AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);
        
        topLayout.setVisibility(View.INVISIBLE);
    }
    public void showControl(){
        topLayout.setVisibility(View.VISIBLE);
        stepNameTextView.setVisibility(View.VISIBLE);
        stepDescriptionTextView.setVisibility(View.VISIBLE);
        gallery.setVisibility(View.VISIBLE);
        userObjectGallery.setVisibility(View.VISIBLE);
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);

         
        AnimationHelper.setLayoutAnim_slideDownFromTop(userObjectGallery, this);
        AnimationHelper.setLayoutAnim_slideDownFromBotton(gallery, this);
        AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
        
    }
    /**
     * Toggles between hideControl and showControl, with controlIsHide tracking which one ran last.
     */
    public void control(View view){
        
        if (controlIsHide){
            controlIsHide = false;
            showControl();
        }else{
            controlIsHide = true;
            hideControl();
        }
    }

    
    
    
    /**
     * Scales from the oldSizeBarScale snapshot rather than the current scale, so repeated calls do
     * not compound; with oldSizeBarScaleX 0.8 and realZoom 1.5, scaleX becomes 1.2 each time.
     */
    @Override
    public void findObjectAndPutZoom(float realZoom, float zoom){
        for (SimpleObject listObject : SimpleObjectList){
            if (listObject.IS_CURRENT_OBJECT){
                listObject.zoom = realZoom * zoom;
                listObject.scaleX = oldSizeBarScaleX*realZoom ;
                listObject.scaleY = oldSizeBarScaleY*realZoom ;
            }
        }
    }
    
    /**
     * A confirmation dialog comes first when needed; otherwise the download starts at once, and
     * both paths show the progress dialog.
     */
    @Override
    public void drawCanvas(final long id) {

        // status 2 asks for confirmation before downloading
        if (BitmapParamHelper.downloadStatus(id, this) == 2) {

            DialogHelper.createBuilder(this, this.downloadDialogTitle,
                    this.downloadDialogMessage)
                    .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadCanvas(true, id);
                        }
                    }).setNegativeButton(R.string.dialogCancel, null).show();

        } else {
            downloadCanvas(true, id);
        }

    }
    
    /**
     * Left empty, so the call from next() when changes are unsaved does nothing here.
     */
    @Override
    public  void insertCanvas(View view) {
    }
    
    /**
     * Once the list holds MAX_CANVAS_NAMBER objects or more, uniteMainAndFirstCanvas runs before
     * the download starts.
     */
    @Override
    protected void downloadCanvas(boolean showProgressBar, final long id) {

        if (SimpleObjectList.size()>=MAX_CANVAS_NAMBER){
            uniteMainAndFirstCanvas();
        }
        new DownloadTask(showProgressBar).execute(id);
    }
    
    /**
     * Only clears showCanvas and redraws; the object list is left as it is.
     */
    @Override
    public  void clear(View view) {
        
        showCanvas = false;
        sampleView.invalidate();
    }
    /**
     * The final step is skipped while a download is still running.
     */
    @Override
    public  void next(View view) {
        if (!allChangedAreSaved) {
            insertCanvas(view);
        }
        if (!SMTH_IS_LOADING_NOW) {
            runFinalActivityDialogCustom();
        }
    }
    /**
     * mainBitmap is recycled only when a new bitmap arrived, so a failed load keeps the old
     * background. tempBitmap always ends up holding loadedBitmap, and a null there is how
     * DownloadTask.onPostExecute spots a failure.
     */
    public void setLoadedBackground(Bitmap loadedBitmap){
        if (mainBitmap!=null && loadedBitmap!=null){
            mainBitmap.recycle();
            }
        if (tempBitmap!=null){
            tempBitmap.recycle();
            }
        tempBitmap = loadedBitmap;
        if (tempBitmap!=null){
            TrialPreferencesHelper.setFavoriteBackgroundIsUser(this, false);
            addNewWallpaperToBitmapFromTempBitmap();
        }
        
    }
    
    /**
     * Counts the list entries by iterating; the button is enabled for one or more objects and
     * disabled for none.
     */
    @Override
    protected void setListButtonVissibility(){
        int c = 0;
        for (SimpleObject object : SimpleObjectList) {
            c++;
        }
        if (c>0){
            listButton.setEnabled(true);
        }else{
            listButton.setEnabled(false);
        }
    }

    /**
     * After a purchase the ad layout is hidden, and the gallery is refreshed only when this object
     * also implements AdapterRefreshAware.
     */
    @Override
    protected void onPaidDone(){
        RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        
        if (adsLayout!=null){
            adsLayout.setVisibility(View.INVISIBLE);
        }

        if (this instanceof AdapterRefreshAware){
            refreshAdapter();
            }
    }
    
    /**
     * Steps back one catalog level with returnToPriveousMenu, but only when the history is at
     * least two levels deep.
     */
    @Override
    public void refreshAdapter(){
        if (lengthOfHistoryMassive < 2){
            return;
        }
        returnToPriveousMenu();
    }
    
    /**
     * Recycles the drawing-cache bitmap of each listed view; the null checks cover views whose
     * cache was never built.
     */
    @Override
    protected void onDestroyViewCash() {
        if (sampleView.getDrawingCache()!=null){
            sampleView.getDrawingCache().recycle();
        }
        if (doneButton.getDrawingCache()!=null){
            doneButton.getDrawingCache().recycle();
        }
        if (unDoneButton.getDrawingCache()!=null){
            unDoneButton.getDrawingCache().recycle();
        }
        if (okButton.getDrawingCache()!=null){
            okButton.getDrawingCache().recycle();
        }
        if (cancelButton.getDrawingCache()!=null){
            cancelButton.getDrawingCache().recycle();
        }
        if (gallery.getDrawingCache()!=null){
            gallery.getDrawingCache().recycle();
        }
        if (userObjectGallery.getDrawingCache()!=null){
            userObjectGallery.getDrawingCache().recycle();
        }
        
        if (topLayout.getDrawingCache()!=null){
            topLayout.getDrawingCache().recycle();
        }
        if (listButton.getDrawingCache()!=null){
            listButton.getDrawingCache().recycle();
        }
        
    }
    
    
    
    
    /**
     * Position 0 is the create entry: pro goes to createUserBrush, free gets a dialog. Free users
     * may pick positions 1 to 3 and the last amountOfLanleriaObject entries; with 10 entries that
     * is 1, 2, 3, 7, 8 and 9, while 4 to 6 show the pro-only dialog.
     */
    protected void initSecondGallery(){
        userObjectGallery = (Gallery)findViewById(R.id.galleryOfUserObject);
        userObjectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                int firstBuildInObject = (parent.getAdapter().getCount() - amountOfLanleriaObject);

                if (position == 0) {
                    if (!isProVersion) {
                        availableInProVersionOnlyDialogCustom();
                    } else {
                        createUserBrush();
                    }
                } else if (((!isProVersion) && ((position <= 3) || (position >= firstBuildInObject))) || isProVersion) {
                    String newImageUri = ((GalleryItem) userObjectGallery.getAdapter().getItem(position)).imageIdString;
                    drawCanvasUser(newImageUri, ((GalleryItem) userObjectGallery.getAdapter().getItem(position)).id);
                } else {
                    availableInProVersionOnlyObjectDialogCustom();
                }
            }
        });
        constructGridOfUserGallery();
    }
    
    
    
    /**
     * Rebuilds the user-object gallery from rows under USER_CONTENT_CONST. The selection is set in
     * finally, so it is applied even if building the list failed, and lands on the entry after the
     * create entry at position 0.
     */
    protected void constructGridOfUserGallery() {
        Cursor cursor = null;
        try {
            cursor = mDbHelper.fetchAllTodosWithCurrentParentId(USER_CONTENT_CONST);
            
            GalleryItem[] list = GalleryItemListBuilderIMontage.createListUserBrush(this,cursor,true);
            
            userObjectGallery.setAdapter(new GalleryAdapterUserBrush(this, list));

        } catch (Exception e) {
            Log.e(TAG, "Error in transaction" + e.toString());
        } finally {

            cursor.close();
            userObjectGallery.setSelection(1);

        }


    }
    
    /**
     * Gallery items store plain file paths, so the file scheme is prepended before parsing to a
     * Uri.
     */
    protected void drawCanvasUser(String newImageUri, long id) {
        newImageUri = "file://" + newImageUri;
        drawCanvasUserObject(Uri.parse(newImageUri),id,true,true);
    }
    
    /**
     * The bitmap is loaded, wrapped in a SimpleObject together with its Uri, and then recycled;
     * the Uri is what reCreateBitmapFromImageUri uses later to rebuild it. A null bitmap adds
     * nothing and leaves the loading flag untouched, and any exception is only logged.
     * progressBarAnable decides whether edit mode opens, and objectFromGallery decides whether
     * cancel deletes the object.
     */
    protected void drawCanvasUserObject(final Uri newImageUri,final long id, final boolean progressBarAnable,final boolean objectFromGallery) {
        try {
            if (tempBitmap!=null){
                tempBitmap.recycle();
            }

            tempBitmap = BitmapParamHelper.getBitmap(this, newImageUri);

            if (tempBitmap!=null){
                
                disableAllObjects();
                SimpleObject sObject = new SimpleObject(this, tempBitmap, oldMainScaleX,sizeXofDisplay,sizeYofDisplay, id,mainBitmapWidth, mainBitmapHeight,newImageUri);
                
                SimpleObjectList.add(sObject);
                tempBitmap.recycle();

                choseTheLastObject();

                if (progressBarAnable){
                STATE = REDACTION_STATE;
                THERE_IS_NO_OBJECT_IDENTIFIED = false;
                progressBarAnable();
                }
                sampleView.invalidate();

                OBJECT_FROM_GALLERY = objectFromGallery;

                setListButtonVissibility();

                SMTH_IS_LOADING_NOW = false;
                allChangedAreSaved = false;

            }
        } catch (Exception e) {
            Log.e("IMAGIC", "" + e);
        }
    }
    
    /**
     * insertFace and insertImage dismiss createUserObjectDialog, so this dialog must have been
     * shown before either runs.
     */
    @SuppressWarnings("deprecation")
    public void createUserBrush() {

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
        helpBuilder.setTitle("Add Object");
        helpBuilder.setMessage("take photo or choose picture");

        LayoutInflater inflater = getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View layout1 = inflater.inflate(R.layout.pop_up_create_user_object, null);
        helpBuilder.setView(layout1);

        helpBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });

        createUserObjectDialog = helpBuilder.create();

        createUserObjectDialog.show();

    }

    /**
     * In the free version every existing object is removed first, so only one user object is kept
     * at a time. The background is recycled while the camera runs, and onResumeImageCommon
     * rebuilds it on return.
     */
    public void insertFace(View view) {
        if (!isProVersion) {
            deleteOldObjects();
        }

        startActivityForResult(takePhotoWithExternalCameraIntent(), TAKE_PHOTO_ACTIVITY);
        createUserObjectDialog.dismiss();
        destroyBackGround();
    }

    /**
     * The title uses the leading 13 characters of the Time string, and photoUri is overwritten on
     * every call, so only the latest capture can be read back.
     */
    protected Intent takePhotoWithExternalCameraIntent() {
        Time now = new Time();
        now.setToNow();
        String fileName = "Photo_" + now.toString().substring(0, 13) + ".jpg";

        // create parameters for Intent with filename
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");

        // photoUri is kept for reading the captured image in onActivityResult
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // create new Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        return intent;
    }

    /**
     * Calling removeAll with the list itself empties it; after that the background is recycled
     * too.
     */
    public void deleteOldObjects() {
        Log.e("IMAGIC", "delete all ]:->");

        SimpleObjectList.removeAll(SimpleObjectList);

        destroyBackGround();
    }

    /**
     * Same flow as insertFace, but the image comes from ChoosePhotoActivity and the result's data
     * Uri.
     */
    public void insertImage(View view) {
        if (!isProVersion) {
            deleteOldObjects();
        }

        Intent i = new Intent(this, ChoosePhotoActivity.class);

        startActivityForResult(i, LOAD_IMAGE_ACTIVITY);
        createUserObjectDialog.dismiss();
        destroyBackGround();
    }

    /**
     * Leaves mainBitmap recycled; every caller starts another activity right afterwards, and
     * onResumeImageCommon installs a new background when it returns.
     */
    protected void destroyBackGround() {
        if (mainBitmap!=null){
        mainBitmap.recycle();
        }
        onDestroyViewCash();
    }

    /**
     * The user-object gallery is rebuilt on every result, because a child screen may have stored a
     * new object. A chosen photo is loaded at display size times PRESCALE_BITMAP_CONSTANT and
     * handed to CreateObjectFirstStepCutActivity; if loading fails, nothing starts. A wallpaper
     * result spends one unit of the free budget, stores the image under
     * CONTENT_CONST_WALLPAPER_USER, and then shows the wallpaper list.
     */
    @Override
    protected void onActivityResultImageCommon(int requestCode, int resultCode, Intent data) {
        constructGridOfUserGallery();
        Log.e("IMAGIC", resultCode + "");
        if (resultCode == RESULT_CREATE_NEW_BRUSH) {
            Log.e("IMAGIC", resultCode + " + run activity");
            userObjectGallery.setSelection(1);
        } else if (((requestCode == TAKE_PHOTO_ACTIVITY) || (requestCode == LOAD_IMAGE_ACTIVITY)) && resultCode == RESULT_OK) {
            Uri imageUri;
            if (requestCode==TAKE_PHOTO_ACTIVITY){
            imageUri = photoUri;
            }else{
                imageUri = data.getData();
            }
            Intent intent = new Intent(this, CreateObjectFirstStepCutActivity.class);
            Bitmap bitmap = null;
            try {
                        bitmap = BitmapParamHelper.loadScaledBitmap(getBaseContext(), imageUri, (int) (MemoryHelper.getDisplayWidth(this)  * PRESCALE_BITMAP_CONSTANT), (int) (MemoryHelper.getDisplayHeight(this) * PRESCALE_BITMAP_CONSTANT), true);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                     }
                if (bitmap == null) return;
                BitmapParamHelper.putBitmap(this, intent, bitmap);
                bitmap.recycle();
                startActivityForResult(intent, 0);
        } else if ((((requestCode == CREATE_NEW_WALLPAPER_LOAD_IMAGE) || (requestCode == CREATE_NEW_WALLPAPER_PHOTO))) && (resultCode == RESULT_OK)) {
            if (numberOfAvailableWallpapers>0){
                numberOfAvailableWallpapers--;
            }
            TrialPreferencesHelper.setPrefs(this,numberOfAvailableWallpapersPrefKey, numberOfAvailableWallpapers);
            Uri newUri;
            if (requestCode == CREATE_NEW_WALLPAPER_PHOTO) {
                newUri = photoUri;
            } else {
                newUri = data.getData();
            }

            Bitmap newBitmap=null;
            try {
                newBitmap = BitmapParamHelper.loadScaledBitmap(getBaseContext(), newUri, (int) (MemoryHelper.getDisplayWidth(this)  * PRESCALE_BITMAP_CONSTANT), (int) (MemoryHelper.getDisplayHeight(this) * PRESCALE_BITMAP_CONSTANT), true);
                CreateNewWallpaperHelper.createNewWallpaper( newBitmap, this, CONTENT_CONST_WALLPAPER_USER);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            constructGridWithConstructor();
        }
    }

    /**
     * Shows the user wallpaper list right after one is created. In mode 1, position 0 goes back
     * and 1 creates, so selecting 2 lands on the first stored wallpaper. NOT_CONSTRUCT_GREED keeps
     * the following resume from replacing this list with the catalog.
     */
    private void constructGridWithConstructor(){
        REGENERATION = true;
        Cursor cursor = null;
        try {
            cursor = mDbHelper.fetchAllTodosWithCurrentParentId(CONTENT_CONST_WALLPAPER_USER);
            
            GalleryItem[] list = GalleryItemListBuilderIMontage.createListWallpaperUser(this, cursor,true);
            if (gallery.getAdapter()!=null){
            gallery.destroyDrawingCache();
            }
            gallery.setAdapter(new GalleryAdapterUserWallpaper(this, list,true));

        } catch (Exception e) {
            Log.e(TAG, "Error in transaction" + e.toString());
        } finally {
            cursor.close();
        }
        Log.e("IMAGIC", "Construct wallpaper user gallery");
        gallery.setSelection(2);
        NOT_CONSTRUCT_GREED = true;
    }
    
    /**
     * Object bitmaps are rebuilt behind a progress dialog. The background is restored from the
     * cached favorite: 0 shows the help image, a user flag loads the stored file path, and any
     * other value loads that catalog entry.
     */
    @Override
    protected void onResumeImageCommon() {
        new reCreateBitmapTask(true).execute(1l);

        if (favoritePreviewNamberLong == 0) {
            createHelpBackGround();
        } else if (TrialPreferencesHelper.getFavoriteBackgroundIsUser(this)){
            String newImageUri = TrialPreferencesHelper.getFavoriteUserBackground(this);
            drawWalpaperUser(newImageUri);
        } else {
            long id = TrialPreferencesHelper.getFavoriteBackground(this);
            setLoadedBackground(BitmapParamHelper.openShablonAccordingDownloadStatus(id, this));
        }
        if (NOT_CONSTRUCT_GREED){
           NOT_CONSTRUCT_GREED = false;
        }else{
        constructGridWithCONTENT_CONST();
        }
        sampleView.invalidate();
    }



    /**
     * Loads the first entry of the first sub-catalog: the first child of CONTENT_CONST gives a
     * parent id, and the first child of that gives the background id.
     */
    private void openFirstBackGroundInFirstCatalog(){
        long parentId = -1;
        long id = -1;

        Cursor cursor = null;
        try {
            cursor = mDbHelper.fetchAllTodosWithCurrentParentId(CONTENT_CONST);

            cursor.moveToFirst();
            parentId  = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

            cursor = mDbHelper.fetchAllTodosWithCurrentParentId(parentId);
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            
            setLoadedBackground(BitmapParamHelper.openShablonAccordingDownloadStatus(id, this));
        } catch (Exception e) {
            Log.e(TAG, "Error in transaction" + e.toString());
        } finally {

            cursor.close();
        }
    }

    /**
     * Uses the bundled help drawable as the background, through the same fit-and-center path as
     * any wallpaper.
     */
    protected void createHelpBackGround() {
        if (mainBitmap!=null){
        mainBitmap.recycle();
        }
        if (tempBitmap!=null){
            tempBitmap.recycle();
        }
        tempBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.help_jpg);
        addNewWallpaperToBitmapFromTempBitmap();
    }
    /**
     * A new blank mainBitmap is always allocated, so a null tempBitmap leaves a blank background.
     * The scale is the smaller of the two fit ratios: for a 720x1200 target and a 1000x1000
     * source, qX is 0.72 and qY is 1.2, so scale 0.72 gives 720x720 with offsets 0 and (1200 -
     * 720) / 2 = 240. preScale after preTranslate makes the matrix scale first and shift second.
     * tempBitmap is recycled afterwards but keeps its reference.
     */
    private void addNewWallpaperToBitmapFromTempBitmap(){
        
        
        mainBitmap = Bitmap.createBitmap((int)(sizeXofDisplay*maxScaleFloat), (int)(sizeYofDisplay*maxScaleFloat), Bitmap.Config.ARGB_8888);
        if (tempBitmap != null) {
        float w = sizeXofDisplay*maxScaleFloat;
        float h = sizeYofDisplay*maxScaleFloat;
        float Xn = tempBitmap.getWidth();
        float Yn = tempBitmap.getHeight();
        float qX = w/Xn;
        float qY = h/Yn;
        float scale = qX;

        if (qX>qY){
        scale = qY;
        }
        
        realSizeX = tempBitmap.getWidth()*scale;
        realSizeY = tempBitmap.getHeight()*scale;
        
        // center the scaled wallpaper inside the main bitmap
        currentTranslationMainBitmapX = (w-Xn*scale)/2;
        currentTranslationMainBitmapY = (h-Yn*scale)/2;
        
        Canvas mainCanvas = new Canvas(mainBitmap);
        
        Matrix m = new Matrix();
        m.preTranslate(currentTranslationMainBitmapX, currentTranslationMainBitmapY);
        m.preScale(scale, scale);
        mainCanvas.drawBitmap(tempBitmap, m,PaintHelper.getOrdinaryPaint());
        
        tempBitmap.recycle();
        }

    }
    
    
    
    /**
     * Shown to free users at the create entry; besides buying or earning, the button labelled Yes
     * opens createUserBrush anyway, and insertFace and insertImage then clear the older objects.
     */
    public void availableInProVersionOnlyDialogCustom() {
        final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);

        String textString = getString(R.string.trialVersionObjectConstructorTextFirstPart) + getString(R.string.trialVersionObjectConstructorTextSecondPart);

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));

        helpBuilder.setTitle(R.string.trialVersionObjectConstructorTittle);
        helpBuilder.setMessage(textString);

        helpBuilder.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {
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
        helpBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createUserBrush();

            }
        });
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();

    }
    
    /**
     * Shown for locked user objects; unlike the dialog above, it offers no way to continue without
     * upgrading.
     */
    public void availableInProVersionOnlyObjectDialogCustom() {
        final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);

        String textString = getString(R.string.trialVersionObjectConstructorTextFirstPart);

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));

        helpBuilder.setTitle(R.string.trialVersionObjectConstructorTittle);
        helpBuilder.setMessage(textString);

        helpBuilder.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {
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
        helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.

            }
        });
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();

    }
    
    
    /**
     * Always returns true; the adapter count is read but not used.
     */
    protected boolean showAvailableInProVersionOnlyObjectDialogCustom() {
        userObjectGallery.getAdapter().getCount();
        return true;
    }

    /**
     * Scales the first object so its X length fills half the display, scale = W / (2L). For W 480
     * and L 400, scale is 0.6 and centerX is 240 + 200 * 0.6 = 360.
     */
    private void setCoordinatesToFirstObject(){
        if (SimpleObjectList.size()>0){
            float scale = MemoryHelper.getDisplayWidth(this)/(SimpleObjectList.get(0).getLenghX()*2);
            SimpleObjectList.get(0).scaleX = scale;
            SimpleObjectList.get(0).scaleY = scale;
            float x = MemoryHelper.getDisplayWidth(this)/2f + ((SimpleObjectList.get(0).getLenghX()/2)*scale);
            SimpleObjectList.get(0).centerX = x;
            disableAllObjects();
            sampleView.invalidate();
        }
    }

/**
 * Closes the database helper, then frees every object bitmap.
 */
@Override
protected void onDestroyImageCommon() {
    if (mDbHelper!=null){
        mDbHelper.close();
        }
    deleteBitmapInListOfObjects();
}

 /**
  * Merging and handing off run in AsyncTaskSaveState, behind a progress dialog.
  */
 public void runFinalActivityDialogCustom(){
     new AsyncTaskSaveState(true).execute(1l);
}
/**
 * Loads the scale, the cached favorite and the wallpaper budget from preferences;
 * onResumeImageCommon reads the favorite cached here.
 */
@Override
protected void onStartImageCommon() {
    PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale(this);
    maxScaleFloat = PRESCALE_BITMAP_CONSTANT;
    
    favoritePreviewNamberLong = TrialPreferencesHelper.getFavoriteBackground(this);
    numberOfAvailableWallpapers = TrialPreferencesHelper.getPrefs(this,numberOfAvailableWallpapersPrefKey,DEFAULT_NAMBER_OF_TRIAL_WALLPAPER);
}
@Override
protected void onStopImageCommon() {

    
}

/**
 * Object bitmaps are freed on pause; reCreateBitmapTask in onResumeImageCommon rebuilds them from
 * their Uris.
 */
@Override
protected void onPauseImageCommon() {
    deleteBitmapInListOfObjects();
}


@Override
public void deleteBitmapInListOfObjects(){
    for (SimpleObject listObject : SimpleObjectList){
        listObject.recycleBitmap();
    }
}
/**
 * Runs on the worker thread of reCreateBitmapTask and rebuilds each object's bitmap from its
 * stored Uri.
 */
public void reCreateBitmapInBackGround(){
    for (SimpleObject listObject : SimpleObjectList){
        listObject.reCreateBitmapFromImageUri(this);
    }
}
/**
 * Mode 0 walks the catalog: position 0 goes back when deeper than one level, and at depth 1
 * switches to the user wallpaper list in mode 1. In mode 1, position 0 returns to the catalog
 * root, 1 creates a wallpaper, and any other position becomes the background with the favorite set
 * to -1.
 */
@Override
protected void initGallery(){
    //создаём галлерею
    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            
            if (SPESIAL_MOD == 0) {
                if (position == 0 && lengthOfHistoryMassive > 1) {
                    returnToPriveousMenu();
                } else if (position == 0 && lengthOfHistoryMassive == 1){// checks is we in wallpaperUser ad first activity create difference between two cases
                    constructGrid(CONTENT_CONST_WALLPAPER_USER, new GalleryItem(CONTENT_CONST_WALLPAPER_USER, R.drawable.m_custom_object), true);
                    SPESIAL_MOD = 1;
                }else if ( position == 0 && lengthOfHistoryMassive < 1){// for alien case just in case
                    SPESIAL_MOD = 1;
                }
                else {
                    GalleryItem gItem = (GalleryItem)gallery.getAdapter().getItem(position);
                    constructGrid(gItem.id, gItem, false);
                }
            } else if (SPESIAL_MOD == 1) {
                if (position == 0) {
                    SPESIAL_MOD = 0;
                    lengthOfHistoryMassive = 0;
                    constructGridWithCONTENT_CONST();
                } else if (position == 1) {
                    // For a free user with budget left, both the creation dialog and the trial
                    // dialog open; with the budget at 0, only the trial dialog opens.
                    if ((numberOfAvailableWallpapers > 0) || isProVersion) {
                        createNewWallpaper();
                    }
                    if (!isProVersion) {
                        availableInProVersionOnlyCustomWalpaperDialog();
                    }
                } else {
                    String newImageUri = ((GalleryItem) gallery.getAdapter().getItem(position)).imageIdString;
                    drawWalpaperUser(newImageUri);
                    favoritePreviewNamberLong = -1;
                    TrialPreferencesHelper.setFavoriteBackground(AddCanvasWithMovementObjectActivity.this,
                            favoritePreviewNamberLong);

                }
            }
        }
    });
}
/**
 * The favorite is recorded only when the file loads, but addNewWallpaperToBitmapFromTempBitmap
 * always runs, so a failed load leaves a blank background.
 */
protected void drawWalpaperUser(String newImageUri){
    if (mainBitmap!=null){
        mainBitmap.recycle();
        }
    if (tempBitmap!=null){
        tempBitmap.recycle();
    }
    tempBitmap = BitmapParamHelper.loadScaledBitmap(this, Uri.parse("file://"+newImageUri), (int) (MemoryHelper.getDisplayWidth(this)  * PRESCALE_BITMAP_CONSTANT), (int) (MemoryHelper.getDisplayHeight(this) * PRESCALE_BITMAP_CONSTANT), true);
    if (tempBitmap!=null) {
        TrialPreferencesHelper.setFavoriteBackgroundIsUser(AddCanvasWithMovementObjectActivity.this, true);
        TrialPreferencesHelper.setFavoriteUserBackground(AddCanvasWithMovementObjectActivity.this, newImageUri);
    }
    addNewWallpaperToBitmapFromTempBitmap();

}
/**
 * The dialog is kept in helpDialog because insertImageCamera and insertImageSDCard dismiss it
 * through that field.
 */
@SuppressWarnings("deprecation")
protected void createNewWallpaper() {

    Log.e("IMAGIC","createNewWallpaper");
    AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper( this, android.R.style.TextAppearance_Theme_Dialog));
    helpBuilder.setTitle("Add background");
    helpBuilder.setMessage("You can take photo, choose picture from gallery");
    
    LayoutInflater inflater = getLayoutInflater();

    // Inflate and set the layout for the dialog 
    // Pass null as the parent view because its going in the dialog layout
    View layout1 = inflater.inflate(R.layout.pop_up_create_user_wallpaper, null);
    helpBuilder.setView(layout1);
    
    
    
    helpBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Do nothing.
        }
    });

    
    

    

    
    helpDialog = helpBuilder.create();
    helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
        helpDialog.dismiss();
        
        }
    });
    helpDialog.show();

}
/**
 * Reuses the camera intent, with the wallpaper request code so the result is stored as a
 * background.
 */
public void insertImageCamera(View view) {
    startActivityForResult(takePhotoWithExternalCameraIntent(), CREATE_NEW_WALLPAPER_PHOTO);
    helpDialog.dismiss();
    destroyBackGround();
}
/**
 * Picks the wallpaper with ChoosePhotoActivity; the result is read from the returned data Uri.
 */
public void insertImageSDCard(View view) {
    
    Intent i = new Intent(this,ChoosePhotoActivity.class);
        
    startActivityForResult(i, CREATE_NEW_WALLPAPER_LOAD_IMAGE);
    helpDialog.dismiss();
    destroyBackGround();
}

/**
 * Resets the history to the root before rebuilding, so the root gallery is pushed as the first
 * history level.
 */
@Override
protected void constructGridWithCONTENT_CONST(){
    lengthOfHistoryMassive = 0;
    constructGrid(CONTENT_CONST, false);
}

/**
 * Mode 1 always lists user wallpapers. In mode 0 the children of id are listed: a list that is not
 * a single entry is shown and pushed onto historyMassive, or replaces the top entry when
 * returning, so [C] at depth 1 becomes [C, 5] at depth 2 after opening folder 5. A single-entry
 * list counts as a leaf: the item is looked up in the current adapter and either shows the
 * pro-only dialog or is drawn.
 */
@Override
protected void  constructGrid(long id, GalleryItem gItem, boolean returnedToPrevious) {

    Cursor cursor = null;
    try {
        if (SPESIAL_MOD == 1) {
            cursor = mDbHelper.fetchAllTodosWithCurrentParentId(CONTENT_CONST_WALLPAPER_USER);
                    
            initaddBackOption(id);
            
            GalleryItem[] list = GalleryItemListBuilderIMontage.createListWallpaperUser(this,cursor,addBackOption);
            gallery.setAdapter(new GalleryAdapterUserWallpaper(this, list));
        } else {
            cursor = mDbHelper.fetchAllTodosWithCurrentParentId(id);
            
            initaddBackOption(id);
            
            GalleryItem[] list;
            
            if ((lengthOfHistoryMassive!=0) && (id!=CONTENT_CONST)){
                if ((lengthOfHistoryMassive == 1) && (id == CONTENT_CONST_WALLPAPER_USER)) {
                    list = GalleryItemListBuilderIMontage.createListWallpaperUser(this, cursor, addBackOption);
                }else{
                    list = GalleryItemListBuilderIMontage.createList(this, cursor, addBackOption);
                }
            }else{
                list = GalleryItemListBuilderIMontage.createList(this, cursor, addBackOption);
            }

            if (list.length != 1) {
                if (returnedToPrevious) {
                    historyMassive[lengthOfHistoryMassive - 1] = id;
                } else {
                    historyMassive[lengthOfHistoryMassive] = id;
                    lengthOfHistoryMassive++;
                }

                if (id == CONTENT_CONST_WALLPAPER_USER) {
                    gallery.setAdapter(new GalleryAdapterUserWallpaper(this, list));
                } else {
                    gallery.setAdapter(new GalleryAdapter(this, list));
                }
            } else {
                GalleryItem item = ((GalleryAdapter) gallery
                        .getAdapter()).getById(id);

                if (GalleryItemListBuilderIMontage.isPaidItem(item)) {
                    availableInProVersionOnlyDialog();
                } else {
                    drawCanvas(id);
                }
            }
        }
    } catch (Exception e) {
        Log.e(TAG, "Error in transaction" + e.toString());
    } finally {

        cursor.close();
    }
    }



/**
 * Shows the trial dialog with the number of free wallpapers left.
 */
public void availableInProVersionOnlyCustomWalpaperDialog() {
        CreateNewWallpaperHelper.showTrialDialog(this, numberOfAvailableWallpapers);
    }

/**
 * Must be executed with exactly one parameter. On the worker thread it merges all objects, saves
 * mainBitmap, and packs both with the scale and wallpaper size into an intent for
 * EraserBrushActivity, which onPostExecute then starts.
 */
class AsyncTaskSaveState  extends AsyncTask<Long, Long, Long> {

    /**
     * Chosen in the constructor; when false, no progress dialog is shown and progressDialog is
     * cleared.
     */
    private boolean showProgressBar;
    Intent newIntent = null;

    AsyncTaskSaveState(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgressBar) {
            progressDialog = ProgressDialog.show(AddCanvasWithMovementObjectActivity.this, getResources().getString(R.string.progressDialogSavingStateTitle),
                    getResources().getString(R.string.progressDialogSavingStateText), true);
        } else {
            progressDialog = null;
        }
    }

    @Override
    protected Long doInBackground(Long... params) {
        Long result = null;
        if (params != null && params.length == 1) {
            Bitmap b = uniteAllCanvasBitmap();
            
            newIntent = new Intent(AddCanvasWithMovementObjectActivity.this, EraserBrushActivity.class);
            
            if (b!=null){
                BitmapParamHelper.putBitmap(AddCanvasWithMovementObjectActivity.this, newIntent, b);
            }
            Bundle extras = new Bundle();
            
            // origBitmapUri points at the saved, unmerged background, while the merged bitmap
            // travels separately through putBitmap.
            extras.putString("origBitmapUri", BitmapParamHelper.saveOrigBitmap(AddCanvasWithMovementObjectActivity.this,mainBitmap).toString());
            
            extras.putFloat("c", scale);
            extras.putFloat("realSizeX", realSizeX);
            extras.putFloat("realSizeY", realSizeY);
            b.recycle();
            
            newIntent.putExtras(extras);

            result = params[0];

        }
        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        startActivityForResult(newIntent, 0);
    }
    

}

/**
 * Rebuilds object bitmaps after a resume, behind a loading dialog that closes once every object is
 * done.
 */
class reCreateBitmapTask extends AsyncTask<Long, Long, Long> {

    private boolean showProgressBar;
    private long id;

    public reCreateBitmapTask(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgressBar) {
            progressDialog = ProgressDialog.show(AddCanvasWithMovementObjectActivity.this, getResources().getString(R.string.progressDialogLoadingTitle),
                    getResources().getString(R.string.progressDialogLoadingText), true);
        } else {
            progressDialog = null;
        }
    }

    @Override
    protected Long doInBackground(Long... params) {
        Long result = null;
        if (params != null && params.length == 1) {

                reCreateBitmapInBackGround();

            result = params[0];
        }
        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    }
/**
 * Loads a catalog background: onPreExecute marks loading, doInBackground fetches the bitmap for
 * the id, and onPostExecute installs it. A null result is treated as a network failure.
 */
class DownloadTask extends AsyncTask<Long, Long, Long> {

    private boolean showProgressBar;
    private long id;
    private Bitmap loadedBitmap;

    public DownloadTask(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        SMTH_IS_LOADING_NOW = true;
        preExecuteOfDownloadTask();
        
        if (showProgressBar) {
            progressDialog = ProgressDialog.show(AddCanvasWithMovementObjectActivity.this, getResources().getString(R.string.progressDialogLoadingTitle),
                    getResources().getString(R.string.progressDialogLoadingText), true);
        } else {
            progressDialog = null;
        }
    }

    @Override
    protected Long doInBackground(Long... params) {
        Long result = null;
        if (params != null && params.length == 1) {
            id = params[0];

            loadedBitmap = BitmapParamHelper.openShablonAccordingDownloadStatus(id, AddCanvasWithMovementObjectActivity.this);

            result = params[0];
        }
        return result;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // setLoadedBackground copies loadedBitmap into tempBitmap, so the null check below tests
        // whether the download produced a bitmap.
        setLoadedBackground(loadedBitmap);
        if (tempBitmap==null){
        SMTH_IS_LOADING_NOW = false;
        progressBarDisable();
        DialogHelper.showDialog(AddCanvasWithMovementObjectActivity.this, R.string.internetErrorTitle, R.string.internetErrorMessage);
        }else{
        // On success the id becomes the favorite, so onResumeImageCommon reloads this background
        // later.
        TrialPreferencesHelper.setFavoriteBackground(AddCanvasWithMovementObjectActivity.this, id);

        if (sampleView.getDrawingCache()!=null){
        sampleView.getDrawingCache().recycle();
        }
        sampleView.invalidate();
        GalleryItem gItem = ((GalleryAdapter) gallery.getAdapter()).getById(result);
        // Clearing the overlay and updating the selected view's image marks the item as available
        // in the gallery.
        gItem.overlayImageId = -1;

        // Refresh the image of the selected item
        if (gallery.getSelectedView() instanceof ImageView) {
            ImageView selected = (ImageView) gallery.getSelectedView();
            selected.setImageResource(gItem.imageId);
            selected.invalidate();
        }
        
        setListButtonVissibility();

        SMTH_IS_LOADING_NOW = false;
        }

    }
}

 /**
  * Frees both bitmaps, then the metric bitmaps owned by the base class.
  */
 @Override
protected void onDestroyBitmaps(){
     if (mainBitmap!=null){
         mainBitmap.recycle();
     }
     if (tempBitmap!=null){
         tempBitmap.recycle();
     }
     
     deleteMetricBitmaps();
 }
/**
 * Temporarily sets the main scale to 1 and the translation to minus the screen margins, so
 * drawObjects draws in bitmap coordinates; both are restored afterwards. scaleFinal compares the
 * expected size with the real one and is about 1: 480 * 1.33 = 638.4 truncates to 638, giving
 * 1.0006.
 */
protected Bitmap uniteAllCanvasBitmap(){
    float oldScaleX = oldMainScaleX;
    float oldScaleY = oldMainScaleY;
    oldMainScaleX = 1;
    oldMainScaleY = 1;
    float xo = (sizeXofDisplay*maxScaleFloat);
    float yo = (sizeYofDisplay*maxScaleFloat);
    float xn = mainBitmap.getWidth();
    float yn = mainBitmap.getHeight();
    float qX = xo/xn;
    float qY = yo/yn;
    float scaleFinal = qX;
    
    if (qX>qY){
        scaleFinal = qY;
        }
        Bitmap unitedBitmap = Bitmap.createBitmap((int)xn, (int)yn, Bitmap.Config.ARGB_8888);
        Canvas mainCanvas = new Canvas(unitedBitmap);
        
        //drawMainBitmap
        currentTranslationX = -sampleViewIntervalX*oldMainScaleX;
        currentTranslationY = -sampleViewIntervalY*oldMainScaleY;
        
        
        Matrix m = new Matrix();
        m.preScale(1/scaleFinal, 1/scaleFinal);
        mainCanvas.drawBitmap(mainBitmap, m,PaintHelper.getOrdinaryPaint());
        //drawObjects
        drawObjects(mainCanvas, PaintHelper.getOrdinaryPaint());
        oldMainScaleX = oldScaleX;
        oldMainScaleY = oldScaleY;
        currentTranslationX = 0;
        currentTranslationY = 0;

        return unitedBitmap;
}

/**
 * Both icon translations are zero, so active and passive icons are drawn without an offset.
 */
@Override
protected void initButtonsMetric() {
    passiveIconBitmapTranslation = 0;
    activeIconBitmapTranslation = 0;

}
    
 
 
}
