package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Brightness: the same shift added to every channel (drawn over the image with the intensity as alpha)
 */
public class SetContrastTranslateOnly extends ColorMatrixOverlayEffect {

	public SetContrastTranslateOnly(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		float translate = 0.5f * 255f;
		cm.set(new float[] {
				1, 0, 0, 0, translate,
				0, 1, 0, 0, translate,
				0, 0, 1, 0, translate,
				0, 0, 0, 1, 0 });
	}

}
