package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Negative: every colour channel inverted (drawn over the image with the intensity as alpha)
 */
public class ConvertToNegative extends ColorMatrixOverlayEffect {

	public ConvertToNegative(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		cm.set(new float[] {
				-1, 0, 0, 0, 255,
				0, -1, 0, 0, 255,
				0, 0, -1, 0, 255,
				0, 0, 0, 1, 0 });
	}

}
