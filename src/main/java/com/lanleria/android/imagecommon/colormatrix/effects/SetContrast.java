package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Contrast: channels scaled around the middle grey (drawn over the image with the intensity as alpha)
 */
public class SetContrast extends ColorMatrixOverlayEffect {

	public SetContrast(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		float scale = 2f;
		float translate = (-0.5f * scale + 0.5f) * 255f;
		cm.set(new float[] {
				scale, 0, 0, 0, translate,
				0, scale, 0, 0, translate,
				0, 0, scale, 0, translate,
				0, 0, 0, 1, 0 });
	}

}
