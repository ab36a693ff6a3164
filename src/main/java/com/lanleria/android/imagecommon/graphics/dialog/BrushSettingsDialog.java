/*
 * Lets the user tune four brush parameters (size, spread, transparency, frequency) with seek bars
 * while a 200x200 preview of the brush is redrawn live. Each constructor stores the incoming
 * values twice: once in the working fields that the bars edit, and once in a snapshot that Cancel
 * restores. showSettings allocates the preview bitmaps, builds the dialog and wires each bar to
 * update its field and redraw through drawSettingsBrushImage. Each of the three buttons recycles
 * both bitmaps when it closes the dialog. Callers read the outcome through the getters, which
 * return the working values as they stand at that moment.
 */
package com.lanleria.android.imagecommon.graphics.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanleria.android.imagecommon.R;

public class BrushSettingsDialog {

	// parameters
	Activity activity;

	// image representing current size,density and spread
	ImageView brushImage;
	/**
	 * Drawn on through settingsBrushCanvas and shown in brushImage; showSettings allocates a new
	 * one on every call and the dialog buttons recycle it.
	 */
	Bitmap settingsBrushBitmap;
	Canvas settingsBrushCanvas;

	// bitmap containing arrow for showing density of an image
	Bitmap settingsBrushArrowBitmap; 

	// max values
	protected int settingsBrush_size_max = 100;
	protected int settingsBrush_frequency_max = 100;
	protected int settingsBrush_spread_max = 100;
	/**
	 * Matches the 0 to 255 range that Paint.setAlpha accepts, so the bar's progress is used as
	 * alpha directly.
	 */
	protected int settingsBrush_transparency_max = 255;

	// default values
	protected int settingsBrush_size_default = 30;
	/**
	 * Applied by the Default button; the transparency default is also the preview's alpha whenever
	 * the transparency bar is hidden.
	 */
	protected int settingsBrush_frequency_default = 100;
	protected int settingsBrush_spread_default = 5;
	protected int settingsBrush_transparency_default = 255;

	// current values
	protected int settingsBrush_size;
	protected int settingsBrush_frequency;
	protected int settingsBrush_spread;
	protected int settingsBrush_transparency;
	
	// values passed in, restored on cancel
	protected int settingsBrush_size_current;
	/**
	 * These snapshot fields are written only in the constructors, so Cancel always returns to the
	 * constructor's values, even after several showSettings calls.
	 */
	protected int settingsBrush_frequency_current;
	protected int settingsBrush_spread_current;
	protected int settingsBrush_transparency_current;
	
	/**
	 * Null leaves the dialog without a title.
	 */
	protected String tittle = null;

	// visibility
	protected boolean settingsBrush_size_IS_VISIBLE;
	/**
	 * A false flag hides that bar and its label; for spread and frequency it also leaves that part
	 * out of the preview, and for transparency the preview falls back to the default alpha.
	 */
	protected boolean settingsBrush_frequency_IS_VISIBLE;
	protected boolean settingsBrush_spread_IS_VISIBLE;
	protected boolean settingsBrush_transparency_IS_VISIBLE;

	/**
	 * Copies each value into both the working field and the snapshot and starts with every control
	 * visible; the title stays null.
	 */
	public BrushSettingsDialog(Activity activity, int settingsBrush_size,
			int settingsBrush_frequency, int settingsBrush_spread,
			int settingsBrush_transparency) {
		this.activity = activity;
		
		this.settingsBrush_size = settingsBrush_size;
		this.settingsBrush_frequency = settingsBrush_frequency;
		this.settingsBrush_spread = settingsBrush_spread;
		this.settingsBrush_transparency = settingsBrush_transparency;
		
		this.settingsBrush_size_current = settingsBrush_size;
		this.settingsBrush_frequency_current = settingsBrush_frequency;
		this.settingsBrush_spread_current = settingsBrush_spread;
		this.settingsBrush_transparency_current = settingsBrush_transparency;

		this.settingsBrush_size_IS_VISIBLE = true;
		this.settingsBrush_frequency_IS_VISIBLE = true;
		this.settingsBrush_spread_IS_VISIBLE = true;
		this.settingsBrush_transparency_IS_VISIBLE = true;
	}

