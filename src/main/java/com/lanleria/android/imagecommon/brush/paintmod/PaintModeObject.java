/*
 * Base brush mode that holds color, size, frequency, spread and transparency settings, a
 * per-setting availability flag, a Paint, a title and an icon id. Subclasses override
 * setModAttributes to build their paint from initCommonPaint, and setAvailableSettings to flag
 * which settings apply. getPaint calls updateState on every call, so changes made through
 * setBrushParametrs or setPaintColor show up there. getScreenPaint returns the stored paint
 * without a rebuild. copy makes an instance of the same class with size and spread scaled.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

public class PaintModeObject {
	
	protected int color = Color.BLACK;			
	
	protected int settingsBrush_size = 40;
	protected int settingsBrush_frequency = 40;
	protected int settingsBrush_spread = 40;
	protected int settingsBrush_transparency = 255;
	
	protected boolean settingsBrush_size_IS_AVAILIBLE = true;
	protected boolean settingsBrush_frequency_IS_AVAILIBLE = false;
	protected boolean settingsBrush_spread_IS_AVAILIBLE = false;
	protected boolean settingsBrush_transparency_IS_AVAILIBLE = false;

	protected Paint paint;
	protected String modeTitle;
	protected int drawableId;
	
	protected void setAvailableSettings(){
		
	};
	
	public PaintModeObject() {
		this.paint = new Paint();
	}
	
	public PaintModeObject (Context context)	{		
		this.paint = new Paint();
	}

	public PaintModeObject(Paint p, String titleOfMode, int drawableId) {		
		this.paint = p;
		this.modeTitle = titleOfMode;
		this.drawableId = drawableId;		
	}	
	
	/**
	 * Base setModAttributes does nothing, so this instance keeps pmo's paint object. Spread has no
	 * lower bound here, unlike in copy.
	 */
	public PaintModeObject(PaintModeObject pmo, float scale) 
	{
		this.color = pmo.color;		
		this.drawableId = pmo.drawableId;				
		this.modeTitle = pmo.modeTitle;
		this.paint = pmo.paint;
		
		
		this.settingsBrush_size = (int)( pmo.settingsBrush_size * scale);
		this.settingsBrush_spread = (int) (pmo.settingsBrush_spread * scale);		
		
		this.settingsBrush_transparency = pmo.settingsBrush_transparency;
		this.settingsBrush_frequency = pmo.settingsBrush_frequency;
		
		setModAttributes();
	}
	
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

	public boolean getSettingsBrush_size_availability() {
		return settingsBrush_size_IS_AVAILIBLE;
	}

	public boolean getSettingsBrush_frequency_availability() {
		return settingsBrush_frequency_IS_AVAILIBLE;
	}

	public boolean getSettingsBrush_spread_availability() {
		return settingsBrush_spread_IS_AVAILIBLE;
	}

	public boolean getSettingsBrush_transparency_availability() {
		return settingsBrush_transparency_IS_AVAILIBLE;
	}

	public void setPaintColor(int color){	
		this.color = color;		
	}
	
	public Paint getScreenPaint(){		
		return constructScreenPaint();
	}

	protected Paint constructScreenPaint() 
	{
		return paint;		
	}

	/**
	 * Each call returns a new Paint and leaves the stored one alone. Alpha is not set here, so
	 * subclasses apply transparency after this call where they support it.
	 */
	protected Paint initCommonPaint() {
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(settingsBrush_size);
        paint.setColor(color);        
		
		return paint;
	}

	protected void setModAttributes(){
		
	}
	
	protected void updateState(){		 
        paint = initCommonPaint();
        setModAttributes();
	}
	
	/**
	 * Each value is first set to 1 and replaced only if positive, so zero or negative input
	 * becomes 1: (0, 10, -5, 200) gives size 1, frequency 10, spread 1, transparency 200. The
	 * paint is not rebuilt here.
	 */
	public void setBrushParametrs (int setBrush_size, int setBrush_frequency, int setBrush_spread, int setBrush_transparency ){		
		this.settingsBrush_size = 1;
		this.settingsBrush_frequency = 1;
		this.settingsBrush_spread = 1;
		this.settingsBrush_transparency = 1;		
		
		if (setBrush_size > 0){
			this.settingsBrush_size = setBrush_size;
		}		
		if (setBrush_frequency > 0){
			this.settingsBrush_frequency = setBrush_frequency;	
		}		
		if (setBrush_spread > 0){
			this.settingsBrush_spread = setBrush_spread;	
		}		
		if (setBrush_transparency > 0){
			this.settingsBrush_transparency = setBrush_transparency;
		}		
	}
	
	public void putPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Rebuilds on every call, so the result reflects the latest settings and color and is a newly
	 * built Paint each time.
	 */
	public Paint getPaint() {
		updateState();
		return paint;
	}	

	public void putDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public int getDrawableId() {		
		return drawableId;
	}

	public void putmodeTitle(String modeTitle) {
		this.modeTitle = modeTitle;
	}

	public String getModeTitle() {
		return modeTitle;
	}
	
	public boolean isAvailableInProVersionOnly(){
		return false;
	}
	
	public PaintModeObject copy(float scale) 
	{
		// Fallback if reflective creation fails: a plain PaintModeObject, whose setModAttributes
		// keeps the copied paint.
		PaintModeObject pmo = new PaintModeObject();
		try {
			// a copy of the same mode: its own filters, title and settings
			pmo = getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pmo.color = this.color;		
		pmo.drawableId = this.drawableId;				
		pmo.modeTitle = this.modeTitle;
		pmo.paint = this.paint;
		
		
		// For example, size 40 and spread 40 at scale 0.01 give 0 and 1. The rebuild below then
		// uses these values and, in subclasses, sets the title and icon again.
		pmo.settingsBrush_size = (int)( this.settingsBrush_size * scale);
		pmo.settingsBrush_spread = Math.max(1, (int) (this.settingsBrush_spread * scale));		
		
		pmo.settingsBrush_transparency = this.settingsBrush_transparency;
		pmo.settingsBrush_frequency = this.settingsBrush_frequency;
		
		pmo.setModAttributes();
		
		return pmo;
		
	}
}
