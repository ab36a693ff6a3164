/*
 * SRC_ATOP brush: the paint lays its color only over existing destination pixels and leaves
 * transparent areas untouched, so strokes stay inside what is already painted. It is pro-only,
 * with size as the sole adjustable setting.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lanleria.android.imagecommon.R;

public class SrcATopMod extends ProPaintModeObject {

	public SrcATopMod (){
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
		
		modeTitle = "On Top";
		drawableId = R.drawable.pb_on_top;
	}	
	
	protected void setAvailableSettings (){
		settingsBrush_size_IS_AVAILIBLE = true;
		settingsBrush_spread_IS_AVAILIBLE = false;
		settingsBrush_transparency_IS_AVAILIBLE = false;
		settingsBrush_frequency_IS_AVAILIBLE = false;
	}
}
