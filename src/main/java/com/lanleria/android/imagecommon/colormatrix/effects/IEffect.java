/*
 * Contract shared by the effects: drawing a live preview onto a canvas, baking into a bitmap,
 * reporting a preview id, and freeing held bitmaps.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface IEffect {

	public abstract void draw(Canvas canvas, Bitmap template, float scale, float intensity);
	
	public abstract Bitmap applyOnBitmap(Bitmap sourceBitmap, float intensity, float scale);
	
	public abstract int getPreviewId();

	public abstract void destroy();
	
}
