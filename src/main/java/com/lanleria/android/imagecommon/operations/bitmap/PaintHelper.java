package com.lanleria.android.imagecommon.operations.bitmap;

import android.graphics.Paint;

/**
 * Paints for drawing bitmaps on canvas
 */
public class PaintHelper {

	// a new Paint on every call: callers change its colour, alpha and style
	public static Paint getOrdinaryPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setFilterBitmap(true);
		p.setDither(true);
		return p;
	}

}
