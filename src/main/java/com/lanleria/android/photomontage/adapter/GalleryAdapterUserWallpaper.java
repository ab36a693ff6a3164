package com.lanleria.android.photomontage.adapter;

import android.content.Context;

import com.lanleria.android.imagecommon.adapter.GalleryAdapterUserBrush;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.photomontage.R;

/**
 * Previews of the user backgrounds: back to the catalog, "create new background", then the backgrounds
 */
public class GalleryAdapterUserWallpaper extends GalleryAdapterUserBrush {

	public GalleryAdapterUserWallpaper(Context c, GalleryItem[] items) {
		super(c, items);
	}

	public GalleryAdapterUserWallpaper(Context c, GalleryItem[] items, boolean addConstructor) {
		super(c, items, addConstructor);
	}

	@Override
	protected int getConstructorResourceImage() {
		return R.drawable.m_custom_wallpaper_add;
	}
}
