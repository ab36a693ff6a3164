/*
 * Sprinkles snowflake sprites, chosen at random from three drawables, over an image with alpha
 * 100. The flake count grows with intensity and image area. draw paints 13x13 flakes straight onto
 * a preview canvas, while applyOnBitmap first rescales each sprite by 1/scale into a temporary
 * bitmap and stamps those onto a full-size ARGB_8888 copy of the source. The three sprites are
 * decoded lazily, shared by both paths and recycled by destroy.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanleria.android.imagecommon.R;

import java.util.Random;

public class SnowEffect implements IEffect{
		
	private Bitmap  s1;
	private Bitmap  s2;
	private Bitmap  s3;
	private Context context;
	
	public SnowEffect(Context context) {
		this.context = context;
		initBitmaps();
	}
	
	/**
	 * Each sprite is checked on its own, so any that are null, such as after destroy, are decoded
	 * again.
	 */
	private void initBitmaps() {
		if(s1 == null) {
        	s1 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.s1);       
     	}
		if(s2 == null) {
        	s2 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.s2);       
     	}
		if(s3 == null) {
        	s3 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.s3);       
     	}

	}

	@Override
	public void draw(Canvas canvas, Bitmap templateBitmap, float scale, float intensity) {
		int w1=templateBitmap.getWidth();
		int h1=templateBitmap.getHeight();
	
		initBitmaps();
		Random random =  new Random();
		int w = w1;
		int h = h1;
			
		Paint newpaint = new Paint();
		newpaint.setAlpha(100);
		newpaint.setColor(Color.GRAY);
		Rect src = new Rect(0, 0, 13, 13);
				
		// E.g. intensity 128 on a 400x300 template gives 128*3*400*300/1000/256 = 180 flakes, with
		// each division truncating.
		for(int i = 0; i < (long)intensity*3*w*h/1000/256; i++){
				
			// A template narrower than 50 pixels makes this throw, since the bound w/50 is then 0;
			// the x and y bounds below likewise need sides over 20.
			float size = random.nextInt(w/50);
			int x = random.nextInt(w-20);
			int y = random.nextInt(h-20);
			// Pick one of the three flakes (1..3)
			int t = random.nextInt(3) + 1;
				
			Rect rect = new Rect(x, y, x+13, y+13);
			
			if(t==1) canvas.drawBitmap(s1, src, rect, newpaint);
			if(t==2) canvas.drawBitmap(s2, src, rect, newpaint);
			if(t==3) canvas.drawBitmap(s3, src, rect, newpaint);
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
		// The caller's source is recycled once copied, so refCover must be used in its place from
		// here on.
		sourceBitmap.recycle();
					 
		Paint paint = new Paint();
		paint.setAlpha(100);
		
		
		Matrix scaleMatrix = new Matrix();
		// Resizes each sprite by 1/scale; e.g. scale 0.5 turns a 13x13 sprite into a 26x26 bitmap.
		scaleMatrix.preScale(1/scale, 1/scale);
		
		Paint paintBitmap = new Paint();
        paintBitmap.setAntiAlias(true); //INT. as we are re-scaling, anti alias improves the look of the rescaled bitmap
        paintBitmap.setFilterBitmap(true); //INT. as we are filter, setting the filterBitmap flag to true improve the rescaled bitmap
        paintBitmap.setDither(true); //INT. as we are re-scaling the imag, we say true to dither, to improve the way colors will be interpolated
		
		Bitmap newS1 = Bitmap.createBitmap((int)(s1.getWidth()/scale), (int)(s1.getHeight()/scale), Bitmap.Config.ARGB_8888);
		Canvas s1Canvas =  new Canvas(newS1);
		s1Canvas.drawBitmap(s1, scaleMatrix, paintBitmap);
		
		Bitmap newS2 = Bitmap.createBitmap((int)(s2.getWidth()/scale), (int)(s2.getHeight()/scale), Bitmap.Config.ARGB_8888);
		Canvas s2Canvas =  new Canvas(newS2);
		s2Canvas.drawBitmap(s2, scaleMatrix, paintBitmap);
		
		Bitmap newS3 = Bitmap.createBitmap((int)(s3.getWidth()/scale), (int)(s3.getHeight()/scale), Bitmap.Config.ARGB_8888);
		Canvas s3Canvas =  new Canvas(newS3);
		s3Canvas.drawBitmap(s3, scaleMatrix, paintBitmap);
		
		Rect src1 = new Rect(0, 0, newS1.getWidth(), newS1.getHeight());
		Rect src2 = new Rect(0, 0, newS2.getWidth(), newS2.getHeight());
		Rect src3 = new Rect(0, 0, newS3.getWidth(), newS3.getHeight());
		
		for(int t = 0; t < (long)intensity*3*w*h/1000/256; t++){
			float size = random.nextInt(w/50);
			int x = random.nextInt(w-20);
			int y = random.nextInt(h-20);
			// p in 1..3 picks the flake, and each branch stamps its own rescaled sprite at that
			// sprite's size.
			int p = random.nextInt(3) + 1;
			if(p == 1){
				Rect rect = new Rect(x, y, x+newS1.getWidth(), y+newS1.getHeight());
				refCanvas.drawBitmap(newS1, src1, rect, paint);
			}
			if(p == 2){
				Rect rect = new Rect(x, y, x+newS2.getWidth(), y+newS2.getHeight());
				refCanvas.drawBitmap(newS2, src2, rect, paint);
			}
		    if(p == 3){
		    	Rect rect = new Rect(x, y, x+newS3.getWidth(), y+newS3.getHeight());
				refCanvas.drawBitmap(newS3, src3, rect, paint);
			}			
		}       
			 
        // Only the rescaled copies are freed here; the decoded sprites stay cached for later
        // calls.
        newS1.recycle();
        newS2.recycle();
        newS3.recycle();
		return refCover;
	}	
	
	@Override
	public void destroy() {
		if(s1 != null){
			s1.recycle();		
			s1 = null;
		}
		if(s2 != null){
			s2.recycle();		
			s2 = null;
		}
		if(s3 != null){
			s3.recycle();		
			s3 = null;
		}
		
	}
	
	@Override
	public int getPreviewId() {		
		return R.drawable.ep_32;
	}
}
