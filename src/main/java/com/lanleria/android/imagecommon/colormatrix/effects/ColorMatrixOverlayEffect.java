/*
 * Blends a filtered copy of an image over the unfiltered image, with the filtered layer's opacity
 * set by intensity. draw clears the canvas and paints the scaled template twice, first plain and
 * then through the color filter; applyOnBitmap paints the same two layers at full size onto an
 * ARGB_8888 copy. The filter comes from setColorMatrix(cm, intensity), which here sets saturation
 * to zero and which subclasses override.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ColorMatrixOverlayEffect implements IEffect {
	
	public static final int BACKGROUND_COLOR = 0x21;	
	// identificador del preview
	int previewId;
	
	// Identificador del resource a pintar
	int resourceId;
	
	// matriz a aplicar
	Matrix matrix;
	
	// Imagen overlay
	Bitmap overlayBitmap;
	
	// Paint utilizado cargar bitmaps
	Paint paint;
	
	Context context;
	
	public ColorMatrixOverlayEffect() {}
	
	public void setColorMatrix() {
		
	}
	
	/**
	 * Intensity is not read here; the blend strength comes from the paint alpha instead.
	 */
	public void setColorMatrix(ColorMatrix cm, float intensity) {
		cm.setSaturation(0);
	}
	
	public ColorMatrixOverlayEffect(Context context, int previewId) {
		matrix = new Matrix();
		paint = new Paint();
		this.context = context;
		this.previewId = previewId;
	}
    
	@Override
	public void draw(Canvas canvas, Bitmap templateBitmap, float scale, float intensity) {
		Paint paint = new Paint();
		canvas.drawColor(BACKGROUND_COLOR);
	    paint.setColorFilter(null);
	    ColorMatrix cm = new ColorMatrix();
	    
	    Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);		
	    
	    setColorMatrix(cm, intensity);
	    canvas.drawBitmap(templateBitmap, matrix, null);
	    
	    // Intensity is truncated to an int alpha on the 0..255 scale: e.g. 127.9 gives 127, laying
	    // the filtered layer at about half opacity over the plain one.
	    paint.setAlpha((int)intensity);
	    paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(templateBitmap, matrix, paint);
		
		
	}
	
	@Override
	public Bitmap applyOnBitmap(Bitmap sourceBitmap, float intensity, float scale) {
						
		ColorMatrix cm = new ColorMatrix();
		setColorMatrix(cm, intensity);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		
		Bitmap rBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);
		paint.setAlpha((int)intensity);	
		Canvas myCanvas = new Canvas(rBitmap);
		
		myCanvas.drawBitmap(sourceBitmap, 0, 0, null);
		myCanvas.drawBitmap(sourceBitmap, 0, 0, paint);
				
		return rBitmap;
	}
	@Override
	public void destroy() {
		
		
	}

	@Override
	public int getPreviewId() {		
		return previewId;
	}

}
