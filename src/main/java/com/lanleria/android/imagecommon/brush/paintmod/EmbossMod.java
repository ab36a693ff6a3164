/*
 * Emboss brush: each rebuild makes the common stroke paint and adds an emboss mask with light
 * direction {1,1,1}, ambient 0.4, specular 6 and a fixed blur radius of 3.5, then applies
 * transparency as alpha. Spread is not offered because the blur radius here does not use it.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

import android.graphics.EmbossMaskFilter;

import com.lanleria.android.imagecommon.R;

public class EmbossMod extends ProPaintModeObject {

	public EmbossMod (){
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

		paint.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f,6, 3.5f));
		
		modeTitle = "Emboss";
		drawableId = R.drawable.pb_embose;
		paint.setAlpha(settingsBrush_transparency);
	}	
	
	protected void setAvailableSettings (){
		settingsBrush_size_IS_AVAILIBLE =  true;
		settingsBrush_spread_IS_AVAILIBLE = false;
		settingsBrush_transparency_IS_AVAILIBLE = true;
		settingsBrush_frequency_IS_AVAILIBLE = false;		
	}
}
