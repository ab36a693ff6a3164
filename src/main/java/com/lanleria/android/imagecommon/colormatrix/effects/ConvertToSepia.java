package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Sepia: grey image tinted warm brown (drawn over the image with the intensity as alpha)
 */
public class ConvertToSepia extends ColorMatrixOverlayEffect {

	public ConvertToSepia(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		cm.setSaturation(0);
		ColorMatrix tint = new ColorMatrix();
		tint.setScale(1f, 0.89f, 0.71f, 1f);
		cm.postConcat(tint);
	}

}
