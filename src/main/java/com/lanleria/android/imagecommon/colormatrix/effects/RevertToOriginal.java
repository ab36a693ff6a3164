/*
 * No-op effect: draw paints nothing and applyOnBitmap returns the very bitmap it was given, so the
 * image stays as it was.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanleria.android.imagecommon.R;

public class RevertToOriginal implements IEffect {

	@Override
	public void draw(Canvas canvas, Bitmap template, float scale,
			float intensity) {

	}

	@Override
	public int getPreviewId() {
		return R.drawable.ep_32;
	}

	@Override
	public void destroy() {
		
	}


	@Override
	public Bitmap applyOnBitmap(Bitmap sourceBitmap, float intensity, float scale) {	
		return sourceBitmap;
		
	}
}
