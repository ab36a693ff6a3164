/*
 * Supplies the paid-item row adapter with each ShaderObject's title, drawable id and pro-only
 * flag, and exposes its icon cache statically for freeing.
 */
package com.lanleria.android.imagecommon.adapter;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lanleria.android.imagecommon.brush.stuff.ShaderObject;

import java.util.List;

/**
 * Rows of the texture list: icon, title and the paid badge of the full version textures
 */
public class ImageListAdapterShader extends PaidItemListAdapter<ShaderObject> {

	public static Bitmap[] bitmapList;

	public ImageListAdapterShader(Activity parentActivity, List<ShaderObject> shaderObjectList) {
		super(parentActivity, shaderObjectList);
		bitmapList = bitmaps;
	}

	public static void recycle() {
		// Recycles and nulls the icons of the latest adapter; its getView decodes them again if
		// the list is shown afterwards.
		recycle(bitmapList);
	}

	@Override
	protected String getTitle(ShaderObject item) {
		return item.getTitle();
	}

	@Override
	protected int getDrawableId(ShaderObject item) {
		return item.getDrawableId();
	}

	@Override
	protected boolean isAvailableInProVersionOnly(ShaderObject item) {
		return item.isAvailableInProVersionOnly();
	}
}
