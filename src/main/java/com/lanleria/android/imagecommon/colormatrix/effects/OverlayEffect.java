/*
 * Lays a drawable over an image as a translucent frame whose opacity is set by intensity. The
 * drawable and preview ids come from the constructor or from a database row fetched by id. draw
 * decodes the drawable once into overlayBitmap and stretches it over the scaled template area;
 * applyOnBitmap decodes a fresh copy, stretches it to the source size, composites it onto a new
 * ARGB_8888 bitmap and then frees the cached overlay, as destroy does.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.lanleria.android.imagecommon.database.IMagicDbAdapter;

public class OverlayEffect implements IEffect {
	
	private static final String TAG = "com.lanleria.photoedition.OverlayEffect";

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

	private IMagicDbAdapter mDbHelper;
	
	private void deleteBitmap() {
		if(overlayBitmap != null) {
			overlayBitmap.recycle();	
			overlayBitmap = null;
		}	
		
	}
	
	public OverlayEffect(Context context, int previewId, int resourceId) {
		matrix = new Matrix();
		paint = new Paint();
		this.context = context;
		this.previewId = previewId;
		this.resourceId = resourceId;		
	}
	
	/**
	 * Reads prevId and imgId straight from the returned cursor, so fetchTodo must hand it back
	 * positioned on the row; the adapter is closed again before returning.
	 */
	public OverlayEffect(Context context, long id) {					
		matrix = new Matrix();
		paint = new Paint();
		mDbHelper = new IMagicDbAdapter(context);
        mDbHelper.open();		
		Cursor cursor = mDbHelper.fetchTodo(id);
		this.context = context;
		this.previewId = cursor.getInt(cursor.getColumnIndexOrThrow("prevId"));
		this.resourceId = cursor.getInt(cursor.getColumnIndexOrThrow("imgId"));		
		cursor.close();
		mDbHelper.close();

	}
    
	/**
	 * Same drawing as the cached path but with a caller-supplied overlay; the shared matrix and
	 * paint are reset first so no earlier scale or alpha carries over.
	 */
	public void draw(Canvas canvas, Bitmap templateBitmap, Bitmap overlayBitmap, float scale, float intensity) {		
		int templateWidth = templateBitmap.getWidth();
		int templateHeight = templateBitmap.getHeight();		
		
		matrix.reset();
		paint.reset();
		// E.g. a 400x300 template at scale 2 with a 100x100 overlay gives factors 8 and 6, so the
		// overlay fills 800x600.
		matrix.postScale(templateWidth*scale/overlayBitmap.getWidth(), templateHeight*scale/overlayBitmap.getHeight());
		paint.setAlpha((int)intensity);	
		canvas.drawBitmap(overlayBitmap, matrix, paint);
	}
	
	@Override
	public void draw(Canvas canvas, Bitmap templateBitmap, float scale, float intensity) {
		int templateWidth = templateBitmap.getWidth();
		int templateHeight = templateBitmap.getHeight();
		
		// Kept across calls until destroy or applyOnBitmap recycles it, after which the next draw
		// decodes it again.
		if(overlayBitmap == null) {
			try {
				overlayBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
			}catch(Exception e){
				Log.e(TAG, "null bitmap");
			}	
		}
		
		matrix.reset();
		paint.reset();
		matrix.postScale(templateWidth*scale/overlayBitmap.getWidth(), templateHeight*scale/overlayBitmap.getHeight());
		paint.setAlpha((int)intensity);	
		canvas.drawBitmap(overlayBitmap, matrix, paint);		
	}
	
	
	@Override
	public Bitmap applyOnBitmap(Bitmap sourceBitmap, float intensity, float scale) {
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		
					
		Paint paint = new Paint();
		paint.setAlpha((int)intensity);	

		Bitmap previewBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		
		float previewWidth = previewBitmap.getWidth();
        float previewHeight = previewBitmap.getHeight();
        
        Matrix matrix = new Matrix();
        matrix.postScale(w/previewWidth, h/previewHeight);
        // Scale the overlay to the size of the source bitmap
        Bitmap frameBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, (int)previewWidth, (int)previewHeight, matrix, false);
			
		Bitmap refCover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
		Canvas refCanvas = new Canvas(refCover);
		refCanvas.drawBitmap(sourceBitmap, 0,0,null);
		// The caller's source is recycled as soon as it is copied, so it must not be used after
		// this call.
		sourceBitmap.recycle();
		
		refCanvas.drawBitmap(frameBitmap, 0, 0, paint);
				
		previewBitmap.recycle();
		frameBitmap.recycle();
        
		deleteBitmap();
		return refCover;
	}		
	
	

	@Override
	public void destroy() {
		if(overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
	}

	@Override
	public int getPreviewId() {
		return previewId;
	}

}
