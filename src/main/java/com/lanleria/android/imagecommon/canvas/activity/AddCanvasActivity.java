/*
 * Lets the user choose an overlay template from a gallery tree read from the database, move and
 * zoom the photo beneath it, flatten the result and pass it on. onCreateImageCommon loads the
 * photo from the Intent's URI into three separate copies: oldBitmap stays untouched, canvasBitmap
 * is the layer moved under the template, and mBitmap is what gets drawn. It then builds the views
 * and the root gallery level. Picking a leaf item runs DownloadTask, which puts the template into
 * mBitmap and shows the size bar; touch drags set corSuperSaveX/Y and the bar sets r, and
 * drawCanvas reads both. insertCanvasP renders that composite at full size back into mBitmap, and
 * goNext runs AsyncTaskSaveState to hand mBitmap and scale to FinalActivity through the result
 * Intent.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.AlertDialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.facebookcontent.FacebookActivity;
import com.lanleria.android.common.facebookcontent.FacebookContentHelper;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.adapter.GalleryAdapter;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItemListBuilder;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;

public class AddCanvasActivity extends ImageCommonActivity {
    /**
     * String resource id for the confirmation dialog shown before a template download; set in
     * initStrings.
     */
    public int downloadDialogMessage;

    public int downloadDialogTitle;
    protected Gallery gallery;

    /**
     * Layout resource id that initMainView inflates; it must be set by initStrings before
     * initMainView runs.
     */
    public int mainlayout;
    public int stepAdd;
    public int stepAddDescription;
    public SeekBar sizeBar;
    public boolean isProVersion;
    public Button insertCanvasButton;
    public Button canselButton;
    /**
     * Recomputed by initaddBackOption on every grid build and passed to
     * GalleryItemListBuilder.createList.
     */
    boolean addBackOption;
    protected View cancelButton;
    protected View doneButton;
    protected IMagicDbAdapter mDbHelper;
    /**
     * Holds the photo outside placing mode, the downloaded template while placing, and the
     * flattened result after insertCanvasP.
     */
    protected Bitmap mBitmap;
    /**
     * Untouched copy of the loaded photo; clear and insertCanvasP size their output from it.
     */
    protected Bitmap oldBitmap;
    protected ProgressDialog progressDialog;
    /**
     * Captured from r when the user starts dragging the size bar.
     */
    protected float rOld; // ##  old zoom parameter
    /**
     * Set to START_DRAGGING on ACTION_DOWN and STOP_DRAGGING on ACTION_UP; ACTION_MOVE only shifts
     * the photo while it is START_DRAGGING.
     */
    protected int status;
    protected View okButton;
    protected RelativeLayout topLayout;
    // ##  parent id of the top-level gallery list
    protected long CONTENT_CONST = 0;
    // ##  size of display in px
    protected float sizeXofDisplay = 0;
    protected float sizeYofDisplay = 0;
    protected String TAG = "com.lanleria.photoedition";
    protected LayoutInflater controlInflater = null;
    protected Uri imageUri = null;
    // ##  History stuff
    protected long[] historyMassive = new long[10];
    /**
     * Number of valid entries in historyMassive; the last valid entry is the gallery level now
     * shown.
     */
    protected int lengthOfHistoryMassive = 0;
    /* This drawing bitmaps*/
    protected float templateWidth;
    /**
     * Together with templateWidth, holds the loaded photo's pixel size; both feed
     * mainZoomCalculation and the template pre-scale.
     */
    protected float templateHeight;
    /**
     * Display-to-bitmap factor used by drawCanvas and touch handling; findBitmapPreScale
     * recomputes it, and insertCanvasP sets it to 1 while rendering.
     */
    protected float scale;
    /* This drawing canvas*/
    protected Bitmap canvasBitmap = null;
    /**
     * Stretch factors that map the downloaded template onto the photo size;
     * onPostExecuteDownloadTask sets them and canselAllCanvasMetrics resets them to 1.
     */
    protected float preScaleCanvasWidth = 1;
    protected float preScaleCanvasHeight = 1;
    /**
     * When true, drawCanvas draws canvasBitmap offset and zoomed, with the template on top; when
     * false it draws only mBitmap.
     */
    protected boolean showCanvas = false;
    /**
     * Current drag offset of the photo under the template, in unscaled units; onTouchEvent updates
     * it.
     */
    protected float corSuperSaveX = 0;
    protected float corSuperSaveY = 0;
    /**
     * Largest value r can reach, set by mainZoomCalculation from the photo-to-display ratio; the
     * size bar maps onto the range 1/zoom to zoom.
     */
    protected float zoom = 4;
    /**
     * Zoom of the photo under the template, taken from the size bar through zoomCalculation; 1 at
     * the bar's middle position 128.
     */
    protected float r = 1;
    // ##  This is cordinates of change position and saved finger/stylus position
    protected float corX = 0;
    protected float corY = 0;
    protected float corSaveX = 0;
    protected float corSaveY = 0;
    protected final int START_DRAGGING = 0;
    protected final int STOP_DRAGGING = 1;
    // ##  True - if all changes were saved
    public boolean allChangedAreSaved = true;
    // ##  if a canvas has been inserted
    protected boolean THERE_IS_SOME_CHANGEST = false;
    // ##  if we are in drawing mode
    protected boolean THERE_IS_SOME_OBJECT = false;
    // ##  if activity is starting now
    protected boolean START_ACTIVITY = true;
    protected long currentId = 0;
    /**
     * Read by saveStateOnPostExecute; goNext sets it true so the activity finishes once saving
     * completes.
     */
    protected boolean FINISH_ACTIVITY_AFTER_SAVE = true;

    /*--------------------------------------------------------------------------------------------*/

    /**
     * @see ImageCommonActivity#drawCanvas(android.graphics.Canvas, float)
     */
    @Override
    protected void drawCanvas(Canvas canvas, float currentScale) {
        // Filtering and dithering smooth the bitmaps when the matrices scale them.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        if (showCanvas == true) {
            Matrix frameMatrix = new Matrix();
            // preTranslate followed by preScale scales the photo by r*scale first, then shifts it
            // by the drag offset times scale/r, so the photo is drawn under the template.
            frameMatrix.preTranslate(corSuperSaveX * scale / r, corSuperSaveY * scale / r);
            frameMatrix.preScale(r * 1 * scale, r * 1 * scale);
            if (canvasBitmap != null) canvas.drawBitmap(canvasBitmap, frameMatrix, mPaint);

            Matrix mBitmapMatrix = new Matrix();
            // The template is stretched to the photo's pixel size first, then scaled to the
            // display like the photo.
            mBitmapMatrix.preScale(preScaleCanvasWidth, preScaleCanvasHeight);
            mBitmapMatrix.preScale(scale * 1, scale * 1);
            if (mBitmap != null) canvas.drawBitmap(mBitmap, mBitmapMatrix, mPaint);
        } else {
            Matrix mBitmapMatrix = new Matrix();
            mBitmapMatrix.preScale(scale * 1, scale * 1);
            if (mBitmap != null) canvas.drawBitmap(mBitmap, mBitmapMatrix, mPaint);
        }
    }

    /**
     * <p>Move, zoom</p>
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // All pointers go through the same checks, but only pointer 0's coordinates are read, so
        // dragging follows the first finger.
        super.onTouchEvent(ev);
        int pointerCount = ev.getPointerCount();

        for (int p = 0; p < pointerCount; p++) {
            // ##  Movement of bitmap
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                status = START_DRAGGING;
                corX = sampleView.getActualCoordinateX(ev.getX(0));
                corY = sampleView.getActualCoordinateY(ev.getY(0));
                // Remembers where the drag started so each ACTION_MOVE adds the total finger
                // travel to this base and drift does not build up.
                corSaveX = corSuperSaveX;
                corSaveY = corSuperSaveY;

            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                status = STOP_DRAGGING;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (status == START_DRAGGING) {
                    // Finger travel is divided by scale to turn display distance into unscaled
                    // units; at scale 0.5, a move of 100 adds 200 to the offset.
                    corSuperSaveX = corSaveX + (sampleView.getActualCoordinateX(ev.getX(0)) - corX) / scale;
                    corSuperSaveY = corSaveY + (sampleView.getActualCoordinateY(ev.getY(0)) - corY) / scale;
                    sampleView.invalidate();
                }
            }
        }
        sampleView.invalidate();
        // Returning false reports the event as not consumed, after the view has been invalidated.
        return false;
    }

    /**
     * @see ImageCommonActivity#onDestroyImageCommon()
     */
    @Override
    protected void onDestroyImageCommon() {
        // The adapter opened in openDB is closed here when the activity is destroyed.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * @see ImageCommonActivity#onDestroyBitmaps()
     */
    @Override
    protected void onDestroyBitmaps() {
        // Each of the three bitmap copies made in initMainBitmap is recycled separately.
        if (canvasBitmap != null) canvasBitmap.recycle();
        if (oldBitmap != null) oldBitmap.recycle();
        if (mBitmap != null) mBitmap.recycle();
    }

    /**
     * Fills in the resource ids and the root parent id that later setup reads, so it must run
     * before initMainView and constructGridWithCONTENT_CONST.
     */
    public void initStrings() {
        stepAdd = R.string.stepAddFrame;
        stepAddDescription = R.string.stepAddFrameDescription;
        downloadDialogTitle = R.string.downloadFrameDialogTitle;
        downloadDialogMessage = R.string.downloadFrameDialogMessage;
        mainlayout = R.layout.framemain;
        CONTENT_CONST = 0;
    }

    /**
     * Order matters: display size must exist before initMainBitmap computes the pre-scale, and the
     * photo must exist before the views are sized. initMainBitmap can finish the activity when no
     * bitmap loads, and the isFinishing check then stops the setup that dereferences mBitmap.
     */
    @Override
    public void onCreateImageCommon(Bundle savedInstanceState) {
        openDB();
        getDisplayMetric();
        initStrings();
        /* Choose picture */
        initMainBitmap();
        if (isFinishing()) {
            return;
        }
        /* Choose layout */
        initMainView();
        initView();
        hideControlPanel();
        showAdsIfIsFreeVersion();
        constructGridWithCONTENT_CONST();
        postCreate();
    }

    protected void openDB() {
        // isProVersion is stored here because showAdsIfIsFreeVersion and the paid-item checks run
        // later.
        isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
        mDbHelper = new IMagicDbAdapter(this);
        mDbHelper.open();
    }

    protected void postCreate() {
        sampleView.invalidate();
    }

    protected void initMainView() {
        controlInflater = LayoutInflater.from(getBaseContext());
        ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout, null);
        NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd, stepAddDescription);
        setContentView(mainLayout);

        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        float mainBitmapPreScale = findBitmapPreScale(mBitmap);
        // The backing bitmap is the size of the display in pixels, ARGB_8888.
        sampleViewBitmap = Bitmap.createBitmap((int) sizeXofDisplay,
                (int) sizeYofDisplay, Bitmap.Config.ARGB_8888);
        // Margins centre the fitted photo; for a 1080x1920 display and a 2000x1500 photo,
        // pre-scale 0.54 gives margins 0 and (1920 - 810) / 2 = 555.
        float sampleViewIntervalX = (sizeXofDisplay - mBitmap.getWidth() * mainBitmapPreScale) / 2;
        float sampleViewIntervalY = (sizeYofDisplay - mBitmap.getHeight() * mainBitmapPreScale) / 2;
        sampleView = new SampleView(this, sampleViewIntervalX, sampleViewIntervalY, mBitmap.getWidth(), mBitmap.getHeight());
        sampleView.disableCanvasMovementAndZoom((ImageView) findViewById(R.id.fpBtnZoom));
        sampleView.setImageBitmap(sampleViewBitmap);
        sampleView.setLayoutParams(layoutParam);
        mainLayout.addView(sampleView, 0, layoutParam);
    }

    protected void constructGridWithCONTENT_CONST() {
        // Clearing the history first means the root id becomes the only entry, at depth 1.
        lengthOfHistoryMassive = 0;
        constructGrid(CONTENT_CONST, null, false);
    }

    public void initMainBitmap() {
        try {
            imageUri = getIntent().getData();
            if (mBitmap != null) {
                // Any earlier bitmap is recycled before it is replaced, so this method can run
                // again without leaking.
                mBitmap.recycle();
            }
            mBitmap = BitmapParamHelper.getBitmap(this, imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result, whether from an exception or from the helper, ends the activity; callers
        // must check isFinishing.
        if (mBitmap == null) {
            finish();
            return;
        }
        templateWidth = mBitmap.getWidth();
        templateHeight = mBitmap.getHeight();
        scale = findBitmapPreScale(mBitmap);

        if (oldBitmap != null) {
            oldBitmap.recycle();
        }

        // Three independent mutable copies are made: oldBitmap stays pristine, canvasBitmap is the
        // layer moved under templates, and mBitmap is then recopied from oldBitmap.
        oldBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (canvasBitmap != null) {
            canvasBitmap.recycle();
        }
        canvasBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (mBitmap != null) mBitmap.recycle();

        mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void showAdsIfIsFreeVersion() {
        if (isProVersion == false) {
            RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.linearLayout);
            InMobiAdsHelper.showAds(this, adsLayout);
        }
    }

    public void initView() {
        findView();
        initSizeBar();
        initGallery();
    }

    public void findView() {
        sizeBar = (SeekBar) findViewById(R.id.sizeBar);
        doneButton = (View) findViewById(R.id.doneButton);
        okButton = (View) findViewById(R.id.fpBtnOK);
        cancelButton = (View) findViewById(R.id.fpBtnCancel);
        gallery = (Gallery) findViewById(R.id.mygallery);

        topLayout = (RelativeLayout) findViewById(R.id.framemainTopPanel);
    }

    protected void initGallery() {
        // When more than one level is in history, position 0 acts as back; any other tap opens the
        // item's id as a new level or a leaf.
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                if (position == 0 && lengthOfHistoryMassive > 1) {
                    returnToPriveousMenu();
                } else {
                    GalleryItem selectedItem = (GalleryItem) gallery.getAdapter().getItem(position);
                    constructGrid(selectedItem.id, selectedItem, false);
                }
            }
        });

        gallery.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    protected void initSizeBar() {
        // The bar runs from 0 to 255 and starts at 128, where zoomCalculation gives exactly 1.
        sizeBar.setMax(255);
        sizeBar.setKeyProgressIncrement(1);
        int prg = 128;
        // zoom must be computed before r, because zoomCalculation uses it as the range limit.
        mainZoomCalculation();
        r = zoomCalculation(prg, zoom);
        sizeBar.setProgress(prg);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                rOld = r;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // r is recomputed on each change and the view redrawn, so the zoom follows the bar
                // live.
                r = zoomCalculation(progress, zoom);
                sampleView.invalidate();
            }
        });
    }

    /**
     * <p>Returns to priveous menu.</p>
     */
    public void returnToPriveousMenu() {
        // Steps back one level and rebuilds from the new top id with returnedToPrevious set; with
        // history [0, 5, 9] and depth 3, depth becomes 2 and id 5 is rewritten into slot 1.
        lengthOfHistoryMassive--;
        constructGrid(historyMassive[lengthOfHistoryMassive - 1], null, true);
    }

    /**
     * <p>
     * Initiates boolean addBackOption, if you shuld add "Back menu" to choice
     * </p>
     *
     * @param id (long) - id of clicked item
     */
    public void initaddBackOption(long id) {
        addBackOption = (id != CONTENT_CONST);
    }

    private void startFacebookActivity() {
        Intent newIntent = new Intent(this, FacebookActivity.class);
        startActivity(newIntent);
    }

    /**
     * Convenience overload with no selected item, so the Facebook check cannot trigger.
     */
    public void constructGrid(long id, boolean returnedToPrevious) {
        constructGrid(id, null, returnedToPrevious);
    }

    protected void constructGrid(long id, GalleryItem selectedItem, boolean returnedToPrevious) {
        // Choosing the item whose image is po_8 while Facebook content is not active opens
        // FacebookActivity instead of querying the database.
        if (selectedItem != null && selectedItem.imageId == R.drawable.po_8
                && FacebookContentHelper.isActiveFacebookContent(this) == false) {
            startFacebookActivity();
        } else {
            Cursor cursor = null;
            try {
                cursor = mDbHelper.fetchAllTodosWithCurrentParentId(id);
                startManagingCursor(cursor);
                initaddBackOption(id);

                // A result of exactly one item marks id as a leaf: the item is found in the
                // current adapter and either refused as paid or downloaded as a template.
                GalleryItem[] items = GalleryItemListBuilder.createList(this, cursor, addBackOption);
                if (items.length == 1) {
                    GalleryItem item = ((GalleryAdapter) gallery.getAdapter()).getById(id);
                    if (GalleryItemListBuilder.isPaidItem(item) == true) {
                        availableInProVersionOnlyDialog();
                    } else {
                        gallery.setVisibility(View.VISIBLE);
                        drawCanvas(id);
                    }
                } else {
                    // Going back overwrites the top history slot with id; going forward pushes id
                    // and increases the depth.
                    if (returnedToPrevious == true) {
                        historyMassive[lengthOfHistoryMassive - 1] = id;
                    } else {
                        historyMassive[lengthOfHistoryMassive] = id;
                        lengthOfHistoryMassive++;
                    }
                    if (gallery.getAdapter() != null) {
                        gallery.destroyDrawingCache();
                    }
                    gallery.setAdapter(new GalleryAdapter(this, items));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in transaction" + e.toString());
            } finally {
                stopManagingCursor(cursor);
                cursor.close();
            }
        }
    }

    public void insertCanvas(View v) {
        insertCanvasP();
        disableTouch();
    }

    protected void disableTouch() {
    }

    protected void insertCanvasP() {
        // The flags say a canvas has been inserted and placing mode is over; goBack reads them to
        // decide between asking to discard and finishing.
        showCanvas = true;
        THERE_IS_SOME_CHANGEST = true;
        THERE_IS_SOME_OBJECT = false;
        Bitmap outBitmap = null;

        try {
            // The output has the photo's full pixel size, so the saved image keeps its resolution
            // instead of the display's.
            outBitmap = Bitmap.createBitmap(oldBitmap.getWidth(),
                    oldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "not memory" + e.toString());
        }

        Canvas canvas = new Canvas(outBitmap);
        // scale is forced to 1 during rendering so the matrices in drawCanvas produce full-size
        // pixels, then it is recomputed to fit the new bitmap on the display.
        scale = 1;
        drawCanvas(canvas, 1);
        scale = findBitmapPreScale(outBitmap);
        if (mBitmap != null) mBitmap.recycle();
        hideControlPanel();
        // The composite becomes mBitmap; showCanvas is then cleared so later draws show only this
        // flattened image.
        mBitmap = outBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (outBitmap != null) outBitmap.recycle();
        showCanvas = false;
        allChangedAreSaved = true;
        sampleView.invalidate();
    }

    protected void drawCanvas(final long id) {
        // Enters placing mode before the download; allChangedAreSaved is cleared before any dialog
        // is answered, so goNext will insert the canvas first.
        THERE_IS_SOME_OBJECT = true;
        // A downloadStatus of 2 asks the user to confirm before downloading; any other status
        // downloads at once.
        if (BitmapParamHelper.downloadStatus(id, this) == 2) {
            DialogHelper.createBuilder(this, downloadDialogTitle, downloadDialogMessage)
                    .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            downloadCanvas(true, id);
                        }
                    })
                    .setNegativeButton(R.string.dialogCancel, null)
                    .show();
        } else {
            downloadCanvas(true, id);
        }
        allChangedAreSaved = false;
    }

    protected void downloadCanvas(boolean showProgressBar, long id) {
        // Each call creates a new DownloadTask, since an AsyncTask instance runs only once.
        new DownloadTask(showProgressBar).execute(id);
    }

    public void clearCanvas(View v) {
        clear(v);
    }

    protected void hideControlPanel() {
        // Leaves placing mode: OK and Cancel are enabled again, the size bar and Done button are
        // hidden, and the top panel returns.
        THERE_IS_SOME_OBJECT = false;
        showCanvas = false;
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        sizeBar.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        topLayout.setVisibility(View.VISIBLE);
        AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
        // On the first call the gallery slides in; later calls fade out the size bar and Done
        // button.
        if (START_ACTIVITY) {
            AnimationHelper.setLayoutAnim_slideDownFromBotton(gallery, this);
            START_ACTIVITY = false;
        } else {
            AnimationHelper.setLayoutAnimAlphaDisappearence(sizeBar, this);
            AnimationHelper.setLayoutAnimAlphaDisappearence(doneButton, this);
        }
    }

    protected void showControlPanel() {
        // Enters placing mode and is the mirror of hideControlPanel: OK and Cancel are disabled
        // while the size bar and Done button are shown.
        THERE_IS_SOME_OBJECT = true;
        showCanvas = true;
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        sizeBar.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);
        topLayout.setVisibility(View.INVISIBLE);
        AnimationHelper.setLayoutAnimAlphaAppearence(sizeBar, this);
        AnimationHelper.setLayoutAnimAlphaAppearence(doneButton, this);
    }

    public void clear(View v) {
        // Throws away every change by recopying both working bitmaps from the pristine oldBitmap
        // and refitting scale to the display.
        showCanvas = false;
        if (mBitmap != null) mBitmap.recycle();
        if (canvasBitmap != null) canvasBitmap.recycle();
        canvasBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        hideControlPanel();
        sampleView.invalidate();
        scale = findBitmapPreScale(mBitmap);
        sampleView.invalidate();
    }

    public void back(View v) {
        goBack();
    }

    protected void goBack() {
        // With an inserted canvas and no template being placed, a confirmation dialog is shown;
        // while placing, only the current template is dropped; with neither, the activity returns
        // result code 2 and finishes.
        if (THERE_IS_SOME_CHANGEST && THERE_IS_SOME_OBJECT == false) {
            showPopUpDialogToAbAdonallChanges();
        } else if (THERE_IS_SOME_OBJECT) {
            showCanvas = false;
            THERE_IS_SOME_OBJECT = false;
            sampleView.invalidate();
            if (mBitmap != null) mBitmap.recycle();
            // mBitmap, which holds the template while placing, is replaced by a copy of
            // canvasBitmap, and the offset, zoom and stretch factors are reset.
            mBitmap = canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
            canselAllCanvasMetrics();
            hideControlPanel();
        } else {
            setResult(2, new Intent());
            finish();
        }
    }

    protected void showPopUpDialogToAbAdonallChanges() {
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
        helpBuilder.setTitle(R.string.discradDialogTitle);
        helpBuilder.setMessage(R.string.discradDialogMessage);
        helpBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Yes finishes without setting a result here; No just closes the dialog.
                        finish();
                    }
                });
        helpBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog helpDialog = helpBuilder.create();
        helpDialog.show();
    }

    public void next(View v) {
        goNext(v);
    }

    protected void goNext(View v) {
        // A template still being placed is flattened into mBitmap first, so the saved image
        // includes it.
        if (allChangedAreSaved == false) insertCanvas(v);
        long constForTask = 1;
        FINISH_ACTIVITY_AFTER_SAVE = true;
        new AsyncTaskSaveState(true).execute(constForTask);
    }

    protected void saveStateOnPostExecute() {
        // Runs on the UI thread after saving; sets result code 2 with an empty Intent and finishes
        // when the flag is set.
        if (FINISH_ACTIVITY_AFTER_SAVE) {
            setResult(2, new Intent());
            finish();
        }
    }

    protected void saveStateInBackground() {
        // Packs scale under key "c", along with mBitmap and the source URI through
        // BitmapParamHelper, into an Intent for FinalActivity, which becomes the result with code
        // 2.
        Intent newIntent = new Intent(this, FinalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("c", scale);
        BitmapParamHelper.putBitmap(this, newIntent, mBitmap, imageUri);
        newIntent.putExtras(bundle);
        setResult(2, newIntent);
    }

    /**
     * @param progress - (float) size bar position
     * @return float - final scale coefficient
     */
    public float zoomCalculation(float progress, float zoom) {
        // The curve maps progress 0 to 1/zoom, 128 to 1 and 256 to zoom. With zoom 4: B = -341.33,
        // A = -426.67 and C = -1, so progress 0 gives 1.25 - 1 = 0.25, 128 gives 2 - 1 = 1, and
        // 256 gives 5 - 1 = 4.
        float B = 256 * zoom / (1 - zoom);
        float A = -(zoom - 1) / zoom * (128 + B) * B / 128;
        float C = 1 / zoom - A / B;
        return ((A / (B + progress) + C));
    }

    public void mainZoomCalculation() {
        // The side that overflows the display more gives zoom as 25 times that ratio; a 2000x1500
        // photo on a 1000x800 display compares 2.0 with 1.875 and gets zoom 50.
        if (templateWidth / sizeXofDisplay > templateHeight / sizeYofDisplay) {
            zoom = templateWidth * 25 / sizeXofDisplay;
        } else {
            zoom = templateHeight * 25 / sizeYofDisplay;
        }
    }

    public void getDisplayMetric() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Pixel sizes of the default display, stored for fitting bitmaps and sizing the
        // SampleView.
        sizeXofDisplay = displaymetrics.widthPixels;
        sizeYofDisplay = displaymetrics.heightPixels;
    }

    public float findBitmapPreScale(Bitmap bitmap) {
        float sizeXofbitmap = bitmap.getWidth();
        float sizeYofbitmap = bitmap.getHeight();
        float preScale;
        // Picks the smaller of the two display-to-bitmap ratios, so the whole bitmap fits on
        // screen; a 2000x1500 bitmap on a 1080x1920 display compares 0.54 with 1.28 and gets 0.54.
        if ((sizeXofDisplay / sizeXofbitmap) < (sizeYofDisplay / sizeYofbitmap)) {
            preScale = sizeXofDisplay / sizeXofbitmap;
        } else {
            preScale = sizeYofDisplay / sizeYofbitmap;
        }
        return preScale;
    }

    protected void canselAllCanvasMetrics() {
        // Resets zoom to the bar's middle (r = 1), clears the stretch factors and drag offset, and
        // moves the bar back to 128.
        r = zoomCalculation(128, zoom);

        preScaleCanvasWidth = 1;
        preScaleCanvasHeight = 1;
        corSuperSaveX = 0;
        corSuperSaveY = 0;
        sizeBar.setProgress(128);
    }

    protected void preExecuteOfDownloadTask() {
        // Each new template starts from a neutral offset and zoom.
        canselAllCanvasMetrics();
    }

    protected void onPostExecuteDownloadTask(long id) {
        // Dismisses the dialog from DownloadTask.onPreExecute before reporting the result.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The task has already stored the loaded bitmap in mBitmap, so null means the template did
        // not load; placing mode is left and an error dialog shown.
        if (mBitmap == null) {
            hideControlPanel();
            DialogHelper.showDialog(this, R.string.internetErrorTitle, R.string.internetErrorMessage);
            sampleView.invalidate();
        } else {
            if (mBitmap != null) {
                // The stretch factors make the template cover the photo exactly; for example, a
                // 1000-pixel-wide template on a 2000-pixel-wide photo gets factor 2.
                preScaleCanvasWidth = templateWidth / mBitmap.getWidth();
                preScaleCanvasHeight = templateHeight / mBitmap.getHeight();
                showCanvas = true;
                sampleView.invalidate();
            }

            GalleryItem galleryItem = ((GalleryAdapter) gallery.getAdapter()).getById(id);
            // The item's overlay image id is set to -1 and the selected gallery view redrawn with
            // the plain item image.
            galleryItem.overlayImageId = -1;
            if (gallery.getSelectedView() instanceof ImageView) {
                ImageView selectedView = (ImageView) gallery.getSelectedView();
                selectedView.setImageResource(galleryItem.imageId);
                selectedView.invalidate();
            }
            showControlPanel();
        }
    }

    protected void onPostExecuteDownloadTaskEnableTouch() {

    }

    /**
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)  Called when a key was pressed down and not handled by any of the views inside of the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnBoolean = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in a sub-level jumps straight to the root level and leaves depth 1; at the root
            // it acts like the back button. The back key is always reported as handled.
            if (lengthOfHistoryMassive > 1) {
                constructGridWithCONTENT_CONST();
                lengthOfHistoryMassive = 1;
            } else {
                back(null);
            }
        } else {
            returnBoolean = super.onKeyDown(keyCode, event);
        }
        return returnBoolean;
    }

    @Override
    protected void onDestroyViewCash() {
        // Each view's drawing-cache bitmap is recycled only when one exists.
        if (sampleView.getDrawingCache() != null)

            sampleView.getDrawingCache().recycle();

        if (sizeBar.getDrawingCache() != null)

            sizeBar.getDrawingCache().recycle();

        if (doneButton.getDrawingCache() != null)

            doneButton.getDrawingCache().recycle();

        if (okButton.getDrawingCache() != null)

            okButton.getDrawingCache().recycle();

        if (cancelButton.getDrawingCache() != null)

            cancelButton.getDrawingCache().recycle();

        if (gallery.getDrawingCache() != null)

            gallery.getDrawingCache().recycle();

        if (topLayout.getDrawingCache() != null)

            topLayout.getDrawingCache().recycle();

    }

    // ##  for download bitmap

    class DownloadTask extends AsyncTask<Long, Long, Long> {

        /**
         * Loaded on the worker thread, then handed to mBitmap in onPostExecute on the UI thread.
         */
        private boolean showProgressBar;
        private Bitmap bitmap;

        public DownloadTask(boolean showProgressBar) {
            this.showProgressBar = showProgressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offset and zoom are reset before the progress dialog appears, on the UI thread.
            preExecuteOfDownloadTask();
            if (showProgressBar) {
                progressDialog = ProgressDialog.show(AddCanvasActivity.this,
                        getResources().getString(R.string.progressDialogLoadingTitle),
                        getResources().getString(R.string.progressDialogLoadingText),
                        true);
            } else {
                progressDialog = null;
            }
        }

        @Override
        protected Long doInBackground(Long... id) {
            Long returnLong = null;
            if (id != null && id.length == 1) {
                // Loads the template according to its download status and records the id in
                // currentId; the id is returned only when exactly one was passed.
                bitmap = BitmapParamHelper.openShablonAccordingDownloadStatus(id[0], AddCanvasActivity.this);
                currentId = id[0];
                returnLong = id[0];
            }
            return returnLong;
        }

        @Override
        protected void onPostExecute(Long id) {
            super.onPostExecute(id);
            // The previous mBitmap is recycled and replaced with the loaded template, which may be
            // null; onPostExecuteDownloadTask checks that case.
            if (mBitmap != null) mBitmap.recycle();
            mBitmap = bitmap;
            onPostExecuteDownloadTask(id);
            onPostExecuteDownloadTaskEnableTouch();
        }
    }

    /**
     * Runs saveStateInBackground off the UI thread behind an optional progress dialog, then calls
     * saveStateOnPostExecute on the UI thread.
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
                progressDialog = ProgressDialog.show(AddCanvasActivity.this,
                        getResources().getString(R.string.progressDialogSavingStateTitle),
                        getResources().getString(R.string.progressDialogSavingStateText),
                        true);
            } else {
                progressDialog = null;
            }
        }

        @Override
        protected Long doInBackground(Long... id) {
            Long returnLong = null;
            // The argument is checked only for being a single value; goNext passes 1.
            if (id != null && id.length == 1) {
                saveStateInBackground();
                returnLong = id[0];
            }
            return returnLong;
        }

        @Override
        protected void onPostExecute(Long id) {
            super.onPostExecute(id);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            saveStateOnPostExecute();
        }
    }
}
