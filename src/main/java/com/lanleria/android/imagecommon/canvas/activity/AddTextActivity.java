/*
 * Runs an image-editing screen where the user places movable text labels over a loaded picture,
 * then edits each label's wording, font, color and shadow color. Setup runs through
 * onCreateImageCommon, which loads strings, icons and the main bitmap, builds the centered preview
 * view and then calls initView to wire the controls. Each label is a TextObject kept in the
 * inherited SimpleObjectList, and the one flagged IS_CURRENT_OBJECT is the target of every edit.
 * The color picker, font spinner and text dialog write into that object and then invalidate the
 * preview. drawSipleObject renders labels both on screen and into the final bitmap, and the
 * final-bitmap path first forces the shared scale fields to 1.
 */
package com.lanleria.android.imagecommon.canvas.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.activity.ImageCommonActivity;
import com.lanleria.android.imagecommon.adapter.FontAdapter;
import com.lanleria.android.imagecommon.adapter.TextListAdapter;
import com.lanleria.android.imagecommon.canvas.staff.SimpleObject;
import com.lanleria.android.imagecommon.canvas.staff.TextObject;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;

import java.util.Iterator;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Plugs text labels into the inherited movable-object canvas and acts as the color picker's
 * callback, so picked colors come back through onColorChanged.
 */
