package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

/**
 * Blue channel: only the blue part of the image is kept (drawn over the image with the intensity as alpha)
 */
public class SetBlue extends ColorMatrixOverlayEffect {

	public SetBlue(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		cm.setScale(0f, 0f, 1f, 1f);
	}

}
