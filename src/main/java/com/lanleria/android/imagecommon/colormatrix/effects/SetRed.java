package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Red channel: only the red part of the image is kept (drawn over the image with the intensity as alpha)
 */
public class SetRed extends ColorMatrixOverlayEffect {

	public SetRed(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		cm.setScale(1f, 0f, 0f, 1f);
	}

}
