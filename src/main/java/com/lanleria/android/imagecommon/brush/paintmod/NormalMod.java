/*
 * Plain brush: the common round stroke in the brush color, with transparency applied as alpha.
 * Size and transparency are adjustable, and it is not pro-only.
 */
package com.lanleria.android.imagecommon.brush.paintmod;

import android.graphics.Paint;

import com.lanleria.android.imagecommon.R;

public class NormalMod extends PaintModeObject{

	public NormalMod (){
		super();
		setModAttributes();
		setAvailableSettings();
	}

	@Override
	protected void updateState (){
		paint.reset();
		setModAttributes();
		setAvailableSettings();
	}	

	protected void setModAttributes(){		
		paint = initCommonPaint();
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);		
		modeTitle = "Normal";
		drawableId = R.drawable.pb_normal;
		// Set after the color, so this alpha replaces the color's own alpha: transparency 128
		// draws at about half opacity whatever alpha the chosen color had.
		paint.setAlpha(settingsBrush_transparency);	
	}	
	
	protected void setAvailableSettings (){
		settingsBrush_size_IS_AVAILIBLE = true;
		settingsBrush_spread_IS_AVAILIBLE = false;
		settingsBrush_transparency_IS_AVAILIBLE = true;
		settingsBrush_frequency_IS_AVAILIBLE = false;
	}
}
