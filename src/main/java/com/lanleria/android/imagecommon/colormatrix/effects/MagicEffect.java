/*
 * Scatters translucent sparkle sprites, decoded from one drawable, along edges in an image. It
 * picks random points, a count proportional to intensity and area, and compares each point's pixel
 * with its 3x3 neighbourhood, drawing the sprite at the point once per neighbour whose red, green
 * or blue differs by more than 25. draw paints onto a scaled preview canvas and applyOnBitmap onto
 * a full-size ARGB_8888 copy; the cached sprite is freed by destroy.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.android.imagecommon.R;

import java.util.Random;

public class MagicEffect implements IEffect{
		
	private Bitmap  m3;
	private Context context;
	
	public MagicEffect(Context context) {
		this.context = context;
		initBitmaps();
	}
	
	/**
	 * Decodes only when the sprite is absent, so draw can call this every time and the sprite
	 * comes back after destroy.
	 */
	private void initBitmaps() {
		if(m3 == null) {
        	m3 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.m3);       
     	}

	}

	@Override
	public void draw(Canvas canvas, Bitmap template, float scale, float intensity) {
		initBitmaps();
		int w1=template.getWidth();
		int h1=template.getHeight();
	

		Random random =  new Random();
		int w = w1;
		int h = h1;

		Rect src = new Rect(0, 0, 23, 23);
								
		Paint newpaint = new Paint();
		newpaint.setAlpha(100);

		// E.g. intensity 128 on a 400x300 template gives 128*3*400*300/10000/256 = 18 points, each
		// division truncating; the long cast keeps the product from overflowing int on large
		// images.
		for(int t = 0; t < (long)intensity*3*w*h/10000/256; t++){
				
			// Picks x in 2..w-19 so the 3x3 neighbourhood stays inside the bitmap; a width or
			// height of 20 or less makes nextInt throw.
			int x = random.nextInt(w-20)+2;
			int y = random.nextInt(h-20)+2;

			
			for(int i=x-1;i<x+2;i++)
				for(int j=y-1;j<y+2;j++){
					
					int pixel1 = template.getPixel(x, y);
					int pixel2 = template.getPixel(i, j);
					
					// Sparkle where any channel differs strongly from a neighbour
					if(Color.red(pixel1)-Color.red(pixel2)>25 || Color.red(pixel2)-Color.red(pixel1)>25
							|| Color.green(pixel1)-Color.green(pixel2)>25 || Color.green(pixel2)-Color.green(pixel1)>25
							|| Color.blue(pixel1)-Color.blue(pixel2)>25 || Color.blue(pixel2)-Color.blue(pixel1)>25){
						// Only the position is scaled into canvas space; the sprite is always
						// drawn 23x23 on the canvas.
						Rect rect = new Rect((int)(x*scale), (int)(y*scale), (int)(x*scale+23), (int)(y*scale+23));
				        canvas.drawBitmap(m3, src, rect, newpaint);
				       
					}
					
				}     
			
       	}

	}
	
	@Override
	public Bitmap applyOnBitmap(Bitmap sourceBitmap, float intensity, float scale) {
		
		Random random =  new Random();
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();

		Bitmap refCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
		Canvas refCanvas = new Canvas(refCover);
		refCanvas.drawBitmap(sourceBitmap, 0,0,null);
					 
		Paint paint = new Paint();
		paint.setAlpha(100);
		
		Bitmap newM3 = Bitmap.createBitmap((int)(m3.getWidth()/scale), (int)(m3.getHeight()/scale), Bitmap.Config.ARGB_8888);
		Rect src = new Rect(0, 0, m3.getWidth(), m3.getHeight());

		for(int t = 0; t < (long)intensity*3*w*h/10000/256; t++){
				
			int x = random.nextInt(w-20)+2;
			int y = random.nextInt(h-20)+2;

			
			for(int i=x-1;i<x+2;i++)
				for(int j=y-1;j<y+2;j++){
					int pixel1 = sourceBitmap.getPixel(x, y);
					int pixel2 = sourceBitmap.getPixel(i, j);
					
					if(Color.red(pixel1)-Color.red(pixel2)>25 || Color.red(pixel2)-Color.red(pixel1)>25
							|| Color.green(pixel1)-Color.green(pixel2)>25 || Color.green(pixel2)-Color.green(pixel1)>25
							|| Color.blue(pixel1)-Color.blue(pixel2)>25 || Color.blue(pixel2)-Color.blue(pixel1)>25){
						Rect rect = new Rect(x, y, x+newM3.getWidth(), y+newM3.getHeight());
						refCanvas.drawBitmap(m3, src, rect, paint);						
					}
					
				}     
		}       
			 
		newM3.recycle();
		return refCover;
	}	
	
	@Override
	public void destroy() {
		if(m3 != null){
			m3.recycle();
		}
		m3 = null;
		
	}
	
	@Override
	public int getPreviewId() {		
		return R.drawable.ep_32;
	}
}