public class AddTextActivity extends AddCanvasWithMovementObjectActivity
		implements ColorPickerDialog.OnColorChangedListener {

	/**
	 * Rebuilt on every showdialog call from the current SimpleObjectList.
	 */
	TextListAdapter textAdapter;
	private FontAdapter fontAdapter;
	private Spinner fontSpinner;
	/**
	 * Opaque black in ARGB; replaced by the selected label's color before the picker opens.
	 */
	private int currentColor = 0xFF000000;
	/**
	 * Opaque red in ARGB; replaced by the selected label's shadow color before the picker opens.
	 */
	private int currentShadowColor = 0xFFFF0000;
	/**
	 * Last font chosen in the spinner or restored from the selected label; the italic default
	 * applies only until one of those happens.
	 */
	private Typeface currentFont = Typeface.defaultFromStyle(Typeface.ITALIC);
	/**
	 * The two mode constants are distinct so onColorChanged can tell which color the open picker
	 * edits.
	 */
	public final int shadowColorMod = 137;
	public final int fontColorMod = 138;
	/**
	 * Set just before each picker opens; onColorChanged treats any value other than fontColorMod
	 * as a shadow edit.
	 */
	public int colorMod = fontColorMod;
	/**
	 * Text-editing control panel, shown with the size bar while a label is being edited.
	 */
	RelativeLayout topPanelEditText;

	@Override
	protected void showdialog() {
		// Marks the list as open; the flag is cleared on cancel or after an item is picked, so it
		// must not stay true when the dialog closes.
		IS_IN_CASE_STATE = true;
		listDialog = new Dialog(AddTextActivity.this);
		listDialog.setTitle("Select Item");

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.list, null, false);

		listDialog.setContentView(v);
		listDialog.setCancelable(true);
		listDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				IS_IN_CASE_STATE = false;
			}
		});
		ListView listView = (ListView) listDialog.findViewById(R.id.listview);

		// The adapter is built from the live object list, so the dialog shows the objects as they
		// stand when it opens.
		textAdapter = new TextListAdapter(AddTextActivity.this, SimpleObjectList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long arg) {
				// count advances for every object, so the picked object is the one whose list
				// index equals the clicked position and which also has IS_IN_CURRENT_AREA set.
				int count = 0;
				for (SimpleObject listObject : SimpleObjectList) {
					if (listObject.IS_IN_CURRENT_AREA) {
						if (count == position) {
							listObject.IS_CURRENT_OBJECT = true;
							MOD = 34;
							// Copies the picked object's metrics into tempObject before switching
							// to redaction, so edits start from its current placement.
							tempObject.copyMetrics(listObject);
							STATE = REDACTION_STATE;
							progressBarAnable();
							THERE_IS_NO_OBJECT_IDENTIFIED = false;
							TOUCH_AREA_IS_IDENTIFIED = true;
							STATUS = 43;
							listDialog.dismiss();
							// Releases the list adapter's resources, and the dialog is dismissed
							// just before, so the list is not shown afterwards.
							TextListAdapter.recycle();
							IS_IN_CASE_STATE = false;
						}
					}
					count++;
				}
			}
		});

		listView.setAdapter(textAdapter);

		listDialog.show();
	}

	@Override
	protected void findView() {
		// Must run before initSizeBar and initSpinner, which use the views looked up here.
		sizeBar = (SeekBar) findViewById(R.id.sizeBar);
		doneButton = findViewById(R.id.doneButton);
		unDoneButton = findViewById(R.id.unDoneButton);
		okButton = findViewById(R.id.fpBtnOK);
		cancelButton = findViewById(R.id.fpBtnCancel);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		stepNameTextView = (TextView) findViewById(R.id.stepName);
		stepDescriptionTextView = (TextView) findViewById(R.id.stepDescription);
		listButton = findViewById(R.id.fpBtnList);
		// The list button starts disabled and is changed only through setListButtonVissibility.
		listButton.setEnabled(false);
		topPanelEditText = (RelativeLayout) findViewById(R.id.topLayoutEditText);
	}

	@Override
	protected void progressBarAnable() {
		// Enters edit mode: size bar, done, undone and text panel appear, and OK and Cancel are
		// disabled so the picture cannot be confirmed mid-edit.
		sizeBar.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.VISIBLE);
		unDoneButton.setVisibility(View.VISIBLE);
		topPanelEditText.setVisibility(View.VISIBLE);
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(sizeBar, this);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(doneButton, this);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(unDoneButton, this);
		AnimationHelper.setLayoutAnim_slideDownToTop(topLayout, this);
		// The top navigation layout is hidden here and shown again by progressBarDisable.
		topLayout.setVisibility(View.INVISIBLE);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(topPanelEditText, this);
	}

	@Override
	protected void progressBarDisable() {
		// Leaves edit mode by reversing progressBarAnable, re-enabling OK and Cancel.
		sizeBar.setVisibility(View.INVISIBLE);
		doneButton.setVisibility(View.INVISIBLE);
		unDoneButton.setVisibility(View.INVISIBLE);
		topPanelEditText.setVisibility(View.INVISIBLE);
		
		topLayout.setVisibility(View.VISIBLE);
		okButton.setEnabled(true);
		cancelButton.setEnabled(true);

		// When START_ACTIVITY is set, the slide-out animations are skipped once and the flag is
		// cleared, so later calls animate the controls away.
		if (START_ACTIVITY) {
			START_ACTIVITY = false;
		} else {
			AnimationHelper.setLayoutAnim_slideDownToBotton(sizeBar, this);
			AnimationHelper.setLayoutAnim_slideDownToBotton(doneButton, this);
			AnimationHelper.setLayoutAnim_slideDownToBotton(unDoneButton, this);
			AnimationHelper.setLayoutAnim_slideDownToTop(topPanelEditText, this);
			topPanelEditText.setVisibility(View.INVISIBLE);
		}
		AnimationHelper.setLayoutAnim_slideDownFromTop(topLayout, this);
	}

	@Override
	protected void initStrings() {
		// Resource ids read later by onCreateImageCommon; mainlayout is the layout it inflates.
		stepAdd = R.string.stepAddText;
		stepAddDescription = R.string.stepAddTextDescription;
		downloadDialogTitle = R.string.downloadObjectDialogTitle;
		downloadDialogMessage = R.string.downloadObjectDialogMessage;
		mainlayout = R.layout.textmovementlayout;
	}

	@Override
	public void initView() {
		findView();
		initSizeBar();
		// Builds the font list with placeholder preview text; initSpinner may rebuild it with the
		// selected label's text.
		initFonts("Some text");
		initSpinner();
	}

	@Override
	public void onCreateImageCommon(Bundle savedInstanceState) {
		// Order matters: strings and the icons decoded in init are needed before the layout and
		// preview are built, and a missing main bitmap ends the activity before any of its
		// dimensions are read.
		getDisplayMetric();
		initStrings();
		initListOfEffects();
		init();
		initMainBitmap();
		if (mainBitmap == null) {
			finish();
			return;
		}
		
		initButtonsMetric();
		isProVersion = VersionAnalyzerFactory
				.createVersionAnalizer(AddTextActivity.this).isProVersion();
		controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(mainlayout,
				null);
		NavigatorPanelHelper.setStepInformation(mainLayout, stepAdd,
				stepAddDescription);
		setContentView(mainLayout);

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

		// Display metrics are read again here, and the preview bitmap below is sized to them.
		getDisplayMetric();
		mainBitmapWidth = mainBitmap.getWidth();
		mainBitmapHeight = mainBitmap.getHeight();

		sampleViewBitmap = Bitmap.createBitmap((int) sizeXofDisplay,
				(int) sizeYofDisplay, Bitmap.Config.ARGB_8888);

		float mainBitmapPreScale = findBitmapPreScale(mainBitmap);
		// Margins center the prescaled picture on the display; e.g. display 1080 wide, bitmap 800
		// wide, prescale 1.0 gives (1080 - 800) / 2 = 140 on each side.
		float sampleViewIntervalX = (sizeXofDisplay - mainBitmap.getWidth()
				* mainBitmapPreScale) / 2;
		float sampleViewIntervalY = (sizeYofDisplay - mainBitmap.getHeight()
				* mainBitmapPreScale) / 2;

		sampleView = new ImageCommonActivity.SampleView(AddTextActivity.this, sampleViewIntervalX,
				sampleViewIntervalY, mainBitmap.getWidth(),
				mainBitmap.getHeight());
		sampleView.setImageBitmap(sampleViewBitmap);

		sampleView.disableCanvasMovementAndZoom((ImageView) findViewById(R.id.fpBtnZoom));

		sampleView.setLayoutParams(layoutParam);
		// Index 0 places the preview beneath the inflated controls in drawing order.
		mainLayout.addView(sampleView, 0, layoutParam);

		// limit the number of canvases by the available memory
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Worked example: 307,200,000 bytes available gives 307200000 / 3072000 - 3 = 97; less
		// than 9,216,000 bytes gives zero or a negative value.
		MAX_CANVAS_NAMBER = (int) (mi.availMem / 3072000 - 3);
		Log.v("Memmory info", String.valueOf(MAX_CANVAS_NAMBER));

		// Controls are wired only after setContentView and the preview are in place;
		// progressBarDisable then shows the normal non-editing layout.
		initView();
		showAdsIfIsFreeVersion();
		progressBarDisable();
	}

	/*--------------------------------------One object section---------------------------------------------*/

	public void addTextObject(View view) {
		// Deselects every object so the new label becomes the only current one once
		// choseTheLastObject selects it.
		disableAllObjects();
		// A new label starts with empty text and the value 20, then the text dialog opens at once
		// so the user can type its wording.
		TextObject newObject = new TextObject(AddTextActivity.this,
				oldMainScaleX, sizeXofDisplay, sizeYofDisplay, "", 20,
				mainBitmapWidth, mainBitmapHeight);
		SimpleObjectList.add(newObject);
		choseTheLastObject();
		STATE = REDACTION_STATE;
		THERE_IS_NO_OBJECT_IDENTIFIED = false;
		progressBarAnable();
		sampleView.invalidate();
		OBJECT_FROM_GALLERY = true;
		setListButtonVissibility();
		// Moves the spinner to the new label's stored font position before the text dialog opens.
		setAdaptorFont();
		editText(null);
	}

	@Override
	protected void drawSipleObject(SimpleObject listObject, Canvas c,
			Paint p, boolean DRAW_ON_SCREEN) {
		// A fresh Paint is used each call, so the passed-in p is not used for text.
		Paint paint = new Paint();
		paint.setTypeface(((TextObject) listObject).currentFont);
		// Text size follows the object's scale and the view scale; e.g. scaleX 1.2 and
		// oldMainScaleX 0.5 give 50 * 1.2 * 0.5 = 30.
		paint.setTextSize(50 * listObject.scaleX * oldMainScaleX);

		Rect bounds = new Rect();
		paint.getTextBounds(((TextObject) listObject).text, 0,
				((TextObject) listObject).text.length(), bounds);
		// The measured text box plus 10 pixels on each axis becomes the object's extent; e.g.
		// bounds 200 by 40 give lenghX 210 and lenghY 50, which the movement code uses for the
		// object's area.
		listObject.lenghX = bounds.width() + 10f;
		listObject.lenghY = bounds.height() + 10f;
		// Alpha fading and the center area are drawn only on screen; the final-bitmap path passes
		// false and gets the plain text.
		if (DRAW_ON_SCREEN) {
			if (STATUS == 42) {
				if (!listObject.IS_CURRENT_OBJECT) {
					paint.setAlpha(NOT_ACTIVE_OBJECT_VISIBILITY);
				} else {
					paint.setAlpha(ACTIVE_OBJECT_VISIBILITY);
				}
			}
			if (listObject.IS_CURRENT_OBJECT) {
				drawCenterAreaOfCurrentObject(c, paint, listObject);
			}
		}
		paint.setColor(((TextObject) listObject).currentColor);
		// Shadow radius 2 with offset 1 right and 3 down, in the label's shadow color.
		paint.setShadowLayer(2, 1, 3,
				((TextObject) listObject).currentShadowColor);

		// mirror horizontally while drawing a reflected object
		if (listObject.REFLECTION_MOD == 39) {
			c.scale(-1, 1, listObject.centerX * oldMainScaleX,
					listObject.centerY * oldMainScaleY);
		}
		// Rotation is about the scaled center and is undone right after drawing, so the canvas
		// transform is back to its prior state for the next object.
		c.rotate(((TextObject) listObject).rotation, listObject.centerX
				* oldMainScaleX, listObject.centerY * oldMainScaleY);
		// X is shifted left by half the measured width so the text is centered horizontally on
		// centerX.
		c.drawText(((TextObject) listObject).text, listObject.centerX
				* oldMainScaleX - bounds.width() * 0.5f,
				listObject.centerY * oldMainScaleX, paint);
		c.rotate(-((TextObject) listObject).rotation, listObject.centerX
				* oldMainScaleX, listObject.centerY * oldMainScaleY);
		// The mirror is undone only after the rotation is undone, reversing the order they were
		// applied.
		if (listObject.REFLECTION_MOD == 39) {
			c.scale(-1, 1, listObject.centerX * oldMainScaleX,
					listObject.centerY * oldMainScaleY);
		}
	}

	/*--------------------------------------InitView---------------------------------------------*/

	public void editTextColor(View view) {

		// Starts the picker from the selected label's color; with no label selected it reuses the
		// last color used.
		for (SimpleObject listObject : SimpleObjectList) {
			if (listObject.IS_CURRENT_OBJECT) {
				currentColor = ((TextObject) listObject).currentColor;
			}
		}
		colorMod = fontColorMod;
		openColorPicker(currentColor);
	}

	protected void openColorPicker(int color) {
		// This activity is passed as the listener, so the chosen color arrives in onColorChanged.
		ColorPickerDialog cpd = new ColorPickerDialog(this, color, this);
		// The alpha slider lets picked colors include transparency, which drawSipleObject passes
		// straight to the Paint.
		cpd.setAlphaSliderVisible(true);
		cpd.show();
	}

	public void editShadowColor(View view) {
		{
			// Same as editTextColor but for the shadow color, and it sets colorMod to
			// shadowColorMod so the callback writes the shadow field.
			for (SimpleObject listObject : SimpleObjectList) {
				if (listObject.IS_CURRENT_OBJECT) {
					currentShadowColor = ((TextObject) listObject).currentShadowColor;
				}
			}
			colorMod = shadowColorMod;
			openColorPicker(currentShadowColor);
		}
	}

	public void onColorChanged(int color) {
		// Applies the color to every object flagged current, then redraws so the preview shows it
		// at once.
		if (colorMod == fontColorMod) {
			for (SimpleObject listObject : SimpleObjectList) {
				if (listObject.IS_CURRENT_OBJECT) {
					((TextObject) listObject).currentColor = color;
				}
			}
		} else {
			for (SimpleObject listObject : SimpleObjectList) {
				if (listObject.IS_CURRENT_OBJECT) {
					((TextObject) listObject).currentShadowColor = color;
				}
			}
		}
		sampleView.invalidate();
	}

	// ////////////////////////////////Spinner methods/////////////////////////////////////

	private FontAdapter.FontItem createNewFontItem(String currentText, String url,
			int fontSize) {
		// Thin factory so the font list below reads as one entry per call.
		return new FontAdapter.FontItem(currentText, url, fontSize);
	}

	/**
	 * Entry order is the font's position, which labels store as fontPosition, so reordering or
	 * inserting entries changes the font of labels already saved with that position. Positions 0
	 * and 1 are labels rather than asset paths; the spinner listener uses built-in typefaces for
	 * them. The third value is the preview size, e.g. the Oh-Shoot entry gives (int) (12 / 1.4f) =
	 * 8.
	 */
	private void initFonts(String currentText) {
		fontAdapter = new FontAdapter(this, new FontAdapter.FontItem[] {
				createNewFontItem(currentText, "Typeface.NORMAL", 12),
				createNewFontItem(currentText, "Typeface.BOLD", 12),
				createNewFontItem(currentText, "fonts/Hey Cutie.ttf", 16),
				createNewFontItem(currentText, "fonts/KINKIE__.TTF", 16),
				createNewFontItem(currentText, "fonts/Love Letters.ttf", 16),
				createNewFontItem(currentText, "fonts/Love_and_Passion.ttf", 16),
				createNewFontItem(currentText, "fonts/Newlywed.ttf", 16),
				createNewFontItem(currentText, "fonts/Tenbitesch.ttf", 16),
				createNewFontItem(currentText, "fonts/VanessasValentine.ttf", 16),
				createNewFontItem(currentText, "fonts/ambrosia.ttf", 12),
				createNewFontItem(currentText, "fonts/army.ttf", 12),
				createNewFontItem(currentText, "fonts/atlandsketchesbb_ital.ttf",
						12),
				createNewFontItem(currentText, "fonts/brushed.ttf", 12),
				createNewFontItem(currentText, "fonts/degrassi.ttf", 12),
				createNewFontItem(currentText, "fonts/fantastic_font.ttf", 12),
				createNewFontItem(currentText, "fonts/knot.ttf", 12),
				createNewFontItem(currentText, "fonts/nastra.ttf", 12),
				createNewFontItem(currentText, "fonts/odessa.ttf", 12),
				createNewFontItem(currentText, "fonts/old_rus.ttf", 12),
				createNewFontItem(currentText, "fonts/ransom.ttf", 12),
				createNewFontItem(currentText, "fonts/sf_collegiate.ttf", 12),
				createNewFontItem(currentText, "fonts/song_for_jennifer.ttf", 12),
				createNewFontItem(currentText, "fonts/the_beautiful_ones.ttf", 12),
				createNewFontItem(currentText, "fonts/trakt.ttf", 12),
				createNewFontItem(currentText, "fonts/cashless.ttf", 12),
				createNewFontItem(currentText, "fonts/Cactus_Love.ttf", 16),
				createNewFontItem(currentText, "fonts/cain.ttf", 16),
				createNewFontItem(currentText, "fonts/Candice.ttf", 16),
				createNewFontItem(currentText, "fonts/Candy_Sniper.ttf", 16),
				createNewFontItem(currentText, "fonts/Candy_Stripe.ttf", 16),
				createNewFontItem(currentText, "fonts/CaptainSwabby.ttf", 20),
				createNewFontItem(currentText, "fonts/Carbonized_Timber.ttf", 16),
				createNewFontItem(currentText, "fonts/Carlisle_Regular.ttf", 16),
				createNewFontItem(currentText, "fonts/RockFont.ttf", 16),
				createNewFontItem(currentText, "fonts/bunny_rabbits.ttf", 16),
				createNewFontItem(currentText, "fonts/candy_cane.ttf", 16),
				createNewFontItem(currentText, "fonts/cartoon_80.ttf", 16),
				createNewFontItem(currentText, "fonts/chocolate_box.ttf", 16),
				createNewFontItem(currentText, "fonts/christmas_flakes.ttf", 16),
				createNewFontItem(currentText, "fonts/comic_andy.ttf", 20),
				createNewFontItem(currentText, "fonts/estrogen.ttf", 16),
				createNewFontItem(currentText, "fonts/helloweenia.ttf", 16),
				createNewFontItem(currentText, "fonts/ice_sticks.ttf", 16),
				createNewFontItem(currentText, "fonts/jd_scarabeo.ttf", 20),
				createNewFontItem(currentText, "fonts/jenna_sue.ttf", 16),
				createNewFontItem(currentText, "fonts/jules_love.ttf", 20),
				createNewFontItem(currentText, "fonts/kingthings_christmas_2.2.ttf", 16),
				createNewFontItem(currentText, "fonts/kiss_kiss_from_paris.ttf", 16),
				createNewFontItem(currentText, "fonts/komika_display.ttf", 16),
				createNewFontItem(currentText, "fonts/labrit.ttf", 16),
				createNewFontItem(currentText, "fonts/october_crow.ttf", 16),
				createNewFontItem(currentText, "fonts/pixelsplitter_bold.ttf", 12),
				createNewFontItem(currentText, "fonts/product_design.ttf", 12),
				createNewFontItem(currentText, "fonts/retro_stereo_wide.ttf", 12),
				createNewFontItem(currentText, "fonts/romantiques.ttf", 12),
				createNewFontItem(currentText, "fonts/taco_box.ttf", 16),
				createNewFontItem(currentText, "fonts/taco_modern.ttf", 16),
				createNewFontItem(currentText, "fonts/vampire.ttf", 16),
				createNewFontItem(currentText, "fonts/welbut.ttf", 12),
				createNewFontItem(currentText, "fonts/Anagram.ttf", 12),
				createNewFontItem(currentText, "fonts/Carnevalee-Freakshow.ttf", 12),
				createNewFontItem(currentText, "fonts/Craig-Regular.otf", 12),
				createNewFontItem(currentText, "fonts/Demi-Lovato-Font.ttf", 12),
				createNewFontItem(currentText, "fonts/FFF-Tusj.ttf", 12),
				createNewFontItem(currentText, "fonts/FatC.ttf", 16),
				createNewFontItem(currentText, "fonts/Initialized.ttf", 12),
				createNewFontItem(currentText, "fonts/KRAVET.TTF", 12),
				createNewFontItem(currentText, "fonts/LEVIBRUSH.TTF", 12),
				createNewFontItem(currentText, "fonts/Oh-Shoot!.ttf", (int) (12 / 1.4f)),
				createNewFontItem(currentText, "fonts/Sparkly.ttf", 16),
				createNewFontItem(currentText, "fonts/Urban.ttf", 16),
				createNewFontItem(currentText, "fonts/Will-Grace.ttf", 16),
				createNewFontItem(currentText, "fonts/Y-Yo-Tags.ttf", 16),
				createNewFontItem(currentText, "fonts/YAZATA.TTF", 16),
				createNewFontItem(currentText, "fonts/You-are-what-you-eat.ttf", 12),
				createNewFontItem(currentText, "fonts/ZOMBIE.TTF", 16),
				createNewFontItem(currentText, "fonts/fd-stenciluxe.otf", 12),
				createNewFontItem(currentText, "fonts/freeze-regular.ttf", 4),
				createNewFontItem(currentText, "fonts/guttural.ttf", 12) });
	}

	/**
	 * Rebuilds the font adapter so its previews show the selected label's text; with no label
	 * selected, the adapter from the last build is kept.
	 */
	private void initActualFont() {
		for (SimpleObject listObject : SimpleObjectList) {
			if (listObject.IS_CURRENT_OBJECT) {
				initFonts(((TextObject) listObject).text);
			}
		}
	}

	private void initSpinner() {
		// The adapter is rebuilt first, so the spinner is given previews that use the current
		// label's text.
		fontSpinner = (Spinner) findViewById(R.id.Spinner2);
		initActualFont();
		fontSpinner.setAdapter(fontAdapter);
		fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v, int pos,
					long id) {
				// Positions 0 and 1 map to built-in normal and bold styles; every other position
				// loads from the adapter.
				if (pos == 0) {
					currentFont = Typeface.defaultFromStyle(Typeface.NORMAL);
				} else {
					if (pos == 1) {
						currentFont = Typeface.defaultFromStyle(Typeface.BOLD);
					} else {
						currentFont = fontAdapter.getTypeface(pos);
					}
				}

				// Both the typeface and its position are stored on the label, so setAdaptorFont
				// can later reselect the same spinner entry.
				for (SimpleObject listObject : SimpleObjectList) {
					if (listObject.IS_CURRENT_OBJECT) {
						((TextObject) listObject).currentFont = currentFont;
						((TextObject) listObject).fontPosition = pos;

					}
				}
				sampleView.invalidate();

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void setAdaptorFont() {
		// Restores the spinner and currentFont from the selected label's stored font; a label that
		// was never given a font keeps whatever defaults TextObject holds.
		initActualFont();
		for (SimpleObject listObject : SimpleObjectList) {
			if (listObject.IS_CURRENT_OBJECT) {
				fontSpinner.setSelection(((TextObject) listObject).fontPosition);
				currentFont = ((TextObject) listObject).currentFont;
			}
		}
	}

	/*--------------------------------------Finished selected object save bitmap ---------------------------------------------*/

	@Override
	protected void drawSipleObjectToFinalBitmap(SimpleObject listObject,
			Canvas c, Paint p) {
		// Forces scale 1 so label coordinates and sizes land on the full-size bitmap's own pixels;
		// these shared fields stay at 1 after this call.
		oldMainScaleX = 1;
		oldMainScaleY = 1;
		drawSipleObject(listObject, c, p, false);
	}

	public void editText(View view) {
		// Opens a dialog preloaded with the selected label's text; OK writes the typed text back
		// and Cancel leaves it unchanged.
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(AddTextActivity.this);
		helpBuilder.setTitle("Text");

		helpBuilder.setMessage("Edit Text");

		final EditText inputText = new EditText(AddTextActivity.this);
		inputText.setHint("Add Your Text");

		for (SimpleObject listObject : SimpleObjectList) {
			if (listObject.IS_CURRENT_OBJECT) {
				// Single-line input is set only when a label is selected.
				inputText.setSingleLine();
				inputText.setText(((TextObject) listObject).text);
			}
		}
		helpBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// After the text changes, the spinner is rebuilt so font previews show the
						// new wording, its stored font is reselected, and the preview is redrawn
						// with the new text size.
						for (SimpleObject listObject : SimpleObjectList) {
							if (listObject.IS_CURRENT_OBJECT) {
								((TextObject) listObject).text = inputText.getText()
										.toString();
							}
						}
						initSpinner();
						setAdaptorFont();
						sampleView.invalidate();
					}
				});

		helpBuilder.setView(inputText);

		helpBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Do nothing.
					}
				});

			AlertDialog helpDialog = helpBuilder.create();
			helpDialog.show();
	}

	@Override
	protected void actionInCaseScaleArea(SimpleObject listObject) {
		// Tapping the edit-text icon reopens the text dialog for the touched label.
		editText(null);
	}

	@Override
	protected void onDestroyImageCommon() {
		// Frees bitmaps held by the placed objects when the screen is torn down.
		deleteBitmapInListOfObjects();
	}

	@Override
	protected void onDestroyViewCash() {
		// Each drawing cache is null-checked before recycling, since a view may never have built
		// one.
		if (sampleView.getDrawingCache() != null) {
			sampleView.getDrawingCache().recycle();
		}
		if (doneButton.getDrawingCache() != null) {
			doneButton.getDrawingCache().recycle();
		}
		if (unDoneButton.getDrawingCache() != null) {
			unDoneButton.getDrawingCache().recycle();
		}
		if (okButton.getDrawingCache() != null) {
			okButton.getDrawingCache().recycle();
		}
		if (cancelButton.getDrawingCache() != null) {
			cancelButton.getDrawingCache().recycle();
		}
		if (topLayout.getDrawingCache() != null) {
			topLayout.getDrawingCache().recycle();
		}
		if (listButton.getDrawingCache() != null) {
			listButton.getDrawingCache().recycle();
		}
	}

	@Override
	protected void init() {
		// Each control icon is decoded in a passive and an active form; the scale icon slot holds
		// the edit-text image, matching actionInCaseScaleArea opening the text editor.
		canselBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_delete);
		upBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_up);
		downBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_down);
		rotationBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_rotation);
		reflectionBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_reflection);
		scaleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_edit_text);
		canselBitmapActive = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_delete_active);
		upBitmapActive = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_up_active);
		downBitmapActive = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_down_active);
		rotationBitmapActive = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_rotation_active);
		reflectionBitmapActive = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_reflection_active);
		scaleBitmapActive = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_edit_text_active);
		newMatrix = new Matrix();
	}

	@Override
	protected void initButtonsMetric() {
		// Passive and active icon offsets kept in inherited fields; the active value is the larger
		// of the two.
		passiveIconBitmapTranslation = 22;
		activeIconBitmapTranslation = 27;
	}
}
