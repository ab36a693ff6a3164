/*
 * Lets the user stamp a brush image over and over onto a loaded picture, then merge the stamps
 * into it. The picture is loaded from the intent URI into canvasBitmap. Each touch is mapped to
 * image pixels and stamps randomly offset squares, cut from a strip of brush frames held in
 * mBitmap, onto the overlay extraBitmap. drawCanvas paints the base and then the overlay at the
 * chosen alpha, and insertCanvas merges the overlay and starts a fresh one. A database-backed
 * gallery browses brush categories and user brushes, or opens the brush constructor; SPESIAL_MOD
 * switches between catalog mode (0) and user brush mode (1).
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanleria.android.common.facebookcontent.FacebookContentHelper;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.adapter.GalleryAdapter;
import com.lanleria.android.imagecommon.adapter.GalleryAdapterUserBrush;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItemListBuilder;
import com.lanleria.android.imagecommon.graphics.dialog.BrushSettingsDialog;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.Random;

public class AddCanvasArtBrushActivity extends AddCanvasActivity {

	private View settingsButton;
	private View windowsButton;

	/**
	 * Tracks whether the done and settings buttons are shown; windows flips it after calling
	 * openOptions or closeOptions.
	 */
	private boolean OPTIONS_ARE_OPEN = true;

	/**
	 * Root category id, assigned from CONTENT_CONST_ARTBRUSH in initStrings; gallery ids are
	 * compared with it to choose the list kind and whether a back item is offered.
	 */
	private long CONTENT_CONST = 0;
	private int CONTENT_CONST_ARTBRUSH = 250000;
	/**
	 * Parent id of the database rows that hold user-made brushes.
	 */
	private long USER_CONTENT_CONST = 400000;

	/**
	 * evX and evY hold the current touch in image pixels; the history pair holds the last stamped
	 * point, which actionMove measures distance from.
	 */
	private float evX;
	private float evX_history;
	private float evY;
	private float evY_history;

	/**
	 * Transparent overlay the size of the picture that collects stamps until insertCanvas merges
	 * it or escapeAllChanges discards it; extraCanvas draws into it.
	 */
	private Bitmap extraBitmap = null;
	/**
	 * Offsets that center the scaled picture on the display, e.g. display width 1080, image width
	 * 2000 at scale 0.5 gives (1080 - 1000) / 2 = 40.
	 */
	private float sampleViewIntervalX = 0;
	private float sampleViewIntervalY = 0;

	private Canvas extraCanvas = null;

	private int settingsBrush_size = 50; // default value

	/**
	 * actionMove stamps only when the moved distance exceeds frequency_max minus this value, so at
	 * 100 any move of at least one whole pixel stamps.
	 */
	private int settingsBrush_frequency = 100; // default value

	/**
	 * Random stamp offset range is plus or minus size_max * spread / spread_max, so the defaults
	 * give plus or minus 5 pixels.
	 */
	private int settingsBrush_spread = 5; // default value

	/**
	 * Alpha from 0 to 255 applied to the whole overlay when it is drawn, not to single stamps.
	 */
	private int settingsBrush_transparency = 255; // default value

	private int settingsBrush_size_max = 100; // default value

	private int settingsBrush_frequency_max = 100; // default value

	private int settingsBrush_spread_max = 100; // default value

	private BrushSettingsDialog brushSettingsDialog_ArtBrush;

	private boolean SHOW_GALLERY_AFTER_HIDING_OPTIONS = false;

	private int SPESIAL_MOD = 0;
	private int BRUSH_CONSTRUCTOR_CREATE_BRUSH = 17;
	private int BRUSH_CONSTRUCTOR_NO_ACTION = 18;

	/**
	 * When set, the next touch reloads the picture through operationsWithBitmaps before handling
	 * the event, then clears the flag.
	 */
	boolean REGENERATION = false;

	/**
	 * Follows the checkbox in the create-brush dialog; runActivity hands over the current
	 * canvasBitmap when true and only the image URI when false.
	 */
	boolean SAVE_STATE = true;

	private Random rand;

	/**
	 * Number of square frames in the brush strip, width divided by height and truncated, e.g. a
	 * 300x100 brush gives 3.
	 */
	private int namberOfBrushStates;

	/**
	 * Intent extra key; when its value is true, initMainBitmap sets formConstructor and the
	 * gallery opens straight into the user brush list.
	 */
	private String openUserArtBrush = "openUserArtBrush";
	
	private int artBrushShowHelp_Title;
	private int artBrushShowHelp_Text;
	
	/**
	 * Read once by constructGridWithCONTENT_CONST and then cleared.
	 */
	boolean formConstructor = false;

	@Override
	protected void canselAllCanvasMetrics() {
	}

	@Override
	public void initView() {
		// Help dialog keyed by name, using the resource ids set in initStrings.
		DialogHelper.showDialogOnlyOnce(this, "art_brush_show_help" ,artBrushShowHelp_Title, artBrushShowHelp_Text);
		
		findView();
		initGallery();

		// The dialog starts with the current defaults; settings and changeParametrs later read
		// values back from it.
		brushSettingsDialog_ArtBrush = new BrushSettingsDialog(this, settingsBrush_size, settingsBrush_frequency,
				settingsBrush_spread, settingsBrush_transparency);

		rand = new Random();
	}

	@Override
	protected void onDestroyViewCash() {
		// Recycles each view's drawing cache only where one exists.
		if (sampleView.getDrawingCache() != null) {
			sampleView.getDrawingCache().recycle();
		}
		if (doneButton.getDrawingCache() != null) {
			doneButton.getDrawingCache().recycle();
		}
		if (okButton.getDrawingCache() != null) {
			okButton.getDrawingCache().recycle();
		}
		if (cancelButton.getDrawingCache() != null) {
			cancelButton.getDrawingCache().recycle();
		}
		if (gallery.getDrawingCache() != null) {
			gallery.getDrawingCache().recycle();
		}
		if (topLayout.getDrawingCache() != null) {
			topLayout.getDrawingCache().recycle();
		}
		if (windowsButton.getDrawingCache() != null) {
			windowsButton.getDrawingCache().recycle();
		}
		if (settingsButton.getDrawingCache() != null) {
			settingsButton.getDrawingCache().recycle();
		}
	}

	@Override
	public void findView() {
		doneButton = findViewById(R.id.doneButton);
		windowsButton = findViewById(R.id.windowsButton);
		settingsButton = findViewById(R.id.settingsButton);

		okButton = findViewById(R.id.fpBtnOK);
		cancelButton = findViewById(R.id.fpBtnCancel);
		gallery = (Gallery) findViewById(R.id.mygallery);
		topLayout = ((RelativeLayout) findViewById(R.id.framemainTopPanel));
	}

	@Override
	public void initMainBitmap() {
		imageUri = getIntent().getData();
		operationsWithBitmaps();
		// getExtras() must be non-null here, since its result is dereferenced directly.
		formConstructor = getIntent().getExtras().getBoolean(openUserArtBrush, false);
	}

	private void operationsWithBitmaps() {
		Log.e("IMAGIC", imageUri.toString());
		try {
			// The previous bitmap is recycled before loading a new one so repeated reloads through
			// REGENERATION do not hold two copies.
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			 mBitmap = BitmapParamHelper.getBitmap(this, imageUri);

		} catch (Exception e1) {

			e1.printStackTrace();
		}
		// Whether loading threw or returned null, the activity closes instead of running with no
		// picture.
		if (mBitmap == null) {
			finish();
			return;
		}

		templateWidth = mBitmap.getWidth();
		templateHeight = mBitmap.getHeight();

		scale = findBitmapPreScale(mBitmap);

		if (canvasBitmap != null) {
			canvasBitmap.recycle();
		}
		
		// A mutable ARGB_8888 copy becomes the drawable base; the loaded original is then
		// recycled, and mBitmap later holds the brush image instead.
		canvasBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (mBitmap != null) {
			mBitmap.recycle();
		}

		if (extraBitmap != null) {
			extraBitmap.recycle();
		}
		// The overlay starts empty at the picture's full size, so stamps are kept in image pixels,
		// not screen pixels.
		extraBitmap = Bitmap.createBitmap((int) templateWidth, (int) templateHeight, Bitmap.Config.ARGB_8888);
		// creating Canvas
		extraCanvas = new Canvas(extraBitmap);

		sampleViewIntervalX = (sizeXofDisplay - (scale * templateWidth)) / 2;
		sampleViewIntervalY = (sizeYofDisplay - (scale * templateHeight)) / 2;
		
	}

	protected void actionUp() {
		// Parks the point far outside the picture; onTouchEvent overwrites evX and evY before the
		// next action runs.
		evX = -1000;
		evY = -1000;
	}

	protected void actionDown() {
		// Starts the distance measure at the touch point so the first move is measured from here,
		// refreshes settings, and stamps once if a brush is active.
		evX_history = evX;
		evY_history = evY;
		changeParametrs();
		if (THERE_IS_SOME_OBJECT) {
			drawObjects();
		}
	}

	protected void actionMove() {
		// Straight-line distance, truncated to int, against the threshold; e.g. frequency 80 gives
		// threshold 20, so a move of (12,16) = 20 does not stamp, while (15,20) = 25 stamps and
		// resets the history.
		if ((int) Math.sqrt(Math.pow((evX - evX_history), 2) + Math.pow((evY - evY_history), 2)) > (settingsBrush_frequency_max - settingsBrush_frequency)) {
			if (THERE_IS_SOME_OBJECT) {

				evX_history = evX;
				evY_history = evY;

				drawObjects();

				sampleView.invalidate();
			}
		}
	}

	protected void drawObjects() {

		Matrix matrix = new Matrix();
		matrix.postTranslate(evX, evY);

		// Each stamp gets fresh random values in [0,1), mapped to [-1,1) below.
		float corAcX = rand.nextFloat();
		float corAcY = rand.nextFloat();

		// Example with size 50, spread 5 and random 0.75: (0.75 - 0.5) * 2 * 100 * 0.05 = 2.5,
		// plus evX minus 25, so the square's left edge lands at evX - 22.5 truncated.
		int corX = (int) (((corAcX - 0.5f) * 2) * settingsBrush_size_max * ((float) settingsBrush_spread / settingsBrush_spread_max) + evX - settingsBrush_size * 0.5f);
		int corY = (int) (((corAcY - 0.5f) * 2) * settingsBrush_size_max * ((float) settingsBrush_spread / settingsBrush_spread_max) + evY - settingsBrush_size * 0.5f);

		Rect dst = new Rect(corX, corY, corX + settingsBrush_size, corY + settingsBrush_size);

		// One frame chosen by generateBrushState is scaled into the settingsBrush_size square on
		// the overlay.
		extraCanvas.drawBitmap(mBitmap, generateBrushState(), dst, new Paint());

		extraCanvas.save();
		sampleView.invalidate();
	}

	public void windows(View v) {
		if (!OPTIONS_ARE_OPEN) {
			openOptions();
			OPTIONS_ARE_OPEN = true;
		} else {
			closeOptions();
			OPTIONS_ARE_OPEN = false;
		}
	}

	public void settings(View v) {
		// Values are also read back on every actionDown through changeParametrs, so the brush uses
		// whatever the dialog holds when a stroke starts.
		brushSettingsDialog_ArtBrush.showCustomSettings(true, true, true, true);
		
		settingsBrush_size = brushSettingsDialog_ArtBrush.getSettingsBrush_size();
		settingsBrush_frequency = brushSettingsDialog_ArtBrush.getSettingsBrush_frequency();
		settingsBrush_spread = brushSettingsDialog_ArtBrush.getSettingsBrush_spread();
		settingsBrush_transparency = brushSettingsDialog_ArtBrush.getSettingsBrush_transparency();
		
	}

	public void changeParametrs() {
		settingsBrush_size = brushSettingsDialog_ArtBrush.getSettingsBrush_size();
		settingsBrush_frequency = brushSettingsDialog_ArtBrush.getSettingsBrush_frequency();
		settingsBrush_spread = brushSettingsDialog_ArtBrush.getSettingsBrush_spread();
		settingsBrush_transparency = brushSettingsDialog_ArtBrush.getSettingsBrush_transparency();

		// Recomputed at each stroke start because mBitmap may have been replaced by another brush.
		namberOfBrushStates = (int) ((float) mBitmap.getWidth() / (float) mBitmap.getHeight());

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The base class handles the event first; this override always returns false.
		super.onTouchEvent(event);

		int pointerCount = event.getPointerCount();

		for (int p = 0; p < pointerCount; p++) {

			getResources();
			
			// sampleView maps screen coordinates into the scaled picture; dividing by scale gives
			// image pixels, e.g. 100 at scale 0.5 becomes 200.
			evX = sampleView.getActualCoordinateX(event.getX(0)) / scale;
			evY = sampleView.getActualCoordinateY(event.getY(0)) / scale;

			if (REGENERATION) {
				operationsWithBitmaps();
				REGENERATION = false;
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				actionDown();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				actionUp();
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				actionMove();
			}

		}
		return false;
	}

	@Override
	protected void drawCanvas(Canvas canvas, float currentScale) {
			// The base picture is always drawn scaled to the display; the overlay follows only
			// while showCanvas is set.
			Matrix mBitmapMatrix = new Matrix();
			mBitmapMatrix.postScale(scale * 1f, scale * 1f);
			canvas.drawBitmap(canvasBitmap, mBitmapMatrix, PaintHelper.getOrdinaryPaint());

		if (showCanvas) {
			Paint paint = new Paint();
			// Transparency is applied as paint alpha to the whole overlay in one pass.
			paint.setAlpha(settingsBrush_transparency);

			Matrix objectMatrix = new Matrix();
			objectMatrix.postScale(scale, scale);

			if (extraBitmap != null) {
				canvas.drawBitmap(extraBitmap, objectMatrix, paint);
			}
		}
	}

	protected Rect generateBrushState() {
		int deltaY;
		Rect brushState;

		// Frames are squares whose side is the brush height, laid left to right; e.g. a 300x100
		// strip with random frame 2 gives Rect(200, 0, 300, 100).
		deltaY = mBitmap.getHeight();
		if (namberOfBrushStates > 1) {
			int currentBrushState = rand.nextInt(namberOfBrushStates);
			brushState = new Rect(currentBrushState * deltaY, 0, currentBrushState * deltaY + deltaY, deltaY);
		} else {
			// With one frame or fewer, the leftmost square is always used.
			brushState = new Rect(0, 0, deltaY, deltaY);
		}

		return brushState;
	}

	@Override
	protected void onDestroyBitmaps() {

		if (canvasBitmap != null) {
			canvasBitmap.recycle();
		}
		if (oldBitmap != null) {
			oldBitmap.recycle();
		}
		if (mBitmap != null) {
			mBitmap.recycle();
		}
		if (extraBitmap != null) {
			extraBitmap.recycle();
		}

		if (sampleViewBitmap != null) {
			sampleViewBitmap.recycle();
		}
	}

	@Override
	public void initStrings() {
		// Supplies step texts, download dialog texts, the layout and the help dialog ids used by
		// initView.
		stepAdd = R.string.stepArtBrush;
		stepAddDescription = R.string.stepArtBrushDescription;
		downloadDialogTitle = R.string.downloadMaskDialogTitle;
		downloadDialogMessage = R.string.downloadMaskDialogMessage;

		mainlayout = R.layout.artbrushmain;
		CONTENT_CONST = CONTENT_CONST_ARTBRUSH;
		
		artBrushShowHelp_Title = R.string.artBrushShowHelpTitle;
		artBrushShowHelp_Text = R.string.artBrushShowHelpText;
	}

	@Override
	protected void constructGridWithCONTENT_CONST() {
		// When opened from the constructor, history is seeded with the root id, user brush mode is
		// set, the user list is shown and the picture is reloaded.
		if (formConstructor) {
			formConstructor = false;
			
			historyMassive[0] = CONTENT_CONST;
			lengthOfHistoryMassive = 1;
			
			SPESIAL_MOD = 1;
			
			constructGridWithConstructor();
			operationsWithBitmaps();
			sampleView.invalidate();
		} else {
			// Otherwise history is cleared so constructGrid pushes the root as its first entry.
			lengthOfHistoryMassive = 0;
			this.constructGrid(CONTENT_CONST, false);	
		}
		
	}

	@Override
	public void initaddBackOption(long id) {
		// A back item is offered on every level except the root.
		addBackOption = !(id == CONTENT_CONST);
	}

	@Override
	public float zoomCalculation(float x, float zoom) {
		// Zoom is ignored and the coordinate passes through unchanged.
		return x;
	}

	@Override
	protected void downloadCanvas(boolean viewMedia, long id) {

		// The frame count and panel switch run right after the task starts, using whatever mBitmap
		// holds at that moment.
		new DownloadTask(viewMedia).execute(id);

		namberOfBrushStates = (int) ((float) mBitmap.getWidth() / (float) mBitmap.getHeight());

		showCanvas = true;

		THERE_IS_SOME_OBJECT = true;
		showControlPanel();

	}

	@Override
	public void insertCanvas(View v) {
		showCanvas = true;
		THERE_IS_SOME_CHANGEST = true;
		THERE_IS_SOME_OBJECT = false;

		// Drawing at scale 1 into canvasBitmap merges the overlay at full resolution with its
		// alpha; the display scale is then recomputed for the merged picture.
		Canvas canvas = new Canvas(canvasBitmap);
		scale = 1;
		drawCanvas(canvas, 1);
		scale = findBitmapPreScale(canvasBitmap);

		hideControlPanel();

		if (extraBitmap != null) {
			extraBitmap.recycle();
		}
		// A new empty overlay matching the merged canvas starts the next round of stamping.
		extraBitmap = Bitmap.createBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// creating Canvas
		extraCanvas = new Canvas(extraBitmap);
		showCanvas = false;
		
		allChangedAreSaved = true;
		
		sampleView.invalidate();
	}

	@Override
	protected void hideControlPanel() {
		// Returns to browsing: brush drawing off, ok and cancel enabled, drawing buttons hidden,
		// top panel and gallery shown.
		THERE_IS_SOME_OBJECT = false;
		showCanvas = false;
		okButton.setEnabled(true);
		cancelButton.setEnabled(true);

		doneButton.setVisibility(View.INVISIBLE);
		windowsButton.setVisibility(View.INVISIBLE);
		settingsButton.setVisibility(View.INVISIBLE);

		topLayout.setVisibility(View.VISIBLE);
		gallery.setVisibility(View.VISIBLE);

		AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
		// On the first call only the gallery slides in; later calls also fade out the three
		// drawing buttons.
		if (START_ACTIVITY) {
			AnimationHelper.setLayoutAnim_slideDownFromBotton(gallery, this);
			START_ACTIVITY = false;
		} else {
			AnimationHelper.setLayoutAnim_slideDownFromBotton(gallery, this);
			AnimationHelper.setLayoutAnimAlphaDisappearence(doneButton, this);
			AnimationHelper.setLayoutAnimAlphaDisappearence(windowsButton, this);
			AnimationHelper.setLayoutAnimAlphaDisappearence(settingsButton, this);

			if (SHOW_GALLERY_AFTER_HIDING_OPTIONS) {
				SHOW_GALLERY_AFTER_HIDING_OPTIONS = false;
			}

		}
		
	}

	@Override
	protected void showControlPanel() {

		// Enters drawing mode: the reverse of hideControlPanel, with ok and cancel disabled while
		// a brush is active.
		THERE_IS_SOME_OBJECT = true;
		showCanvas = true;
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);

		doneButton.setVisibility(View.VISIBLE);
		windowsButton.setVisibility(View.VISIBLE);
		settingsButton.setVisibility(View.VISIBLE);

		AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);

		topLayout.setVisibility(View.INVISIBLE);
		gallery.setVisibility(View.INVISIBLE);

		AnimationHelper.setLayoutAnimAlphaAppearence(doneButton, this);
		AnimationHelper.setLayoutAnimAlphaAppearence(windowsButton, this);
		AnimationHelper.setLayoutAnimAlphaAppearence(settingsButton, this);
	}

	protected void closeOptions() {

		// windowsButton stays visible so the options can be reopened.
		doneButton.setVisibility(View.INVISIBLE);
		settingsButton.setVisibility(View.INVISIBLE);

		AnimationHelper.setLayoutAnimAlphaDisappearence(doneButton, this);
		AnimationHelper.setLayoutAnimAlphaDisappearence(settingsButton, this);
	}

	protected void openOptions() {

		doneButton.setVisibility(View.VISIBLE);
		settingsButton.setVisibility(View.VISIBLE);

		AnimationHelper.setLayoutAnimAlphaAppearence(doneButton, this);
		AnimationHelper.setLayoutAnimAlphaAppearence(settingsButton, this);
	}

	@Override
	protected void saveStateInBackground() {
		// Stores canvasBitmap together with the image URI through a throwaway intent.
		BitmapParamHelper.putBitmap(this, new Intent(), canvasBitmap, imageUri);
	}

	@Override
	protected void saveStateOnPostExecute() {
		if (FINISH_ACTIVITY_AFTER_SAVE) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back asks to discard an active brush, climbs to the root when deeper than one level, and
		// otherwise leaves through back(null); other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (THERE_IS_SOME_OBJECT) {
				escapeAllChanges();
			} else {
				if (lengthOfHistoryMassive > 1) {
					constructGridWithCONTENT_CONST();
					lengthOfHistoryMassive = 1;
				} else {
					back(null);
				}
			}

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void escapeAllChanges() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.discradDialogTitle);
		helpBuilder.setMessage(R.string.discradDialogMessage);

		helpBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Confirming drops all stamps by replacing the overlay with an empty one the size
				// of the canvas, then returns to the gallery.
				THERE_IS_SOME_OBJECT = false;

				if (extraBitmap != null) {
					extraBitmap.recycle();
				}
				extraBitmap = Bitmap.createBitmap((int) canvasBitmap.getWidth(), (int) canvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				// creating Canvas
				extraCanvas = new Canvas(extraBitmap);

				sampleView.invalidate();

				SHOW_GALLERY_AFTER_HIDING_OPTIONS = true;
				hideControlPanel();
			}
		});

		helpBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Do nothing.
			}
		});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();

	}

	protected boolean existUserBrush() {

		// Always true, so position 0 at history depth 1 always opens the user brush list.
		return true;

	}

	@Override
	protected void initGallery() {
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Catalog mode: position 0 goes back when deeper than one level, opens user
				// brushes at depth 1, and only switches mode when history is empty; any other
				// position opens the selected item.
				if (SPESIAL_MOD == 0) {

					if (position == 0 && lengthOfHistoryMassive > 1) {
						returnToPriveousMenu();
					} else if (position == 0 && lengthOfHistoryMassive == 1 && existUserBrush()) {
						constructGrid(USER_CONTENT_CONST, new GalleryItem(USER_CONTENT_CONST, R.drawable.p_custom_obj), false);
						SPESIAL_MOD = 1;
					} else if (position == 0 && lengthOfHistoryMassive < 1) {
						SPESIAL_MOD = 1;
					} else {
						GalleryItem selectedItem = (GalleryItem) gallery.getAdapter().getItem(position);
						constructGrid(selectedItem.id, selectedItem, false);
					}
				} else if (SPESIAL_MOD == 1) {

					// User brush mode: position 0 returns to the catalog root, position 1 starts
					// brush creation, and later positions load that user brush from its file path.
					if (position == 0) {
						SPESIAL_MOD = 0;
						lengthOfHistoryMassive = 0;
						constructGridWithCONTENT_CONST();
					} else if (position == 1) {

						createNewBrush();

					} else {

						String newImageUri;
						newImageUri = ((GalleryItem) gallery.getAdapter().getItem(position)).imageIdString;

						drawCanvas_user(newImageUri, ((GalleryItem) gallery.getAdapter().getItem(position)).previewIdString);
					}

				}
			}
		});
	}

	protected void createNewBrush() {
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.TextAppearance_Theme_Dialog));
		helpBuilder.setTitle("Create custom art brush");
		helpBuilder.setMessage("art brush will be close. don't foget save changest");

		LayoutInflater inflater = this.getLayoutInflater();
		View colorLayout = inflater.inflate(R.layout.create_new_art_brush_dialog, null);

		helpBuilder.setView(colorLayout);

		helpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// runActivity finishes this activity, as the dialog text warns.
				runActivity();

			}
		});

		helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		CheckBox cb = (CheckBox) colorLayout.findViewById(R.id.checkBoxSaveState);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Kept current as the box changes and read by runActivity.
				SAVE_STATE = arg1;
			}
		});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();

	}

	protected void drawCanvas_user(String newImageUri, String previewIdString) {

		// Marks the work unsaved before loading; if the file gives no bitmap, drawing mode is not
		// entered.
		allChangedAreSaved = false;

		if (mBitmap != null) {
			mBitmap.recycle();
		}
		 mBitmap = BitmapParamHelper.getBitmap(this, Uri.parse("file://" + newImageUri));

		if (mBitmap != null) {
			namberOfBrushStates = (int) ((float) mBitmap.getWidth() / (float) mBitmap.getHeight());

			showCanvas = true;

			THERE_IS_SOME_OBJECT = true;
			showControlPanel();

		}

	}

	@Override
	protected void constructGrid(long id, GalleryItem item, boolean back) {

		if (item != null) {
			// Items with this drawable open only when FacebookContentHelper reports the content
			// active; otherwise the click is ignored.
			if (item.imageId == R.drawable.po_8 && !FacebookContentHelper.isActiveFacebookContent(this)) {
				return;
			}
		}

		Cursor cursor = null;

		try {

			// In user brush mode the user brush list is built whatever id was passed.
			if (SPESIAL_MOD == 1) {
				cursor = mDbHelper.fetchAllTodosWithCurrentParentId(USER_CONTENT_CONST);

				startManagingCursor(cursor);

				initaddBackOption(id);

				GalleryItem[] items = GalleryItemListBuilder.createListUserBrush(this, cursor, addBackOption);

				gallery.setAdapter(new GalleryAdapterUserBrush(this, items));
			} else {

				cursor = mDbHelper.fetchAllTodosWithCurrentParentId(id);

				startManagingCursor(cursor);

				initaddBackOption(id);

				GalleryItem[] items;

				// The root or an empty history uses the four-argument list builder; depth 1 with
				// the user parent id uses the user brush builder.
				if (lengthOfHistoryMassive == 0 || id == CONTENT_CONST) {
					items = GalleryItemListBuilder.createList(this, cursor, addBackOption, null);
				} else {
					if(lengthOfHistoryMassive == 1 && id == USER_CONTENT_CONST){
						items = GalleryItemListBuilder.createListUserBrush(this, cursor, addBackOption);
					}else{
						items = GalleryItemListBuilder.createList(this, cursor, addBackOption);
					}
					
					
				}

				// A single-item result marks a leaf: the item is looked up by id in the current
				// adapter, and paid items show a dialog instead of loading.
				if (items.length == 1) {
					GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
					GalleryItem galleryItem = adapter.getById(id);
					if (GalleryItemListBuilder.isPaidItem(galleryItem)) {
						availableInProVersionOnlyDialog();
					} else {
						drawCanvas(id);
					}
				} else {

					// Going forward pushes the id, e.g. depth 2 writes index 2 and becomes depth
					// 3; going back replaces the top entry instead.
					if (back) {
						// don't expand history massive on go back
						historyMassive[lengthOfHistoryMassive - 1] = id;
					} else {
						historyMassive[lengthOfHistoryMassive] = id;
						++lengthOfHistoryMassive;
					}

					if (id == USER_CONTENT_CONST) {
						gallery.setAdapter(new GalleryAdapterUserBrush(this, items));
					} else {
						gallery.setAdapter(new GalleryAdapter(this, items));
					}
				}
			}

		} catch (Exception e) {
			// Errors are only logged; the finally block always releases the cursor.
			Log.e(TAG, "Error in transaction" + e.toString());
		} finally {
			stopManagingCursor(cursor);
			cursor.close();
		}

	}

	protected void runActivity() {
		// Starts the constructor activity and finishes this one, carrying either the current
		// canvas or just the original URI.
		Intent intent = new Intent(this, AddCanvasArtBrushConstructorActivity.class);

		if (SAVE_STATE) {
			BitmapParamHelper.putBitmap(this, intent, canvasBitmap, imageUri);
		} else {
			intent.setData(imageUri);

		}

		startActivity(intent);
		finish();
	}

	private void constructGridWithConstructor() {

		Cursor cursor = null;

		try {

			// Only user brush mode fills the gallery; the back item is always included.
			if (SPESIAL_MOD == 1) {
				cursor = mDbHelper.fetchAllTodosWithCurrentParentId(USER_CONTENT_CONST);

				startManagingCursor(cursor);

				GalleryItem[] items;

				items = GalleryItemListBuilder.createListUserBrush(this, cursor, true);

				gallery.setAdapter(new GalleryAdapterUserBrush(this, items));
			}

		} catch (Exception e) {
			Log.e(TAG, "Error in transaction" + e.toString());
		} finally {
			stopManagingCursor(cursor);
			cursor.close();
		}

		// Scrolls the gallery to its last item.
		gallery.setSelection(gallery.getAdapter().getCount() - 1);

	}
	
	@Override
	protected void initMainView() {
		// Inflate your view
		controlInflater = LayoutInflater.from(getBaseContext());
		// Inflates the layout, fills the step panel and sets it as content before sampleView is
		// added at index 0, below the other views.
		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout, null);

		// Set step information for screen
		NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd, stepAddDescription);

		setContentView(mainLayout);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL);

		// Display-sized bitmap the sample view draws into.
		sampleViewBitmap = Bitmap.createBitmap((int) sizeXofDisplay, (int) sizeYofDisplay, Bitmap.Config.ARGB_8888);

		// Local scale and offsets shadow the fields and are computed from mBitmap's size to center
		// the view.
		float scale = findBitmapPreScale(mBitmap);

		float sampleViewIntervalX = (sizeXofDisplay - (mBitmap.getWidth() * scale)) / 2;
		float sampleViewIntervalY = (sizeYofDisplay - (mBitmap.getHeight() * scale)) / 2;

		sampleView = new ImageCommonActivity.SampleView(this, sampleViewIntervalX, sampleViewIntervalY, mBitmap.getWidth(), mBitmap.getHeight());

		// Pan and zoom are switched off, with the zoom button passed to sampleView.
		sampleView.disableCanvasMovementAndZoom((ImageView) findViewById(R.id.fpBtnZoom));
		
		sampleView.setImageBitmap(sampleViewBitmap);
		sampleView.setLayoutParams(param);

		mainLayout.addView(sampleView, 0, param);
	}

}
