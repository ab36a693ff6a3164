/*
 * Full desaturation effect that reuses its parent's two-layer blending and supplies a
 * saturation-zero matrix, so intensity sets how gray the result looks.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.ColorMatrix;

public class ConvertToBlackAndWhite extends ColorMatrixOverlayEffect {

	public ConvertToBlackAndWhite(Context context, int previewId) {
		this.context = context;
		this.previewId = previewId;
	}

	@Override
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		cm.setSaturation(0);
	}

}
