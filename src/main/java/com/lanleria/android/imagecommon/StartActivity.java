/*
 * Start screen shared by the image apps, subclassed through its protected hooks. On launch it
 * reads an optional image URI and extras from the intent and starts FillDataBaseActivity; when
 * that activity returns, onActivityResultStartActivity builds the start layout. From there an
 * image comes from the launch URI, the camera, the photo chooser or a solid-colour bitmap, and is
 * saved as the original and passed to the final activity. The quality dialog sets
 * PRESCALE_BITMAP_CONSTANT, which is saved in preferences and reloaded in onStart. Pro status,
 * checked on each layout build and resume, decides whether ads, the earn button and the higher
 * quality options are offered.
 */
package com.lanleria.android.imagecommon;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lanleria.android.common.ads.inmobi.InMobiAdsHelper;
import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.common.apps.SendToSgalleryHelper;
import com.lanleria.android.common.getjar.GetJarActivity;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.adapter.ColorAdapter;
import com.lanleria.android.imagecommon.database.FillDataBaseActivity;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.MemoryHelper;
import com.lanleria.android.imagecommon.operations.service.FlurryHelper;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

/**
 * Basic class for all Imagic application. It containes basic operations needed in processing photo effects.
 * Functinality:
 * 1)app trial version (based on InMobi, Flurry, getJar services)
 * 2)basic operation for inserting photo from camera/sd card
 * 3)it also containes functionality for quality of output image
 * 4)functionality for entering a code needed for upgrade to pro version
 * parent for all image applications
 *
 */
public class StartActivity extends GetJarActivity implements ColorPickerDialog.OnColorChangedListener {
  protected final String TAG = StartActivity.class.getSimpleName();

  /**
   * Request code used only when the launch intent carried an image URI, so its result forwards
   * that image to the final activity.
   */
  protected final int FILL_DB_ACTIVITY = 20;

  /**
   * Request codes told apart in onActivityResultStartActivity: the camera writes to photoUri,
   * while the chooser returns its URI in the result data.
   */
  protected final int TAKE_PHOTO_ACTIVITY = 21;
  protected final int LOAD_IMAGE_ACTIVITY = 22;
  protected final int MENU_ITEM_ACTIVATION_CODE = Menu.FIRST;
  /**
   * Extra key under which constFromApp is passed on to the final activity.
   */
  protected final String String_FROM_FIC = "from fic";
  
  protected View earnButton; 
  protected RelativeLayout adsLayout;
  /**
   * String form of the incoming URI; it stays null when the intent has no data, and that picks
   * request code 0 instead of FILL_DB_ACTIVITY.
   */
  protected String str = null;
  protected Uri imageUri = null;

  /**
   * Most recent colour dialog; onColorChanged writes into it, so it must exist before the picker
   * reports a colour.
   */
  protected colorChooser chooser;
  /**
   * A result code of 121 from an activity started here makes this activity finish with RESULT_OK.
   */
  protected int RESULT_CLOSE = 121;
  protected int currentFirstColor = Color.rgb(179, 168, 207);
  public final float PRESCALE_BITMAP_CONSTANT_DEFAULT = 1;
  /**
   * Multiplier on display width and height for every bitmap loaded or created here; it runs from 1
   * up to maxScale.
   */
  public float PRESCALE_BITMAP_CONSTANT = PRESCALE_BITMAP_CONSTANT_DEFAULT;
  /**
   * Upper bound of the quality options, taken from MemoryHelper when the activity is created.
   */
  protected float maxScale = 1.0f;
  /**
   * Value of the "fromApp" extra; it is forwarded unless runConst equals RUN_ONLY_CONST.
   */
  protected int constFromApp = 0;

  protected String tempImageName = "temp";
  /**
   * MediaStore entry created before the camera starts; the camera writes the photo there and it is
   * read back when TAKE_PHOTO_ACTIVITY returns OK.
   */
  protected Uri photoUri = null;

