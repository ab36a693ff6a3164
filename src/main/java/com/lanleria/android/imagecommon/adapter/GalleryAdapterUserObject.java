package com.lanleria.android.imagecommon.adapter;

import android.app.Activity;
import android.content.Context;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;

/**
 * Same layout as the brush gallery; only the "add new" image at position 1 differs.
 */
public class GalleryAdapterUserObject extends GalleryAdapterUserBrush {

	public GalleryAdapterUserObject(Activity activity, GalleryItem[] items, int width, int height) {
		super(activity, items, width, height);
	}

	/**
	 * isObjectGallery decides whether position 1 shows the custom-object image or its own preview.
	 */
	public GalleryAdapterUserObject(Context c, GalleryItem[] items, boolean isObjectGallery) {
		super(c, items, isObjectGallery);
	}

	public GalleryAdapterUserObject(Context c, GalleryItem[] items) {
		super(c, items);
	}

	public GalleryAdapterUserObject(Context c) {
		super(c);
	}

	/**
	 * create resource ID for add new object (custom designer brush or custom designer object)
	 * override this method for create diff constructors for brush/object
	 */
	@Override
	protected int getConstructorResourceImage() {
		return R.drawable.m_custom_object;
	}

}
