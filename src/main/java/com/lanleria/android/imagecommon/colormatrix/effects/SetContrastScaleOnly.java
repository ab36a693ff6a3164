package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Brightness by scale: every channel multiplied, black stays black (drawn over the image with the intensity as alpha)
 */
public class SetContrastScaleOnly extends ColorMatrixOverlayEffect {

	public SetContrastScaleOnly(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		float scale = 2f;
		cm.setScale(scale, scale, scale, 1f);
	}

}
