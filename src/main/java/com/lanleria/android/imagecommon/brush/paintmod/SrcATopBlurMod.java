/*
 * Blurred SRC_ATOP brush: the stroke is drawn only where the destination already has content, and
 * a normal blur mask of radius spread softens its edge. Size and spread are adjustable, and no
 * transparency alpha is applied.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

import android.graphics.BlurMaskFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lanleria.android.imagecommon.R;

public class SrcATopBlurMod extends ProPaintModeObject {

	public SrcATopBlurMod (){
		super();
		setModAttributes();
		setAvailableSettings();
	}

	@Override
	protected void updateState(){
		paint.reset();
		setModAttributes();
		setAvailableSettings();
	}
	
	protected void setModAttributes(){
		
		paint = initCommonPaint();
		
		paint.setXfermode (new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		paint.setMaskFilter(new BlurMaskFilter(settingsBrush_spread, BlurMaskFilter.Blur.NORMAL));
		modeTitle = "On Top Blur";
		drawableId = R.drawable.pb_on_top_blur;	
	}	
	
	protected void setAvailableSettings (){
		settingsBrush_size_IS_AVAILIBLE = true;
		settingsBrush_spread_IS_AVAILIBLE = true;
		settingsBrush_transparency_IS_AVAILIBLE = false;
		settingsBrush_frequency_IS_AVAILIBLE = false;
	}
}