	/**
	 * Same as the four-value constructor, plus a dialog title.
	 */
	public BrushSettingsDialog(Activity activity, int settingsBrush_size,
			int settingsBrush_frequency, int settingsBrush_spread,
			int settingsBrush_transparency, String tittle) {
		this.activity = activity;
		
		this.settingsBrush_size = settingsBrush_size;
		this.settingsBrush_frequency = settingsBrush_frequency;
		this.settingsBrush_spread = settingsBrush_spread;
		this.settingsBrush_transparency = settingsBrush_transparency;
		
		this.settingsBrush_size_current = settingsBrush_size;
		this.settingsBrush_frequency_current = settingsBrush_frequency;
		this.settingsBrush_spread_current = settingsBrush_spread;
		this.settingsBrush_transparency_current = settingsBrush_transparency;

		this.settingsBrush_size_IS_VISIBLE = true;
		this.settingsBrush_frequency_IS_VISIBLE = true;
		this.settingsBrush_spread_IS_VISIBLE = true;
		this.settingsBrush_transparency_IS_VISIBLE = true;
		
		this.tittle = tittle;
	}

	/**
	 * Only takes effect if called before showSettings, because that is where the bar's maximum is
	 * applied.
	 */
	public void setSettingsBrush_size_max(int settingsBrush_size_max) {
		this.settingsBrush_size_max = settingsBrush_size_max;
	}

	/**
	 * Returns the working value: it follows the bar while the dialog is open, reverts to the
	 * constructor value on Cancel and becomes the default on Default.
	 */
	public int getSettingsBrush_size() {
		return settingsBrush_size;
	}

	public int getSettingsBrush_frequency() {
		return settingsBrush_frequency;
	}

	public int getSettingsBrush_spread() {
		return settingsBrush_spread;
	}

	public int getSettingsBrush_transparency() {
		return settingsBrush_transparency;
	}

	/**
	 * The arguments come in the order size, spread, transparency, frequency, which differs from
	 * the field order; the flags are stored and then the dialog is opened.
	 */
	public void showCustomSettings(boolean settingsBrush_size_IS_VISIBLE,
			boolean settingsBrush_spread_IS_VISIBLE,
			boolean settingsBrush_transparency_IS_VISIBLE,
			boolean settingsBrush_frequency_IS_VISIBLE) {
		this.settingsBrush_size_IS_VISIBLE = settingsBrush_size_IS_VISIBLE;
		this.settingsBrush_frequency_IS_VISIBLE = settingsBrush_frequency_IS_VISIBLE;
		this.settingsBrush_spread_IS_VISIBLE = settingsBrush_spread_IS_VISIBLE;
		this.settingsBrush_transparency_IS_VISIBLE = settingsBrush_transparency_IS_VISIBLE;
		this.showSettings();
	}
	
	/**
	 * Hook called by showSettings once all four bars have their max, progress and listener, and
	 * before visibility is applied; the base version does nothing.
	 */
	protected void setCustomViewToSeekBars(SeekBar settingsSizeBar,
			SeekBar settingsSpreadBar,
			SeekBar settingsTransparencyBar,
			SeekBar settingsFrequencyBar) {
	}

	protected void setCustomViewToSeekBar(SeekBar settingsSizeBar) {
	}

	/**
	 * A fresh preview bitmap and arrow bitmap are created on each call, since the button handlers
	 * recycle both. show() returns at once, so the bars keep writing to the fields after this
	 * method has returned.
	 */
	public void showSettings() {

		// The 200x200 size matches the (100,100) centre used by every drawing call.
		settingsBrushBitmap = Bitmap.createBitmap(200, 200,
				Bitmap.Config.ARGB_8888);
		settingsBrushArrowBitmap = BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.brush_sittings_arrow);

