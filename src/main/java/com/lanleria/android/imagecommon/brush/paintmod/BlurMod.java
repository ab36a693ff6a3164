/*
 * Blur brush: each rebuild makes the common round stroke paint, adds a normal blur mask whose
 * radius is the spread setting, and applies the transparency setting as alpha. Size, spread and
 * transparency are flagged as adjustable.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

import android.graphics.BlurMaskFilter;

import com.lanleria.android.imagecommon.R;

public class BlurMod extends ProPaintModeObject {
		
	public BlurMod ()
	{
		super();
		setModAttributes();
		setAvailableSettings();
	}
	
	/**
	 * Size and spread are scaled and truncated. Spread is kept at least 1 because the blur filter
	 * needs a positive radius: spread 40 at scale 0.02 gives 0.8, which truncates to 0 and is
	 * raised to 1.
	 */
	public BlurMod(BlurMod pmo, float scale)
	{		
		super();
		
		this.color = pmo.color;		
		this.drawableId = pmo.drawableId;				
		this.paint = pmo.paint;
		
		
		this.settingsBrush_size = (int)( pmo.settingsBrush_size * scale);
		this.settingsBrush_spread = Math.max(1, (int) (pmo.settingsBrush_spread * scale));		
		
		this.settingsBrush_transparency = pmo.settingsBrush_transparency;
		this.settingsBrush_frequency = pmo.settingsBrush_frequency;
		
		// Replaces the paint reference copied above with a fresh paint built from the scaled size
		// and spread.
		setModAttributes();
	}
	
	@Override
	protected void updateState (){
		paint.reset();
		setModAttributes();
		setAvailableSettings();
	}	
	
	protected void setModAttributes()
	{	
		paint = initCommonPaint();	
			
		paint.setMaskFilter(new BlurMaskFilter(settingsBrush_spread, BlurMaskFilter.Blur.NORMAL));		
		modeTitle = "Blur";
		drawableId = R.drawable.pb_blur;
		paint.setAlpha(settingsBrush_transparency);
	}
	
	@Override
	protected void setAvailableSettings (){
		settingsBrush_size_IS_AVAILIBLE = true;
		settingsBrush_spread_IS_AVAILIBLE = true;
		settingsBrush_transparency_IS_AVAILIBLE = true;
		settingsBrush_frequency_IS_AVAILIBLE = false;
	}
}
