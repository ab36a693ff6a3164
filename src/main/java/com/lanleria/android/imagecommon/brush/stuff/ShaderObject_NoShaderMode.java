package com.lanleria.android.imagecommon.brush.stuff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lanleria.android.imagecommon.R;

/**
 * No texture: the brush paints with its plain colour
 */
public class ShaderObject_NoShaderMode extends ShaderObject {

	// stamp size: the classic brush scales it by brush size / 20
	private static final int STAMP_SIZE = 20;

	public ShaderObject_NoShaderMode() {
		super(R.drawable.m_paint, "No Texture");
	}

	@Override
	public Paint getPaint(Context context, Paint basePaint) {
		return basePaint;
	}

	/**
	 * Round black stamp, tinted by the brush colour filter
	 */
	@Override
	public Bitmap getBitmap() {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = Bitmap.createBitmap(STAMP_SIZE, STAMP_SIZE, Bitmap.Config.ARGB_8888);
			Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dotPaint.setColor(Color.BLACK);
			new Canvas(bitmap).drawCircle(STAMP_SIZE / 2f, STAMP_SIZE / 2f, STAMP_SIZE / 2f, dotPaint);
		}
		return bitmap;
	}
}
