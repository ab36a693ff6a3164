package com.lanleria.android.imagecommon.brush.stuff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Texture for the brushes: a drawable laid as a repeating shader on the brush paint
 */
public class ShaderObject {

	// shader size at which the texture keeps its own size
	protected static final int DEFAULT_SIZE = 10;

	protected int drawableId;
	protected String title;
	// paint the texture is drawn with into the scaled tile
	protected Paint paint;
	protected int size = DEFAULT_SIZE;

	// decoded texture and its copy scaled to the shader size
	protected Bitmap bitmap;
	protected Bitmap tile;

	public ShaderObject(int drawableId, String title) {
		this.drawableId = drawableId;
		this.title = title;
		this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	}

	public ShaderObject(int drawableId, Paint paint) {
		this.drawableId = drawableId;
		this.paint = paint;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isAvailableInProVersionOnly() {
		return false;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Puts the texture on the given paint and returns it
	 */
	public Paint getPaint(Context context, Paint basePaint) {
		if (tile == null || tile.isRecycled()) {
			createTile(context);
		}
		basePaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		return basePaint;
	}

	/**
	 * Size from the shader settings dialog: DEFAULT_SIZE is the texture's own size
	 */
	public void setShaderParametrs(int size) {
		if (this.size != size) {
			this.size = size;
			if (tile != null) tile.recycle();
			tile = null;
		}
	}

	public void recycle() {
		if (tile != null) tile.recycle();
		if (bitmap != null) bitmap.recycle();
		tile = null;
		bitmap = null;
	}

	private void createTile(Context context) {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		}
		float scale = (float) size / DEFAULT_SIZE;
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		m.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		new Canvas(tile).drawBitmap(bitmap, m, paint);
	}
}
