package com.lanleria.android.imagecommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.adapter.FontAdapter;
import com.lanleria.android.imagecommon.graphics.dialog.ColorPickerDialog;
import com.lanleria.android.imagecommon.graphics.panel.NavigatorPanelHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;

/**
 * Activity that allows you to choose from many fonts and apply Text on bitmap
 */
public class SignActivity extends Activity implements
		ColorPickerDialog.OnColorChangedListener {
	/**
	 * colorChanged compares the picker's key against these two values. Any other key only triggers
	 * a redraw.
	 */
	private final String FONT_COLOR_KEY = "font_color_key";
	private final String SHADOW_COLOR_KEY = "shadow_color_key";

	// "font_color_key" used like KEY value of FONT_COLOR selection
	// "shadow_color_key" used like KEY value of SHADOW_COLOR selection

	private View doneButton;
	private View addTextButton;
	private View editTextButton;
	private View editTextColorButton;
	private View editTextShadowColorButton;
	private View clearAllTextButton;
	private View turnLeftButton;
	private View turnRightButton;
	private View okButton;
	private View cancelButton;
	SampleView sampleView;
	private Bitmap bitmap;
	private Bitmap oldBitmap;
	private Typeface currentFont = Typeface.defaultFromStyle(Typeface.ITALIC);
	// scale of the preview relative to the bitmap
	public float previewScale = 1.0f;

	private int displayWidthPixels;
	private int displayHeightPixels;
	private int sizeXofPreview;
	private int sizeYofPreview;

	private Spinner fontSpinner;
	private FontAdapter fontAdapter;

	// start Xpoint of dragging
	private float corX = 0;

	// start Ypoint of dragging
	private float corY = 0;
	// temp Xpoint of text, when dragging
	private float corSaveX = 0;
	// temp Ypoint of text, when dragging
	private float corSaveY = 0;
	// Xpoint of text
	private float corSuperSaveX = 50;
	// Ypoint of text
	private float corSuperSaveY = 50;
	// describes scale of text size
	private float textScale = 1.0f;
	private float normalizedX;
	private float normalizedY;
	private LayoutInflater controlInflater = null;
	// Text that user write
	private String userText = "";
	public String selectedColor;
	private Uri imageUri;
	// default text color
	private int currentColor = Color.rgb(255, 157, 92);
	// default color of shadow effect
	private int currentShadowColor = Color.BLACK;
	// control var to closing editor dialog
	private boolean editorIsNotOpen = true;
	/**
	 * Possible values of status. Move events shift the text only while status is START_DRAGGING.
	 */
	private final int START_DRAGGING = 0;
	private final int STOP_DRAGGING = 1;
	// angle of rotation of the text
	private float degrees = 0;
	// set once text was applied to the bitmap
	private boolean THERE_IS_SOME_CHANGEST = false;
	private SeekBar brightbar;
	private float zoom;
	private ProgressDialog progressDialog;
	TableLayout tableLayout;
	public boolean isProVersion;

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 2 reloads the image from this activity's own intent and refreshes the
		// pristine copy.
		if (resultCode == 2) {
			// get Uri from the intent of this activity
			Intent i = this.getIntent();
			try {
				imageUri = (Uri) i.getData();
				bitmap = BitmapParamHelper.getBitmap(this, imageUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// take a copy original image for futher interaction (drawtext
			// function)
			oldBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		controlInflater = LayoutInflater.from(getBaseContext());
		ViewGroup mainLayout = (ViewGroup) controlInflater.inflate(
				R.layout.signcontrol, null);
		NavigatorPanelHelper.setStepInformation(mainLayout,
				R.string.stepAddText, R.string.stepAddTextDescription);
		setContentView(mainLayout);

		getDisplayMetrics();

		// get Uri from the intent of this activity
		Intent i = this.getIntent();
		try {
			imageUri = (Uri) i.getData();
			oldBitmap = BitmapParamHelper.getBitmap(this, imageUri);
			// A null or failing load finishes the activity and returns at once, because everything
			// below dereferences oldBitmap.
			if (oldBitmap == null) {
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		sizeXofPreview = oldBitmap.getWidth();
		sizeYofPreview = oldBitmap.getHeight();
		// initialization of preview scale, to drawText on correct position on
		// all screen dpi sizes
		if (((float) displayWidthPixels / (float) sizeXofPreview) < ((float) displayHeightPixels / (float) sizeYofPreview)) {
			previewScale = (float) displayWidthPixels
					/ (float) sizeXofPreview;
		} else {
			previewScale = (float) displayHeightPixels
					/ (float) sizeYofPreview;
		}
		// The bitmap is redrawn into a fresh ARGB_8888 bitmap so later copies and text bitmaps
		// share one config. The loaded bitmap is recycled, and oldBitmap keeps an untouched copy
		// for clear().
		bitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(oldBitmap, 0, 0, null);
		oldBitmap.recycle();
		oldBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		// These start as half of the bitmap size, but onTouchEvent and normalization treat them as
		// screen pixels. The clamp in normalizationOfCoordinates keeps the first draw inside the
		// preview.
		corSuperSaveX = sizeXofPreview / 2;
		corSuperSaveY = sizeYofPreview / 2;

		fontSpinner = (Spinner) findViewById(R.id.Spinner2);
		initFonts();
		fontSpinner.setAdapter(fontAdapter);
		fontSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						// Positions 0 and 1 use built-in typefaces, not the adapter. The first two
						// FontItems in initFonts must stay "Normal" and "Bold" in that order.
						if (pos == 0) {
							currentFont = Typeface
									.defaultFromStyle(Typeface.NORMAL);
						} else if (pos == 1) {
							currentFont = Typeface
									.defaultFromStyle(Typeface.BOLD);
						} else {
							currentFont = fontAdapter.getTypeface(pos);
						}
						sampleView.invalidate();
					}

					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});

		selectedColor = getString(R.string.selected_color);

		// This must run after the display metrics and bitmap size are known, and before the seek
		// bar listener uses zoom.
		mainZoomCalculation();

		brightbar = (SeekBar) this.findViewById(R.id.brightBar);
		brightbar.setMax(255);
		brightbar.setKeyProgressIncrement(1);

		// Progress 128 makes zoomCalculation return exactly 1, which matches the initial
		// textScale. The listener is attached only afterwards, so this call does not change
		// textScale.
		brightbar.setProgress(128);

		brightbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						textScale = zoomCalculation(progress, zoom);
						sampleView.invalidate();
					}
				});

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);

		sampleView = new SampleView(this);
		// The ImageView gets a blank bitmap of the preview size only so layout gives it that size.
		// The image and the text are painted in onDraw.
		sampleView.setImageBitmap(Bitmap.createBitmap((int) (bitmap
				.getWidth() * previewScale), (int) (bitmap.getHeight() * previewScale), bitmap
				.getConfig()));
		sampleView.setLayoutParams(layoutParam);
		// Index 0 puts the preview behind the controls already in the layout.
		mainLayout.addView(sampleView, 0, layoutParam);

		initButtons();
		disableControls();
		
		isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
		// Ads are shown only when the version analyzer reports a non-pro build.
		if (!isProVersion)
		{

			RelativeLayout adsLayout = (RelativeLayout) findViewById(R.id.linearLayout);
			InMobiAdsHelper.showAds(this, adsLayout);
		}
	}

	/**
	 * inits to variables - buttons
	 * 
	 */
	private void initButtons() {
		addTextButton = findViewById(R.id.addTextButton);
		editTextButton = findViewById(R.id.editTextButton);
		clearAllTextButton = findViewById(R.id.clearAllTextButton);
		editTextColorButton = findViewById(R.id.editTextColorButton);
		editTextShadowColorButton = findViewById(R.id.editTextShadowColorButton);
		doneButton = findViewById(R.id.doneButton);
		turnLeftButton = findViewById(R.id.turnLeft);
		turnRightButton = findViewById(R.id.turnRight);
		okButton = findViewById(R.id.fpBtnOK);
		cancelButton = findViewById(R.id.fpBtnCancel);

	}

	/**
	 * This method init fonts
	 * 
	 */
	private void initFonts()
	{
		final int SMALLFontSizePixels = 16;
		final int MIDDLEFontSizePixels = 20;
		final int BIGFontSizePixels = 24;

		// Spinner positions index this array directly, so reordering it changes which typeface
		// each position selects.
		fontAdapter = new FontAdapter(this, new FontAdapter.FontItem[] {
				new FontAdapter.FontItem("Normal", "Typeface.NORMAL",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Bold", "Typeface.BOLD", SMALLFontSizePixels),

				new FontAdapter.FontItem("Hey Cutie", "fonts/Hey Cutie.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Kinkie", "fonts/KINKIE__.TTF",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Love Letters", "fonts/Love Letters.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Love and Passion", "fonts/Love_and_Passion.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Newlywed", "fonts/Newlywed.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Tenbitesch", "fonts/Tenbitesch.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Vanessas Valentine", "fonts/VanessasValentine.ttf",
						SMALLFontSizePixels),

				new FontAdapter.FontItem("Ambrosia", "fonts/ambrosia.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Army", "fonts/army.ttf",
						SMALLFontSizePixels),

				new FontAdapter.FontItem("Atlands", "fonts/atlandsketchesbb_ital.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Brushed", "fonts/brushed.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Degrassi", "fonts/degrassi.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Fantastic", "fonts/fantastic_font.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Knot", "fonts/knot.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Nastra", "fonts/nastra.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Odessa", "fonts/odessa.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Old russian", "fonts/old_rus.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Ransom", "fonts/ransom.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Sf collegiate", "fonts/sf_collegiate.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Song for jennifer",
						"fonts/song_for_jennifer.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("The beautiful ones",
						"fonts/the_beautiful_ones.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Trakt", "fonts/trakt.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Cashless", "fonts/cashless.ttf",
						SMALLFontSizePixels),
						
				new FontAdapter.FontItem("Cactus love", "fonts/Cactus_Love.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Cain", "fonts/cain.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Candice", "fonts/Candice.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Candy sniper", "fonts/Candy_Sniper.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Candy stripe", "fonts/Candy_Stripe.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Captain swabby", "fonts/CaptainSwabby.ttf",
						BIGFontSizePixels),
				new FontAdapter.FontItem("Carbonized timber", "fonts/Carbonized_Timber.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Carlisle regular", "fonts/Carlisle_Regular.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Rock", "fonts/RockFont.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Rabbits", "fonts/bunny_rabbits.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Candy cane", "fonts/candy_cane.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Cartoon", "fonts/cartoon_80.ttf",
						MIDDLEFontSizePixels),
				
				new FontAdapter.FontItem("chocolate_box", "fonts/chocolate_box.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Christmas flakes", "fonts/christmas_flakes.ttf",
						MIDDLEFontSizePixels),
						
				new FontAdapter.FontItem("Comic andy", "fonts/comic_andy.ttf",
						BIGFontSizePixels),
				new FontAdapter.FontItem("Estrogen", "fonts/estrogen.ttf",
						MIDDLEFontSizePixels),
						
				new FontAdapter.FontItem("Helloweenia", "fonts/helloweenia.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Ice sticks", "fonts/ice_sticks.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Scarabeo", "fonts/jd_scarabeo.ttf",
						BIGFontSizePixels),
				new FontAdapter.FontItem("Jenna sue", "fonts/jenna_sue.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Jules love", "fonts/jules_love.ttf",
						BIGFontSizePixels),
				
				new FontAdapter.FontItem("Kingthings christmas", "fonts/kingthings_christmas_2.2.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Kiss kiss from paris", "fonts/kiss_kiss_from_paris.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Komika display", "fonts/komika_display.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Labrit", "fonts/labrit.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("October crow", "fonts/october_crow.ttf",
						MIDDLEFontSizePixels),
				
				new FontAdapter.FontItem("Pixelsplitter bold", "fonts/pixelsplitter_bold.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Product design", "fonts/product_design.ttf",
						SMALLFontSizePixels),
				
				new FontAdapter.FontItem("Retro stereo wide", "fonts/retro_stereo_wide.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Romantiques", "fonts/romantiques.ttf",
						SMALLFontSizePixels),
				
				new FontAdapter.FontItem("Taco box", "fonts/taco_box.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Taco modern", "fonts/taco_modern.ttf",
						MIDDLEFontSizePixels),
						
				new FontAdapter.FontItem("Vampire", "fonts/vampire.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Welbut", "fonts/welbut.ttf",
						SMALLFontSizePixels),
						
				new FontAdapter.FontItem("Anagram", "fonts/Anagram.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Carnevalee freakshow", "fonts/Carnevalee-Freakshow.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Craig regular", "fonts/Craig-Regular.otf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Demi lovato", "fonts/Demi-Lovato-Font.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("FFF tusj", "fonts/FFF-Tusj.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Fat cat", "fonts/FatC.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Initialized", "fonts/Initialized.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Kravet", "fonts/KRAVET.TTF",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Levibrush", "fonts/LEVIBRUSH.TTF",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Oh (photo) shoot", "fonts/Oh-Shoot!.ttf",
						(int)(SMALLFontSizePixels / 1.4f)),
						
				new FontAdapter.FontItem("Sparkly", "fonts/Sparkly.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Urban", "fonts/Urban.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Will grace", "fonts/Will-Grace.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Y Yo Tags", "fonts/Y-Yo-Tags.ttf",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Yazata", "fonts/YAZATA.TTF",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("You are what you eat", "fonts/You-are-what-you-eat.ttf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Zombie", "fonts/ZOMBIE.TTF",
						MIDDLEFontSizePixels),
				new FontAdapter.FontItem("Fd stenciluxe", "fonts/fd-stenciluxe.otf",
						SMALLFontSizePixels),
				new FontAdapter.FontItem("Freeze regular", "fonts/freeze-regular.ttf",
						5),
				new FontAdapter.FontItem("Guttural", "fonts/guttural.ttf",
						SMALLFontSizePixels),
		});
	}

	/**
	 * if text in not present, do not accessible
	 */
	private void disableControls() {
		// This is the no-pending-text state: scaling, rotating and finishing a text are hidden,
		// and only adding or clearing is possible.
		brightbar.setVisibility(View.INVISIBLE);
		doneButton.setVisibility(View.INVISIBLE);
		turnLeftButton.setVisibility(View.INVISIBLE);
		turnRightButton.setVisibility(View.INVISIBLE);

		addTextButton.setEnabled(true);
		clearAllTextButton.setEnabled(true);

		editTextButton.setEnabled(false);
		editTextColorButton.setEnabled(false);
		editTextShadowColorButton.setEnabled(false);

		fontSpinner.setEnabled(false);
		
		okButton.setEnabled(true);
		cancelButton.setEnabled(true);
	}

	/**
	 * if text in present, do accessible
	 */
	private void enableControls() {
		brightbar.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.VISIBLE);
		turnLeftButton.setVisibility(View.VISIBLE);
		turnRightButton.setVisibility(View.VISIBLE);

		addTextButton.setEnabled(true);
		editTextButton.setEnabled(true);
		clearAllTextButton.setEnabled(true);
		editTextColorButton.setEnabled(true);
		editTextShadowColorButton.setEnabled(true);

		fontSpinner.setEnabled(true);
		
		// While text is being placed, OK and Cancel are disabled, so the user must first apply it
		// with done or drop it with clearText.
		okButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Each pass reads the same action and pointer 0, so only the first finger drives dragging.
		final int pointerCount = ev.getPointerCount();
		for (int p = 0; p < pointerCount; p++) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				status = START_DRAGGING;
				corX = ev.getX(0);
				corY = ev.getY(0);
				corSaveX = corSuperSaveX;
				corSaveY = corSuperSaveY;
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				status = STOP_DRAGGING;
				// A tap while no text exists and no editor is open opens the editor and moves the
				// text position to the tap point.
				if (userText.equals("") && editorIsNotOpen) {
					corSuperSaveX = ev.getX(0);
					corSuperSaveY = ev.getY(0);
					editText(null);
					editorIsNotOpen = false;
				}
			} else if ((ev.getAction() == MotionEvent.ACTION_MOVE)
					&& (status == START_DRAGGING)) {
				// Moves the text by the finger's offset from the down point. Example: text at
				// (300, 400), down at (100, 100) and move to (150, 80) give (350, 380).
				corSuperSaveX = corSaveX + ev.getX(0) - corX;
				corSuperSaveY = corSaveY + ev.getY(0) - corY;
				sampleView.invalidate();
			}
		}
		return true;
	}

	/**
	 * action, if user press ADDTEXT button: applies the current text to the
	 * bitmap, if any, and opens the editor for a new one
	 * 
	 * @param view
	 */
	public void addText(View view) {
		if (!userText.equals("")) {
			// setText reads normalizedX/Y from the last onDraw, not these fields, so the text
			// being applied keeps its old place and only the next text starts at the screen
			// centre.
			corSuperSaveX = displayWidthPixels / 2;
			corSuperSaveY = displayHeightPixels / 2;
			setText(view);
		}
		editText(view);
	}

	/**
	 * real adding text to bitmap with the current scale, angle, coordinates
	 * etc
	 * 
	 * @param view
	 */
	public void setText(View view) {
		// Makes back() ask before discarding the edits.
		THERE_IS_SOME_CHANGEST = true;

		// The text is drawn onto a new bitmap, and the old one is recycled and replaced, so bitmap
		// always refers to a fresh object after this call.
		Bitmap textBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(currentColor);
		paint.setTypeface(currentFont);
		paint.setShadowLayer(2, 1, 3, currentShadowColor);

		// The preview draws text at 50 * textScale on a canvas scaled by previewScale, so the
		// bitmap needs the size divided by previewScale to match. Example: textScale 1 and
		// previewScale 0.5 give 50 px on screen and 100 px in the bitmap.
		paint.setTextSize(50f * textScale / previewScale);

		canvas.save();
		// normalizedX/Y are in preview pixels and come from the last onDraw, so dividing by
		// previewScale maps them onto bitmap pixels. Example: 270 on a 0.54 preview gives 500 in
		// the bitmap.
		canvas.rotate((float) degrees, normalizedX / previewScale,
				normalizedY / previewScale);
		canvas.drawText(userText, normalizedX / previewScale, normalizedY
				/ previewScale, paint);
		canvas.restore();

		bitmap.recycle();
		bitmap = textBitmap;
		// An empty userText means no text is pending. The preview then draws an empty string, and
		// back(), addText and onTouchEvent test for "".
		userText = "";
		editorIsNotOpen = true;
		sampleView.invalidate();
	}

	/**
	 * Takes the text from the edit field and hides the virtual keyboard
	 * 
	 * @param view
	 */
	public void OK(View view) {
		userText = editText.getText().toString();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private EditText editText;

	/**
	 * action, if user choose DONE button: applies the text and disables the
	 * text controls
	 * 
	 * @param view
	 */
	public void done(View view) {
		setText(view);
		sampleView.invalidate();
		disableControls();

	}

	/**
	 * action, if user choose CLEARTEXT button: drops the current text and
	 * disables the text controls
	 * 
	 * @param view
	 */
	public void clearText(View view) {
		userText = "";
		sampleView.invalidate();
		disableControls();
	}

	/**
	 * action, if user choose CLEARALL button: drops the current text and
	 * restores the original bitmap
	 * 
	 * @param view
	 */
	public void clear(View view) {
		clearText(view);
		bitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
		sampleView.invalidate();
		disableControls();
	}

	/**
	 * This method start next Activity
	 * 
	 * @param view
	 *            the view who initiates the action
	 */
	public void next(View view) {
		nextActivityOpen(view);

	}

	/**
	 * This method update current datas and starts next Activity
	 * 
	 * @param view
	 *            the view who initiates the action
	 */
	public void nextActivityOpen(View view) {
		// The pending text is applied even when it is empty. In that case the bitmap is still
		// replaced, and THERE_IS_SOME_CHANGEST is set.
		setText(view);
		Long specialParametr = 1L;
		// The value itself is ignored. doInBackground only requires that exactly one argument is
		// passed.
		new AsyncTaskSaveState(true).execute(specialParametr); // save the image
	}

	/**
	 * Saves the edited bitmap into the result intent in background and
	 * finishes the activity
	 * 
	 */
	class AsyncTaskSaveState extends AsyncTask<Long, Long, Long>
	{

		private boolean showProgressBar;

		/**
		 * Constructor of class, take one param
		 * 
		 * @param showProgressBar
		 *            bool value that responsible for progress bar showing
		 */
		AsyncTaskSaveState(boolean showProgressBar)
		{
			this.showProgressBar = showProgressBar;
		}

		/** {@inheritDoc} */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (this.showProgressBar)
			{
				progressDialog = ProgressDialog
						.show(
					SignActivity.this,
					getResources()
							.getString(
									R.string.progressDialogSavingStateTitle),
					getResources().getString(
							R.string.progressDialogSavingStateText), true);
			} else
			{
				progressDialog = null;
			}
		}

		/**
		 * This method starts save in parallel thread
		 * 
		 * @param ids
		 *            - exactly one id need to be passed to this method,
		 *            otherwise nothing is saved.
		 * @return the passed id, or null if nothing was saved
		 */
		@Override
		protected Long doInBackground(Long... ids)
		{
			Long result = null;
			// With any other number of ids, no result is set. onPostExecute still recycles both
			// bitmaps and finishes.
			if ((ids != null) && (ids.length == 1))
			{
				Intent newIntent = new Intent();
				BitmapParamHelper.putBitmap(SignActivity.this, newIntent,
						bitmap, imageUri);
				// Code 2 is the same result code that onActivityResult checks for.
				setResult(2, newIntent);
				result = ids[0];
			}
			return result;
		}

		/**
		 * This method finalizes the button press reaction
		 * 
		 * @param id
		 *            the id of processed parameter
		 */
		@Override
		protected void onPostExecute(Long id)
		{
			super.onPostExecute(id);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			// the preview draws these on this thread until the screen closes
			oldBitmap.recycle();
			bitmap.recycle();
			finish();
		}

	}

	/**
	 * action, if user choose BACK button. asks to discard applied changes,
	 * drops the current text, or simply closes the activity
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Back has three steps. With applied edits and no pending text, it asks for confirmation.
		// With pending text, it only drops that text. With neither, it closes.
		if (THERE_IS_SOME_CHANGEST == true && userText.equals("")) {
			showPopUpDialogToAbAdonallChanges();

		} else if (!userText.equals("")) {
			userText = "";
			sampleView.invalidate();
			disableControls();
		} else {
			oldBitmap.recycle();
			finish();
		}
	}

	/**
	 * show popup dialog, when changes in result ened and user use back button
	 */
	private void showPopUpDialogToAbAdonallChanges()
	{
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle(R.string.discradDialogTitle);

		helpBuilder.setMessage(R.string.discradDialogMessage);

		helpBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (oldBitmap != null)
						{
							oldBitmap.recycle();
						}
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

	/**
	 * action, if user choose EDITTEXT button: shows the text editor dialog
	 * 
	 * @param view
	 */
	public void editText(View view) {
		// show() returns without waiting for a button, so the button handlers are what set this
		// flag when the dialog is dismissed.
		editorIsNotOpen = false;
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		helpBuilder.setTitle("Text");

		helpBuilder.setMessage("Edit Text");

		final EditText inputText = new EditText(this);

		helpBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						userText = inputText.getText().toString();
						sampleView.invalidate();
						editorIsNotOpen = true;
						enableControls();
					}

				});
		inputText.setSingleLine();
		inputText.setText(userText);
		inputText.setHint("Enter your text");

		helpBuilder.setView(inputText);
		helpBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editorIsNotOpen = true;
					}

				});
		helpBuilder.setNeutralButton("Delete",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						userText = "";
						sampleView.invalidate();
						editorIsNotOpen = true;
					}
				});
		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();
		editorIsNotOpen = true;
	}

	/**
	 * action, if user choose EDITTEXT COLOR button. calling from standart Color
	 * Picker dialog
	 * 
	 * @param view
	 */
	public void editTextColor(View view) {
		// The key tells colorChanged which of the two colours to update.
		new ColorPickerDialog(this, this, FONT_COLOR_KEY, currentColor,
				currentColor).show();
	}

	/**
	 * action, if user choose EDITTEXTSHADOW COLOR button. calling from standart
	 * Color Picker dialog
	 * 
	 * @param view
	 */
	public void editShadowColor(View view) {
		new ColorPickerDialog(this, this, SHADOW_COLOR_KEY, currentShadowColor,
				currentShadowColor).show();
	}

	/**
	 * fuction about math magic with font scale on all scales of dpi
	 * 
	 * @param sprogress
	 *            seekBar status
	 * @param sscale
	 *            some calculation about coeffitient of image viewer
	 * @return -calculated size of picture
	 */
	public float zoomCalculation(float sprogress, float sscale) {

		// Maps seek bar progress to a text scale of 1/sscale at 0, exactly 1 at 128 and close to 2
		// - 1/sscale at 255. Example: sscale 2 gives 0.5, 1.0 and about 1.5. An sscale of 0 makes
		// the division by zero.
		return (((sscale - 1) * sprogress) / (128f * sscale)) + (1f / sscale);
	}

	/**
	 * some math about image sizes coeffitien t like a preparing phase of
	 * zoomCalculation function
	 */
	public void mainZoomCalculation()
	{
		// Both ratios use integer division, so any ratio below 1 compares as 0 and equal ratios go
		// to the height branch. Example: a 2000x1500 bitmap on a 1080x1920 display compares 1 > 0
		// and takes the width branch.
		if (sizeXofPreview / displayWidthPixels > sizeYofPreview
				/ displayHeightPixels)
		{
			// This is integer arithmetic before the float assignment. Example: 25 * 2000 / 1080
			// gives 46, not 46.3. A bitmap much smaller than the display gives 0.
			zoom = 25 * sizeXofPreview / displayWidthPixels;
		} else
		{
			zoom = 25 * sizeYofPreview / displayHeightPixels;
		}

	}

	/**
	 * correction of coordinates of drawing text to solve preview scale
	 */
	private void normalizationOfCoordinates() {
		// Subtracts the margin left by centring the preview to get preview-local coordinates.
		// Example: a 1080x810 preview on a 1080x1920 display has a vertical margin of 555, so a
		// touch at (540, 960) becomes (540, 405).
		normalizedX = corSuperSaveX
				- (((displayWidthPixels - (sizeXofPreview * previewScale)) / 2));
		normalizedY = corSuperSaveY
				- (((displayHeightPixels - (sizeYofPreview * previewScale)) / 2));

		// The result is clamped to the preview area, so a touch outside the image still places the
		// text on its edge.
		if (normalizedX < 0) {
			normalizedX = 0;
		}

		if (normalizedY < 0) {
			normalizedY = 0;
		}
		if (normalizedX > sizeXofPreview * previewScale) {
			normalizedX = sizeXofPreview * previewScale - 2;
		}

		if (normalizedY > sizeYofPreview * previewScale) {
			normalizedY = sizeYofPreview * previewScale;
		}
	}

	/**
	 * get phone size in pixels
	 */
	public void getDisplayMetrics() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		displayWidthPixels = displaymetrics.widthPixels;
		displayHeightPixels = displaymetrics.heightPixels;
	}

	// work with PopUp color Picker Dialog
	/** {@inheritDoc} */
	@Override
	public void colorChanged(String key, int color)
	{
		if (key.equals(FONT_COLOR_KEY))
		{
			currentColor = color;
		} else if (key.equals(SHADOW_COLOR_KEY))
		{
			currentShadowColor = color;
		}
		sampleView.invalidate();
	}

	// dragging state of the text
	private int status;

	/**
	 * Shows the scaled bitmap with the current text drawn over it at its
	 * position and angle.
	 */
	private class SampleView extends ImageView {

		private Paint paint = new Paint();

		public SampleView(Context context) {

			super(context);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			Matrix matrix = new Matrix();
			// Only the bitmap is scaled. The text below is drawn in unscaled preview coordinates.
			matrix.postScale(1f * previewScale, 1f * previewScale);
			canvas.drawBitmap(bitmap, matrix, paint);

			Paint paint = new Paint();

			paint.setColor(currentColor);
			paint.setTypeface(currentFont);
			paint.setTextSize(50f * textScale);

			paint.setShadowLayer(2, 1, 3, currentShadowColor);

			// This is the only place normalizedX/Y are refreshed. setText depends on the preview
			// having been drawn after the last move.
			normalizationOfCoordinates();

			canvas.save();
			// The text rotates around its baseline start point, which is also the pivot setText
			// uses.
			canvas.rotate((float) degrees, normalizedX, normalizedY);
			canvas.drawText(userText, normalizedX, normalizedY, paint);
			canvas.restore();
		}
	}

	/**
	 * Rotates the text clockwise by 3 degrees.
	 */
	public void turnRight(View view) {

		// Degrees accumulate without bound. Positive values turn clockwise on an Android canvas.
		degrees = degrees + 3;
		sampleView.invalidate();

	}

	/**
	 * Rotates the text counterclockwise by 3 degrees.
	 */
	public void turnLeft(View view) {

		degrees = degrees - 3;
		sampleView.invalidate();

	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
		
		// The hardware back key runs the same logic as the on-screen back button, and the event is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStopActivity in onStop, so each visible period of the screen is reported as
        // one session.
        FlurryHelper.onStartActivity(this);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.onStopActivity(this);
    }
}
