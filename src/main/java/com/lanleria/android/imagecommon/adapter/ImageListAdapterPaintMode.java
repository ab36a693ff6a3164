/*
 * Maps each PaintModeObject to a title, drawable id and pro-only flag for the paid-item row
 * adapter, and keeps the icon cache reachable through a static field so it can be freed without an
 * adapter instance.
 */
package com.lanleria.android.imagecommon.adapter;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanleria.android.imagecommon.brush.paintmod.PaintModeObject;

import java.util.List;

/**
 * Rows of the paint mode list: icon, title and the paid badge of the full version modes
 */
public class ImageListAdapterPaintMode extends PaidItemListAdapter<PaintModeObject> {

	public static Bitmap[] bitmapList;

	public ImageListAdapterPaintMode(Activity parentActivity, List<PaintModeObject> paintModeObjectList) {
		super(parentActivity, paintModeObjectList);
		// Stores the base adapter's array itself, not a copy, so each new adapter replaces the
		// previous one here.
		bitmapList = bitmaps;
	}

	public static void recycle() {
		recycle(bitmapList);
	}

	@Override
	protected String getTitle(PaintModeObject item) {
		return item.getModeTitle();
	}

	@Override
	protected int getDrawableId(PaintModeObject item) {
		return item.getDrawableId();
	}

	@Override
	protected boolean isAvailableInProVersionOnly(PaintModeObject item) {
		return item.isAvailableInProVersionOnly();
	}
}
