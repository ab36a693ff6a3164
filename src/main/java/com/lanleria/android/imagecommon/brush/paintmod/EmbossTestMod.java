/*
 * Emboss brush variant whose emboss blur radius is taken from the spread setting, so spread is
 * offered as adjustable along with size and transparency. It extends the non-pro base, so it
 * reports itself as not pro-only.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

import android.graphics.EmbossMaskFilter;

public class EmbossTestMod extends PaintModeObject {

	public EmbossTestMod (){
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

		paint.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f,6, settingsBrush_spread));
		
		modeTitle = "Emboss Blur";
		paint.setAlpha(settingsBrush_transparency);		
	}	
	
	protected void setAvailableSettings (){
		settingsBrush_size_IS_AVAILIBLE =  true;
		settingsBrush_spread_IS_AVAILIBLE = true;
		settingsBrush_transparency_IS_AVAILIBLE = true;
		settingsBrush_frequency_IS_AVAILIBLE = false;		
	}
}
