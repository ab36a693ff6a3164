/*
 * Supplies the colour-matrix effects for a visual-effects screen by overriding initEffects, which
 * fills the inherited effects list in a fixed order.
 */
package com.lanleria.android.imagecommon.colormatrix.activity;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.colormatrix.effects.ConvertToBlackAndWhite;
import com.lanleria.android.imagecommon.colormatrix.effects.ConvertToNegative;
import com.lanleria.android.imagecommon.colormatrix.effects.ConvertToSepia;
import com.lanleria.android.imagecommon.colormatrix.effects.RevertToOriginal;
import com.lanleria.android.imagecommon.colormatrix.effects.SetBlue;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrast;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrastScaleOnly;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrastTranslateOnly;
import com.lanleria.android.imagecommon.colormatrix.effects.SetGreen;
import com.lanleria.android.imagecommon.colormatrix.effects.SetRed;

import java.util.ArrayList;

public class PostFilterActivity extends VisualEffectsActivity
{
	
protected void initEffects() {
		// A new ArrayList replaces whatever effects held before, so a second call still leaves
		// exactly ten entries rather than twenty.
		effects = new ArrayList<>();
		// RevertToOriginal sits at index 0 and is the only entry built without the activity and a
		// drawable id.
		effects.add(new RevertToOriginal());
		// Each of the other effects receives this activity and a drawable resource id; entries
		// keep insertion order, so ConvertToSepia is index 1 and ConvertToNegative index 3.
		effects.add(new ConvertToSepia(this,R.drawable.m_1_sepia));
		effects.add(new ConvertToBlackAndWhite(this,R.drawable.m_2_bw));
		
		effects.add(new ConvertToNegative(this,R.drawable.m_3_enstrophe));
		effects.add(new SetContrast(this,R.drawable.m_4_saturation));
		effects.add(new SetContrastTranslateOnly(this,R.drawable.m_5_bright));
		effects.add(new SetContrastScaleOnly(this,R.drawable.m_6_bright_w));
		
		// The three channel effects close the list at indexes 7, 8 and 9, in red, green, blue
		// order.
		effects.add(new SetRed(this,R.drawable.m_7_red_channel));
		effects.add(new SetGreen(this,R.drawable.m_8_green_channel));
		effects.add(new SetBlue(this,R.drawable.m_9_blue_channel));
	}
	
}