  /**
   * Keys for showDialogOnlyOnce, so each quality notice appears once per key.
   */
  protected String radioButtonMiddleUniqueString = "radioButtonMiddleUniqueString";
  protected String radioButtonLowUniqueString = "radioButtonLowUniqueString";
  protected String radioButtonHighUniqueString = "radioButtonHighUniqueString";
  protected String radioButtonSuperUniqueString = "radioButtonSuperUniqueString";
  /**
   * Position codes 1 to 4; changeQuality compares scalePosition with these literal numbers, so the
   * values must stay in step.
   */
  protected int scalePositionLow = 1;
  protected int scalePositionMiddle = 2;
  protected int scalePositionHigh = 3;
  protected int scalePositionSuper = 4;
  protected int scalePosition = scalePositionLow;
  
  protected RadioButton radioButtonLow;
  protected RadioButton radioButtonMiddle;
  protected RadioButton radioButtonHigh;
  protected RadioButton radioButtonSuper;
 
  /**
   * Colour painted by runActivity; the grid and the picker both update it.
   */
  protected int runColor = currentFirstColor;

  protected int runConst = 0;
  public boolean isProVersion; 

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Setup is delegated so subclasses can override onCreateStartActivity.
    onCreateStartActivity(savedInstanceState);
  }

  protected void runFromAnotherImageApplication() {
  }

  protected void onCreateStartActivity(Bundle savedInstanceState) {
    maxScale = (float) MemoryHelper.maxAvaliableScale(this);
    // With no intent data, imageUri.toString() throws a NullPointerException; the catch logs it
    // and leaves str null, and the extras are then not read.
    try {
      imageUri = getIntent().getData();
      str = imageUri.toString();
      Bundle extra = getIntent().getExtras();
      if (extra != null) {
        runConst = extra.getInt(SendImageToIMagicHelper.contentToGallery, 0);
        constFromApp = extra.getInt("fromApp", 0);
      }
    } catch (Exception e) {
      Log.v(TAG, "imageUri = " + str);
    }

    // FillDataBaseActivity runs in both cases; only the request code decides whether its result
    // forwards an image.
    if (str != null) {
      startActivityForResult(getFillDataBaseActivityIntent(), FILL_DB_ACTIVITY);
    } else {
      startActivityForResult(getFillDataBaseActivityIntent(), 0);
    }

  }

  /**
   * Subclasses can override these factories to send the flow to their own activities.
   */
  protected Intent getFillDataBaseActivityIntent() {
    Intent intent = new Intent(this, FillDataBaseActivity.class);
    return intent;
  }

  protected Intent getFinalActivityIntent() {
    Intent intent = new Intent(this, FinalActivity.class);
    return intent;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuItem item = menu.add(Menu.NONE, MENU_ITEM_ACTIVATION_CODE, Menu.NONE, R.string.menuInputActivationCode);
    item.setIcon(android.R.drawable.ic_menu_add);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean retValue;
    switch ( item.getItemId() ) {
      case MENU_ITEM_ACTIVATION_CODE:
        enterActivationCode();
        retValue = true;
        break;
      default:
        retValue = super.onOptionsItemSelected(item);
    }

    return retValue;
  }

  /**
   * On OK the typed code is checked by the version analyzer: a wrong code clears the stored code
   * and shows an error, and a right one activates the pro version.
   */
  protected void enterActivationCode() {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(R.string.inputActivationCodeTitle);
    alert.setMessage(R.string.inputActivationCodeMessage);
    final EditText input = new EditText(this);
    // 10dp of side padding converted to pixels for the input's container.
    final int padding = DpHelper.convertToPx(this, 10);
    LinearLayout container = new LinearLayout(this);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setGravity(Gravity.CENTER_HORIZONTAL);
    container.setPadding(padding, 0, padding, 0);
    container.addView(input);
    alert.setView(container);
    alert.setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        final String activationCode = input.getText().toString();
        final AbstractVersionAnalyzer versionAnalizer = VersionAnalyzerFactory.createVersionAnalizer(StartActivity.this);
        if (!versionAnalizer.isCorrectActivationCode(activationCode)) {
          DialogHelper.showDialog(StartActivity.this, R.string.errorDialogTitle, R.string.wrongActivationCode);
          versionAnalizer.clearActivationCode();
        } else {
          versionAnalizer.activateProVersion();
          DialogHelper.showDialog(StartActivity.this, R.string.activationDialogTitle, R.string.correctActivationCode);
        }
      }
    });
    // A null listener lets Cancel just dismiss the dialog.
    alert.setNegativeButton(R.string.dialogCancel, null);
    alert.show();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every returning result rebuilds the start layout before it is routed.
    onActivityResultStartActivity(requestCode, resultCode, data);
  }

  protected void onActivityResultStartActivity(int requestCode, int resultCode, Intent data) {
    // The layout is set again on each result, so the views, earnButton and adsLayout are looked up
    // afresh.
    setContentView(R.layout.startcontrol);
    // the shared layout hides the camera and gallery buttons (photomontage's start screen uses them in a popup)
    findViewById(R.id.cameraButton).setVisibility(View.VISIBLE);
    findViewById(R.id.sdButton).setVisibility(View.VISIBLE);

    // hideIfPaid resizes the buttons only once this has been assigned.
    earnButton = findViewById(R.id.earnFullVersion);
    isProVersion = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
    // Ads are shown only in the free version.
    if ( !isProVersion ) {
      adsLayout = (RelativeLayout) findViewById(R.id.linearLayout);
      InMobiAdsHelper.showAds(this, adsLayout);
    }

    // Forwards the launch image: the bitmap is saved as the original and recycled, the final
    // activity gets the URI itself, and finish() removes this screen from the back stack.
    if (requestCode == FILL_DB_ACTIVITY) {
      Intent intent = getFinalActivityIntent();
      intent.setData(imageUri);
      Bundle extras = new Bundle();
      // The "from fic" extra is left out when runConst equals RUN_ONLY_CONST.
      if (runConst != SendImageToIMagicHelper.RUN_ONLY_CONST) {
        extras.putInt(String_FROM_FIC, constFromApp);
      }
      intent.putExtras(extras);
      Bitmap oldImage = BitmapParamHelper.getBitmap(this, imageUri);
      BitmapParamHelper.saveOrigBitmap(StartActivity.this, oldImage);
      oldImage.recycle();
      startActivityForResult(intent, 1);
      finish();
    } else if (((requestCode == TAKE_PHOTO_ACTIVITY) || (requestCode == LOAD_IMAGE_ACTIVITY))
        && (resultCode == RESULT_OK)) {
      Uri uri;
      if (requestCode == TAKE_PHOTO_ACTIVITY) {
        uri = photoUri;
      } else {
        uri = data.getData();
      }

      Intent intent = getFinalActivityIntent();
      // и передадим в новое активити

      Bitmap oldImage = null;
      try {
        // The target size is the display size times the scale; for example, a 480x800 display at
        // scale 1.5 asks for 720x1200.
        oldImage = BitmapParamHelper.loadScaledBitmap(getBaseContext(), uri,
            (int) (MemoryHelper.getDisplayWidth(this) * PRESCALE_BITMAP_CONSTANT),
            (int) (MemoryHelper.getDisplayHeight(this) * PRESCALE_BITMAP_CONSTANT), true);
      } catch (Exception e) {
        e.printStackTrace();
      }

      BitmapParamHelper.putBitmap(this, intent, oldImage);
      BitmapParamHelper.saveOrigBitmap(StartActivity.this, oldImage);
      if (oldImage != null) {
        oldImage.recycle();
      }
      // Request code 0 sends this activity's result to the last branch.
      startActivityForResult(intent, 0);
    } else {
      // Only RESULT_CLOSE closes this screen; any other result keeps it open.
      if (resultCode == RESULT_CLOSE) {
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  public void insertFace(View v) {
    Time now = new Time();
    now.setToNow();
    // Time.toString starts with a YYYYMMDDTHHMMSS stamp, so the first 13 characters give date,
    // hour and minute.
    String photoName = "Photo_" + now.toString().substring(0, 13) + ".jpg";

    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, photoName);
    values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");
    // Inserting the values creates an empty external image entry whose URI becomes the camera's
    // output target.
    photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    startActivityForResult(intent, TAKE_PHOTO_ACTIVITY);
  }

  public void insertImage(View v) {
    Intent intent = new Intent(this, ChoosePhotoActivity.class);
    startActivityForResult(intent, LOAD_IMAGE_ACTIVITY);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pro status is checked again on every resume, so a purchase or activation made elsewhere
    // takes effect on return.
    hideIfPaid();
  }

  @Override
  protected void onPaidDone() {
    super.onPaidDone();
    hideIfPaid();
  }

  /**
   * For a pro user with a built layout, this hides the earn button and resizes the five action
   * buttons into 90dp squares.
   */
  protected void hideIfPaid() {
    final boolean isPayed = VersionAnalyzerFactory.createVersionAnalizer(this).isProVersion();
    if ((earnButton != null) && isPayed) {
      earnButton.setVisibility(View.GONE);
      List<View> buttons = new ArrayList<View>();
      buttons.add(findViewById(R.id.cameraButton));
      buttons.add(findViewById(R.id.sdButton));
      buttons.add(findViewById(R.id.templateButton));
      buttons.add(findViewById(R.id.sGalleryButton));
      buttons.add(findViewById(R.id.videoTutorialButton));

      // One LayoutParams object is shared by all five buttons.
      final int width = DpHelper.convertToPx(this, 90);
      LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width);
      for (View button : buttons) {
        button.setLayoutParams(param);
      }
    }
    if ( adsLayout != null ) {
      adsLayout.setVisibility(View.GONE);
    }
  }

  public void earnFullVersion(View v) {
    // Delegates to the parent class's purchase flow.
    earnFullVersionByGetJar();
  }

  public void chooseTemplateColor(View v) {
    // The template button opens the same colour dialog.
    this.chooseColor(null);
  }

  public void chooseColor(View v) {
    chooser = new colorChooser();
    chooser.showSettings();

  }

  /**
   * Colour dialog: a palette grid plus a custom-colour button that also previews the current
   * colour; OK paints runColor into a new image.
   */
  public class colorChooser {
    int color = currentFirstColor;
    ImageButton customColor = null;

    public void showSettings() {
      // Resets to the last chosen colour each time the dialog is shown.
      color = currentFirstColor;

      ColorAdapter colorAdapter = new ColorAdapter(StartActivity.this);
      // Grid positions index this array, so the grid's own adapter must list the same colours in
      // the same order.
      final Integer[] colors = colorAdapter.colors;
      AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(StartActivity.this, android.R.style.TextAppearance_Theme_Dialog));
      helpBuilder.setTitle("choose color");
      LayoutInflater inflater = getLayoutInflater();
      View colorLayout = inflater.inflate(R.layout.color_dialog, null);
      helpBuilder.setView(colorLayout);
      customColor = (ImageButton) colorLayout.findViewById(R.id.buttonCustomColor);

      helpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          runActivity();
        }
      });

      helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
      });

      AlertDialog helpDialog = helpBuilder.create();

      helpDialog.show();

      GridView gridview = (GridView) colorLayout.findViewById(R.id.gridView_Color);
      gridview.setAdapter(new ColorAdapter(StartActivity.this));

      gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          // Tapping a swatch updates the preview, the shared colour and runColor together.
          color = colors[position];
          customColor.setBackgroundColor(color);
          currentFirstColor = color;
          runColor = color;
        }
      });

      customColor.setBackgroundColor(currentFirstColor);
      ImageButton chooseCustomColorButton = (ImageButton) colorLayout.findViewById(R.id.buttonCustomColor);
      chooseCustomColorButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Opens the picker seeded with the selected colour; its choice comes back through
          // onColorChanged.
          currentFirstColor = color;
          runColorPicker();
        }
      });
    }

  }

  @Override
  public void onColorChanged(int color) {
    chooser.customColor.setBackgroundColor(color);
    runColor = color;
    chooser.color = color;
    currentFirstColor = color;
  }

  // create a bitmap filled with the chosen color at the current scale and open it in the final activity
  public void runActivity() {
    // The size uses the same formula as loaded images, so a colour canvas matches the chosen
    // quality.
    Bitmap bitmap = Bitmap.createBitmap((int) (MemoryHelper.getDisplayWidth(this) * PRESCALE_BITMAP_CONSTANT),
        (int) (MemoryHelper.getDisplayHeight(this) * PRESCALE_BITMAP_CONSTANT), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(runColor);

    Environment.getExternalStorageDirectory();

    // Makes sure the output directory exists before the bitmap is stored.
    BitmapParamHelper.createDirIfNotExists(BitmapParamHelper.externalImagicDir);
    Intent intent = getFinalActivityIntent();

    BitmapParamHelper.putBitmap(this, intent, bitmap);
    BitmapParamHelper.saveOrigBitmap(StartActivity.this, bitmap);
    startActivityForResult(intent, 0);
  }

  protected void runColorPicker() {
    // This activity is the listener, so the picked colour goes to onColorChanged.
    new ColorPickerDialog(StartActivity.this, currentFirstColor, StartActivity.this).show();
  }

  /**
   * The labels show each option's size: Middle scales by 1 + (maxScale-1)/3, High by 1 +
   * 2(maxScale-1)/3, Super by maxScale; for example, maxScale 2.5 on 480x800 gives 480x800,
   * 720x1200, 960x1600 and 1200x2000.
   */
  public void changeQuality(View v) {
    final boolean isProVersion = VersionAnalyzerFactory.createVersionAnalizer(StartActivity.this).isProVersion();
    int x = (int) MemoryHelper.getDisplayWidth(this);
    int y = (int) MemoryHelper.getDisplayHeight(this);

    AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(StartActivity.this, android.R.style.TextAppearance_Theme_Dialog));
    helpBuilder.setTitle("HD");
    helpBuilder.setMessage("Enter scale");

    LayoutInflater inflater = getLayoutInflater();
    View colorLayout = inflater.inflate(R.layout.set_quality_dialog, null);
    radioButtonLow = ((RadioButton) colorLayout.findViewById(R.id.radioButtonLow));

    radioButtonMiddle = ((RadioButton) colorLayout.findViewById(R.id.radioButtonMiddle));
    radioButtonHigh = ((RadioButton) colorLayout.findViewById(R.id.radioButtonHigh));
    radioButtonSuper = ((RadioButton) colorLayout.findViewById(R.id.radioButtonSuper));

    // The initial check follows scalePosition as loaded in onStart.
    radioButtonLow.setChecked(scalePosition == 1);
    radioButtonMiddle.setChecked(scalePosition == 2);
    radioButtonHigh.setChecked(scalePosition == 3);
    radioButtonSuper.setChecked(scalePosition == 4);
    radioButtonLow.setText(x + "x" + y + " " + getString(R.string.radioButtonLow));
    radioButtonMiddle.setText((int) (x * (((maxScale - 1) / 3) + 1)) + "x" + (int) (y * (((maxScale - 1) / 3) + 1)) + " "
        + getString(R.string.radioButtonMiddle));
    radioButtonHigh.setText((int) (x * ((((maxScale - 1) * 2) / 3) + 1)) + "x" + (int) (y * ((((maxScale - 1) * 2) / 3) + 1)) + " "
        + getString(R.string.radioButtonHigh));
    radioButtonSuper.setText((int) (x * maxScale) + "x" + (int) (y * maxScale) + " " + getString(R.string.radioButtonSuper));

    radioButtonLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        radioButtonLow.setChecked(isChecked);
      }
    });
    radioButtonMiddle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A free user is set back to Low and shown the pro-only dialog; a pro user gets a notice
        // keyed so it appears once.
        if (isChecked) {
          if (isProVersion) {
            DialogHelper.showDialogOnlyOnce(StartActivity.this, radioButtonMiddleUniqueString, R.string.radioButtonMiddleTittle,
                R.string.radioButtonMiddleMessage);
          } else {
            radioButtonMiddle.setChecked(false);
            radioButtonLow.setChecked(true);
            availableInProVersionOnlyDialog();
            refresh();
          }
        }
      }
    });
    radioButtonHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          if (isProVersion) {
            DialogHelper.showDialogOnlyOnce(StartActivity.this, radioButtonHighUniqueString, R.string.radioButtonHighTittle,
                R.string.radioButtonHighMessage);
          } else {
            radioButtonHigh.setChecked(false);
            radioButtonLow.setChecked(true);
            availableInProVersionOnlyDialog();
            refresh();
          }
        }
      }
    });
    radioButtonSuper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          if (isProVersion) {
            DialogHelper.showDialogOnlyOnce(StartActivity.this, radioButtonSuperUniqueString, R.string.radioButtonSuperTittle,
                R.string.radioButtonSuperMessage);
          } else {
            radioButtonSuper.setChecked(false);
            radioButtonLow.setChecked(true);
            availableInProVersionOnlyDialog();
            refresh();
          }
        }
      }
    });

    helpBuilder.setView(colorLayout);
    helpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      // Maps the checked button to a scale and a position and saves both; Cancel saves nothing. If
      // no button is checked, the previous values are saved again.
      public void onClick(DialogInterface dialog, int which) {
        if (radioButtonLow.isChecked()) {
          PRESCALE_BITMAP_CONSTANT = 1;
          scalePosition = scalePositionLow;
        } else if (radioButtonMiddle.isChecked()) {
          PRESCALE_BITMAP_CONSTANT = (maxScale - 1) / 3 + 1;
          scalePosition = scalePositionMiddle;
        } else if (radioButtonHigh.isChecked()) {
          PRESCALE_BITMAP_CONSTANT = ((maxScale - 1) * 2) / 3 + 1;
          scalePosition = scalePositionHigh;
        } else if (radioButtonSuper.isChecked()) {
          PRESCALE_BITMAP_CONSTANT = maxScale;
          scalePosition = scalePositionSuper;
        }
        TrialPreferencesHelper.setScale(StartActivity.this, PRESCALE_BITMAP_CONSTANT);
        TrialPreferencesHelper.setScalePosition(StartActivity.this, scalePosition);
      }
    });

    helpBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    AlertDialog helpDialog = helpBuilder.create();

    helpDialog.show();
  }

  protected void refresh() {
    // Falls back to Low whenever none of the higher options is checked.
    if ((!radioButtonMiddle.isChecked()) && (!radioButtonHigh.isChecked()) && (!radioButtonSuper.isChecked())) {
      radioButtonLow.setChecked(true);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reloading here keeps the quality choice across restarts and replaces the default of 1.
    PRESCALE_BITMAP_CONSTANT = TrialPreferencesHelper.getScale(this);
    scalePosition = TrialPreferencesHelper.getScalePosition(this);

    // Analytics session started here and ended in onStop.
    FlurryHelper.onStartActivity(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryHelper.onStopActivity(this);
  }

  public void startSGallery(View v) {
    SendToSgalleryHelper.openCatalogOrDownloadsgallery(this, getApplicationKeyForSGallery());
  }

  public String getApplicationKeyForSGallery() {
    // Turns the numeric key into a String.
    return "" + SendToSgalleryHelper.getKEY_IMAGIC();
  }
  
  public void startVideoTutorial(View v) {
    // Opens the tutorial page.
    Intent intent = new Intent(this, VideoTutorialActivity.class);
    startActivity(intent);
  }
}
