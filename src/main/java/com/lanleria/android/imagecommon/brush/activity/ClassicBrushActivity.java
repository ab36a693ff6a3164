/*
 * Runs a stamp-style painting screen on top of PaintBrushActivity. A stroke reloads the brush and
 * shader settings at its start. Each move beyond the touch tolerance stamps the current shader
 * bitmap onto the result canvas, tinted with the chosen colour and scaled by brush size. On
 * release the whole path is drawn with a bitmap shader. Modes and shaders come from list dialogs
 * that refuse pro-only entries in the free version. initMods must run before touches or dialogs,
 * because it creates the mode, shader and settings objects they use.
 */
package com.lanleria.android.imagecommon.brush.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.adapter.ImageListAdapterPaintMode;
import com.lanleria.android.imagecommon.adapter.ImageListAdapterShader;
import com.lanleria.android.imagecommon.brush.paintmod.BlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EmbossMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseMod;
import com.lanleria.android.imagecommon.brush.paintmod.NormalMod;
import com.lanleria.android.imagecommon.brush.paintmod.PaintModeObject;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.SrcATopMod;
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject;
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject_NoShaderMode;
import com.lanleria.android.imagecommon.graphics.dialog.BrushSettingsDialog;
import com.lanleria.android.imagecommon.graphics.panel.AnimationHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class ClassicBrushActivity extends PaintBrushActivity implements
		ColorPickerDialog.OnColorChangedListener {

	/**
	 * Only its size is read, by setShaderSettings; the other three values are created as 1.
	 */
	protected BrushSettingsDialog shaderSettingsDialog_ArtBrush;
	
	/**
	 * Kept so that onDestroyBitmaps can recycle the decoded icon.
	 */
	protected Bitmap shaderButtonImageBitmap;

	/**
	 * The current shader: moves stamp its bitmap and release uses its paint. It is recycled when
	 * the shader dialog replaces it and in onDestroyBitmaps.
	 */
	protected ShaderObject ShaderMode;

	protected Bitmap bitmap;
	protected Shader mShader1;

	
	List<ShaderObject> ShaderObjectList;
	List<PaintModeObject> PaintModeObjectList;

	//settings parameters
	protected int settingsShader_size = 10;
	protected int settingsBrush_size_max = 30;

	/**
	 * Starts false, so the first call to windows shows the panels.
	 */
	public boolean SHOW_CONTROL_PANEL = false;

	protected void setShaderButtonImage() {

		ImageView imageview = (ImageView) findViewById(R.id.ShaderButton);

		shaderButtonImageBitmap = BitmapFactory.decodeResource(getResources(),
				ShaderMode.getDrawableId());

		imageview.setImageBitmap(shaderButtonImageBitmap);
	}

	protected void initStrings() {

		stepAdd = R.string.stepTextureBrush;
		stepAddDescription = R.string.stepTextureBrushDescription;
		mainlayout = R.layout.texturebrushmain;

		historicalBrushShowHelp_Title = R.string.historicalBrushShowHelpTitle;
		historicalBrushShowHelp_Text = R.string.historicalBrushShowHelpText;
	};

	/**
	 * The mode list holds seven entries. currentPaintMode and ShaderMode are separate instances,
	 * not the objects held in the lists. The shader list holds only the no-shader entry.
	 */
	protected void initMods() {

		PaintModeObjectList = new ArrayList<PaintModeObject>();
		
		PaintModeObjectList.add(new BlurMod());
		PaintModeObjectList.add(new NormalMod());
		PaintModeObjectList.add(new EraseMod());
		PaintModeObjectList.add(new EraseBlurMod());
		PaintModeObjectList.add(new EmbossMod());
		PaintModeObjectList.add(new SrcATopMod());
		PaintModeObjectList.add(new SrcATopBlurMod());

		currentPaintMode =  new NormalMod();
		setPaintModeButtonImage();
		
		brushSettingsDialog_ArtBrush = new BrushSettingsDialog(this,
				settingsBrush_size, settingsBrush_frequency,
				settingsBrush_spread, settingsBrush_transparency,
				"Brush Properties");
		
		
		shaderSettingsDialog_ArtBrush = new BrushSettingsDialog(this,
				settingsShader_size, 1, 1, 1, "Shader Properties");
		
		// Caps the shader size control at settingsBrush_size_max, which is 30.
		shaderSettingsDialog_ArtBrush.setSettingsBrush_size_max(settingsBrush_size_max);
		
		ShaderObjectList = new ArrayList<ShaderObject>();

		ShaderObjectList.add(new ShaderObject_NoShaderMode());
		ShaderMode = new ShaderObject_NoShaderMode();

		setShaderButtonImage();
	}

	/**
	 * Both canvases match firstBitmap's size. mBitmap receives a copy of firstBitmap, which is
	 * then recycled and must not be drawn again. rezultBitmap starts transparent and collects the
	 * strokes.
	 */
	protected void initCanvasBitmap() {

		rezultBitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
				firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		rezultCanvas = new Canvas(rezultBitmap); // all

		mBitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
				firstBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawBitmap(firstBitmap, 0, 0, PaintHelper.getOrdinaryPaint());
		if (firstBitmap != null)
			firstBitmap.recycle();

		// CLAMP repeats the edge pixels of the 40x40 bitmap wherever the scaled shader reaches
		// beyond it.
		bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		mShader1 = new BitmapShader(bitmap, Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);

	}

	protected void initPaints() {

		// init drawPaint for drawing
		extraPaint = new Paint();

	}

	@Override
	protected void touch_start(float x, float y) {

		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;

		getBrushSettings();
		setPaint_BrushSettings();
		setShaderSettings();
		setPaint_BrushColor();

		extraPaint = currentPaintMode.getPaint();
		
	}

	@Override
	protected void touch_move(float x, float y) {

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// ignore movements shorter than 4 pixels
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

			mX = x;
			mY = y;

			// LightingColorFilter with a white multiplier adds the colour to each channel, clamped
			// at 255. For example, pixel (100,100,100) with colour (200,0,0) becomes
			// (255,100,100).
			ColorFilter filter = new LightingColorFilter(Color.WHITE, currentFirstColor);
			extraPaint.setColorFilter(filter);

			Matrix m = new Matrix();
			// The stamp scale is the brush size over 20, so size 10 gives 0.5. Dividing by the
			// view scale maps screen points to bitmap pixels: x 300 at scale 1.5 becomes 200.
			m.setScale(settingsBrush_size/20f,settingsBrush_size/20f); 
			m.postTranslate(x / oldMainScaleX, y / oldMainScaleY);
			
			rezultCanvas.drawBitmap(ShaderMode.getBitmap(), m, extraPaint);
			
             }
	}
	
	@Override
	protected void touch_up() {

		mPath.lineTo(mX, mY);
		
		mPath.transform(bitmap_matrix);
		Matrix m = new Matrix();
		m.setScale(settingsBrush_size/20f,settingsBrush_size/20f); 
		mShader1.setLocalMatrix(m);
		extraPaint.setShader(mShader1);
		
		ColorFilter filter = new LightingColorFilter(Color.WHITE, currentFirstColor);
		extraPaint.setColorFilter(filter);
		
		ShaderMode.getPaint(this, extraPaint);
		rezultCanvas.drawPath(mPath, ShaderMode.getPaint(this, extraPaint));
		mPath.reset();
		mCanvas.save();
		
		THERE_IS_SOME_CHANGEST = true;
		SAVED = true;

	}
	
	/**
	 * The menu key is consumed with no action. Back goes through back() so that unsaved work is
	 * confirmed first. All other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {

		} 
		else {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				back(null);
			else
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void setShaderSettings() {

		settingsShader_size = shaderSettingsDialog_ArtBrush.getSettingsBrush_size();

		ShaderMode.setShaderParametrs(settingsShader_size);
		
	}

	@Override
	protected void onDestroyBitmaps() {

		if (rezultBitmap != null)
			rezultBitmap.recycle();

		if (firstBitmap != null)
			firstBitmap.recycle();

		if (mBitmap != null)
			mBitmap.recycle();

		if(paintModeButtonImageBitmap != null)
			paintModeButtonImageBitmap.recycle();
		
		if(shaderButtonImageBitmap != null)
			shaderButtonImageBitmap.recycle();

		ShaderMode.recycle();

	}

	/**
	 * When there are changes this only shows the abandon dialog; bitmaps are recycled and the
	 * activity finished only when there are none.
	 */
	public void back(View v) {

		if (THERE_IS_SOME_CHANGEST)
			showPopUpDialogToAbAdonallChanges();
		else {
			onDestroyBitmaps();

		    finish();
		}

	}

	@Override
	protected void setCurrentCollorOnColorButton() {

		ImageButton imageButton = (ImageButton) findViewById(R.id.chooseColorButton);

		// Before layout the width can be 0, so 50 px is used instead. A width of 50 gives a white
		// disc of radius 25 and a colour disc of radius 25 * 0.76 = 19, which leaves a white ring.
		int imageButton_width = imageButton.getWidth();
		if (!(imageButton_width > 0))
			imageButton_width = 50;
		Bitmap b = Bitmap.createBitmap(imageButton_width, imageButton_width,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(Color.WHITE);
		c.drawCircle(imageButton_width / 2, imageButton_width / 2,
				imageButton_width / 2, paint);

		paint.setColor(currentFirstColor);
		c.drawCircle(imageButton_width / 2, imageButton_width / 2,
				imageButton_width / 2 * 0.76f, paint);

		Drawable d = new BitmapDrawable(b);
		Drawable curentDrawable = imageButton.getBackground();
		// Any bitmap-backed background, including one set by the layout, is recycled before it is
		// replaced.
		if (curentDrawable instanceof BitmapDrawable)
			(((BitmapDrawable) curentDrawable).getBitmap()).recycle();

		imageButton.setBackgroundDrawable(d);

	}

	public void chooseColor(View v) {

		new ColorPickerDialog(this, currentFirstColor, this).show();

	}

	public void onColorChanged(int color) {

		currentFirstColor = color;
		setCurrentCollorOnColorButton();

	}

	public void showBrushSettings(View v) {

		// Only the settings the current mode reports as available are enabled.
		brushSettingsDialog_ArtBrush.showCustomSettings(
				currentPaintMode.getSettingsBrush_size_availability(),
				currentPaintMode.getSettingsBrush_spread_availability(),
				currentPaintMode.getSettingsBrush_transparency_availability(),
				currentPaintMode.getSettingsBrush_frequency_availability());
		
	}

	public void showShaderSettings(View v) {
		
		// Only the size control is offered for shaders.
		shaderSettingsDialog_ArtBrush.showCustomSettings(true, false, false, false);
		
	}

	/**
	 * The click handler walks the list to the clicked position. In the free version a pro-only
	 * shader only shows the notice and keeps the current one. Otherwise the old shader is recycled
	 * before the new one takes its place, and the dialog closes in both cases.
	 */
	public void showdShaderDialog(View v) {

		final Dialog listDialog = new Dialog(this);
		listDialog.setTitle("Select Shader");
		LayoutInflater li = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View listLayout = li.inflate(R.layout.list, null, false);

		listDialog.setContentView(listLayout);

		listDialog.setCancelable(true);

		ListView lictView = (ListView) listDialog
				.findViewById(R.id.listview);

		ImageListAdapterShader adapter = new ImageListAdapterShader(
				this, ShaderObjectList);

		lictView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int count = 0;
				for (Iterator<ShaderObject> it = ShaderObjectList
						.iterator(); it.hasNext();) {
					ShaderObject listObject = it
							.next();

					if (count == position) {
						
						if (!VersionAnalyzerFactory.createVersionAnalizer(ClassicBrushActivity.this).isProVersion() && listObject.isAvailableInProVersionOnly())						{
							availableInProVersionOnlyDialog();
						}
						else {
							ShaderMode.recycle();
							ShaderMode = listObject;
							setShaderButtonImage();
						}
						
						listDialog.dismiss();
						ImageListAdapterShader.recycle();
					}
					count++;
				}
				
			}
		});

		lictView.setAdapter(adapter);

		listDialog.show();

	}
	
	/**
	 * The same selection flow for paint modes, except that the previous mode is not recycled.
	 */
	public void showdialog(View v) {

		final Dialog listDialog = new Dialog(this);
		listDialog.setTitle("Select Mode");
		LayoutInflater li = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View listLayout = li.inflate(R.layout.list, null, false);

		listDialog.setContentView(listLayout);

		listDialog.setCancelable(true);

		ListView lictView = (ListView) listDialog
				.findViewById(R.id.listview);

		ImageListAdapterPaintMode adapter = new ImageListAdapterPaintMode(
				this, PaintModeObjectList);

		lictView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int count = 0;
				for (Iterator<PaintModeObject> it = PaintModeObjectList
						.iterator(); it.hasNext();) {
					PaintModeObject listObject = it
							.next();

					if (count == position) {
						
						if (!VersionAnalyzerFactory.createVersionAnalizer(ClassicBrushActivity.this).isProVersion() && listObject.isAvailableInProVersionOnly())						{
							availableInProVersionOnlyDialog();
						}
						else {
							currentPaintMode = listObject;
							setPaintModeButtonImage();
						}
						
						listDialog.dismiss();
						ImageListAdapterPaintMode.recycle();
					}
					count++;
				}
				
			}
		});

		lictView.setAdapter(adapter);

		listDialog.show();

	}

	public void windows(View v){
		
		if (SHOW_CONTROL_PANEL) {
			hideControlPanel();
		}
		else {
			showControlPanel();
		}
	}

	protected void hideControlPanel() {
		
		RelativeLayout PaintBrushTopPanel = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
		RelativeLayout PaintBrushBottomPanel =(RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);
		
		// Here the animations are set before the panels become invisible, whereas showControlPanel
		// makes them visible first.
		AnimationHelper.setLayoutAnim_slideDownToTop(PaintBrushTopPanel, this);
		AnimationHelper.setLayoutAnim_slideDownToBotton(PaintBrushBottomPanel, this);
		
		PaintBrushTopPanel.setVisibility(View.INVISIBLE);
		PaintBrushBottomPanel.setVisibility(View.INVISIBLE);
		
		SHOW_CONTROL_PANEL = false;
	}

	protected void showControlPanel() {
		
		RelativeLayout PaintBrushTopPanel = (RelativeLayout) findViewById(R.id.PaintBrushTopPanel);
		RelativeLayout PaintBrushBottomPanel = (RelativeLayout) findViewById(R.id.PaintBrushBottomPanel);

		PaintBrushTopPanel.setVisibility(View.VISIBLE);
		PaintBrushBottomPanel.setVisibility(View.VISIBLE);

		AnimationHelper.setLayoutAnim_slideDownFromTop(PaintBrushTopPanel, this);
		AnimationHelper.setLayoutAnim_slideDownFromBotton(PaintBrushBottomPanel, this);

		SHOW_CONTROL_PANEL = true;
	}


}