		settingsBrushCanvas = new Canvas(settingsBrushBitmap);

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity,
						android.R.style.TextAppearance_Theme_Dialog));
		
		if (tittle != null)
			helpBuilder.setTitle(tittle);

		LayoutInflater inflater = activity.getLayoutInflater();
		View artBrushSettingsLayout = inflater.inflate(
				R.layout.brush_settings, null);

		helpBuilder.setView(artBrushSettingsLayout);

		helpBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// recycle the preview only once the dialog no longer shows it
				dialog.dismiss();
				// Ok keeps the working values exactly as the bars left them.
				if(settingsBrushBitmap != null)
					settingsBrushBitmap.recycle();
				if(settingsBrushArrowBitmap != null)
					settingsBrushArrowBitmap.recycle();
			}
		});

		helpBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						// Restores the snapshot, discarding any bar movement made while the dialog
						// was open.
						settingsBrush_size = settingsBrush_size_current;
						settingsBrush_frequency = settingsBrush_frequency_current;
						settingsBrush_spread = settingsBrush_spread_current;
						settingsBrush_transparency = settingsBrush_transparency_current;
						
						if(settingsBrushBitmap != null)
							settingsBrushBitmap.recycle();
						if(settingsBrushArrowBitmap != null)
							settingsBrushArrowBitmap.recycle();
					}
				});

		helpBuilder.setNeutralButton("Default", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// Defaults replace all four working values, whether or not their controls
						// were visible.
						settingsBrush_size = settingsBrush_size_default;
						settingsBrush_frequency = settingsBrush_frequency_default;
						settingsBrush_spread = settingsBrush_spread_default;
						settingsBrush_transparency = settingsBrush_transparency_default;

						if(settingsBrushBitmap != null)
							settingsBrushBitmap.recycle();
						if(settingsBrushArrowBitmap != null)
							settingsBrushArrowBitmap.recycle();
					}
				});

		// Back or a touch outside cancels as the Cancel button does
		helpBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
					}
				});

		AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();

		SeekBar settingsSizeBar = (SeekBar) artBrushSettingsLayout
				.findViewById(R.id.settingsSizeBar);
		settingsSizeBar.setMax(settingsBrush_size_max);
		settingsSizeBar.setKeyProgressIncrement(1);
		// The listener is attached only after setProgress, so this initial value does not fire
		// onProgressChanged while brushImage is still unassigned. The bar clamps the shown
		// progress to 0..max, but the field keeps the passed value until the user moves the bar.
		settingsSizeBar.setProgress(settingsBrush_size);
		settingsSizeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						 
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Each change redraws the whole preview from all four fields and then
						// invalidates the view, since the bitmap is modified in place.
						settingsBrush_size = progress;
						drawSettingsBrushImage();
						brushImage.invalidate();
					}

				});

		SeekBar settingsSpreadBar = (SeekBar) artBrushSettingsLayout
				.findViewById(R.id.settingsSpreadBar);
		settingsSpreadBar.setMax(settingsBrush_spread_max);
		settingsSpreadBar.setKeyProgressIncrement(1);
		settingsSpreadBar.setProgress(settingsBrush_spread);
		settingsSpreadBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Same redraw path as the size bar.
						settingsBrush_spread = progress;
						drawSettingsBrushImage();
						brushImage.invalidate();
					}

				});

		SeekBar settingsTransparencyBar = (SeekBar) artBrushSettingsLayout
				.findViewById(R.id.settingsTransparencyBar);
		settingsTransparencyBar.setMax(settingsBrush_transparency_max);
		settingsTransparencyBar.setKeyProgressIncrement(1);
		settingsTransparencyBar.setProgress(settingsBrush_transparency);
		settingsTransparencyBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						settingsBrush_transparency = progress;
						drawSettingsBrushImage();
						brushImage.invalidate();
					}

				});
		
		SeekBar settingsFrequencyBar = (SeekBar) artBrushSettingsLayout
				.findViewById(R.id.settingsFrequencyBar);
		settingsFrequencyBar.setMax(settingsBrush_frequency_max);
		settingsFrequencyBar.setKeyProgressIncrement(1);
		settingsFrequencyBar.setProgress(settingsBrush_frequency);
		settingsFrequencyBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						 
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						 
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						settingsBrush_frequency = progress;
						drawSettingsBrushImage();
						brushImage.invalidate();
					}

				});

		setCustomViewToSeekBars(settingsSizeBar,settingsSpreadBar,settingsTransparencyBar,settingsFrequencyBar);
		
		TextView textview_size = (TextView) artBrushSettingsLayout
				.findViewById(R.id.BrushSettingsTextView_size);
		TextView textview_frequency = (TextView) artBrushSettingsLayout
				.findViewById(R.id.BrushSettingsTextView_frequency);
		TextView textview_spread = (TextView) artBrushSettingsLayout
				.findViewById(R.id.BrushSettingsTextView_spread);
		TextView textview_transparency = (TextView) artBrushSettingsLayout
				.findViewById(R.id.BrushSettingsTextView_transparency);

		// working with visibility
		if (settingsBrush_size_IS_VISIBLE) {
			// INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
			// a control is hidden.
			textview_size.setVisibility(View.VISIBLE);
			settingsSizeBar.setVisibility(View.VISIBLE);
		} else {
			textview_size.setVisibility(View.INVISIBLE);
			settingsSizeBar.setVisibility(View.INVISIBLE);
		}
		if (settingsBrush_frequency_IS_VISIBLE) {
			textview_frequency.setVisibility(View.VISIBLE);
			settingsFrequencyBar.setVisibility(View.VISIBLE);
		} else {
			textview_frequency.setVisibility(View.INVISIBLE);
			settingsFrequencyBar.setVisibility(View.INVISIBLE);
		}
		if (settingsBrush_spread_IS_VISIBLE) {
			textview_spread.setVisibility(View.VISIBLE);
			settingsSpreadBar.setVisibility(View.VISIBLE);
		} else {
			textview_spread.setVisibility(View.INVISIBLE);
			settingsSpreadBar.setVisibility(View.INVISIBLE);
		}
		if (settingsBrush_transparency_IS_VISIBLE) {
			textview_transparency.setVisibility(View.VISIBLE);
			settingsTransparencyBar.setVisibility(View.VISIBLE);
		} else {
			textview_transparency.setVisibility(View.INVISIBLE);
			settingsTransparencyBar.setVisibility(View.INVISIBLE);
		}

		// Assigned after the bars are wired; their listeners read this field on every change.
		brushImage = (ImageView) artBrushSettingsLayout
				.findViewById(R.id.artBrushSettingsBrushImage);
		brushImage.setImageBitmap(settingsBrushBitmap);

		// Draws the first frame from the current values.
		drawSettingsBrushImage();

		brushImage.invalidate();
		brushImage.setClickable(false);

	}

	/**
	 * Redraws the preview from scratch, centred at (100,100). It fills the bitmap with light grey,
	 * then draws the spread circle, the size circle over it, and the frequency arrow on top. It
	 * uses settingsBrushCanvas and settingsBrushArrowBitmap from showSettings, so it must not run
	 * before that call or after a button has recycled them.
	 */
	protected void drawSettingsBrushImage() {
		Paint sizePaint = new Paint();
		sizePaint.setColor(Color.BLACK);
		if (settingsBrush_transparency_IS_VISIBLE)
			sizePaint.setAlpha(settingsBrush_transparency);
		else
			sizePaint.setAlpha(settingsBrush_transparency_default);

		Paint spreadPaint = new Paint();
		spreadPaint.setAlpha(0);
		spreadPaint.setColor(Color.RED);

		Matrix arrowMatrix = new Matrix();
		 
		// Arrow length grows linearly with frequency. With the defaults (frequency 100, both
		// maxima 100) and an arrow bitmap of height H, the scale is 100/(H·√2), so the drawn
		// height is about 70.7 px. Frequency 50 gives about 35.4 px, and frequency 0 makes the
		// arrow vanish. The numerator is a float before dividing, so nothing is truncated.
		float arrow_scale = (float)(settingsBrush_frequency)*settingsBrush_spread_max / ((float)settingsBrush_frequency_max*settingsBrushArrowBitmap.getHeight()*(float)Math.sqrt(2));
		arrowMatrix.postScale(arrow_scale,
				arrow_scale);

		// Translation is applied after scaling, so the arrow's top-left corner lands on the centre
		// without the offset itself being scaled.
		arrowMatrix.postTranslate(100, 100);

		// Clears the previous frame so that smaller circles do not leave old ones showing. The
		// spread circle's radius uses integer division, spread/2 + size/2: size 30 and spread 5
		// give 2 + 15 = 17 px against a 15 px size circle, leaving a 2 px ring around the brush.
		settingsBrushCanvas.drawColor(Color.LTGRAY);
		
		//spread
		if(this.settingsBrush_spread_IS_VISIBLE)
			settingsBrushCanvas.drawCircle(100, 100, settingsBrush_spread/2+settingsBrush_size/2,
					spreadPaint);
		
		//size
		settingsBrushCanvas.drawCircle(100, 100, settingsBrush_size/2,
				sizePaint);

		//freqency
		if(this.settingsBrush_frequency_IS_VISIBLE)
			settingsBrushCanvas.drawBitmap(settingsBrushArrowBitmap,
					arrowMatrix, null);
	}

}
