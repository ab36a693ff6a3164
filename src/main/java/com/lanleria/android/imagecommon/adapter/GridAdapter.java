/*
 * Adapter that shows GalleryItems as fixed-size, padded images in an AbsListView such as a grid.
 * It follows GalleryAdapter: an overlay id produces a two-layer drawable and getById finds an item
 * by its id. Its cells use AbsListView layout params and smaller default sizes.
 */
package com.lanleria.android.imagecommon.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;

public class GridAdapter extends BaseAdapter {
	/**
	 * Leaves items null; getById returns null in that state.
	 */
	public GridAdapter(Context c) {
		mContext = c;
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
	}

	int mGalleryItemBackground;
	GalleryItem[] items;
	/**
	 * The two-argument constructor converts these defaults with DpHelper.convertToPx; the
	 * four-argument constructor overwrites them with its arguments, unconverted.
	 */
	int width = 96;
	int height = 66;


	public GridAdapter(Context c, GalleryItem[] items) {
		this.items = items;
		mContext = c;
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
		width = DpHelper.convertToPx(c, width);
		height = DpHelper.convertToPx(c, height);
	}

	public GridAdapter(FinalActivity finalActivity, GalleryItem[] items, int width, int height) {
		this(finalActivity, items);
		this.width = width;
		this.height = height;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return items[position].id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryItem galleryItem = items[position];

		ImageView imageView = (ImageView) convertView;
		// Layout, scale type and padding are applied only when a new view is created; setPadding
		// takes raw pixels, so the 8 is not scaled by density.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(8, 8, 8, 8);
		}

		// A value of -1 means no overlay; otherwise the overlay drawable is layered on top of the
		// base image.
		if (galleryItem.overlayImageId == -1) {
			imageView.setImageResource(galleryItem.imageId);
		} else {
			Resources res = parent.getResources();
			Drawable[] array = new Drawable[2];
			array[0] = res.getDrawable(galleryItem.imageId);
			array[1] = res.getDrawable(galleryItem.overlayImageId);
			LayerDrawable layerDrawable = new LayerDrawable(array);

			imageView.setImageDrawable(layerDrawable);
		}
		return imageView;
	}

	private Context mContext;


	public GalleryItem getById(Long id) {
		if( id==null || items==null)
			return null;

		for(GalleryItem g:items){
			// The first match wins; the result is null when no item has that id or when id is
			// null.
			if(g.id==id)
				return g;
		}

		return null;
	}

}
