/*
 * Builds fixed-size gallery thumbnails for user objects, reusing recycled ImageViews and filling
 * each one either with the create image at position 0 or with the item's preview URI.
 */
package com.lanleria.android.photomontage.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.imagecommon.adapter.GalleryAdapter;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.photomontage.R;

/**
 * Previews of the user objects; with the create item the first position is "create object"
 */
public class GalleryAdapterUserBrush extends GalleryAdapter {

	private Context mContext;
	int mGalleryItemBackground;
	/**
	 * Sizes are in dp and are converted to pixels once, in the constructor.
	 */
	int width = 130;
	int height = 87;
	boolean addConstructor;

	public GalleryAdapterUserBrush(Context c, GalleryItem[] items) {
		this(c, items, true);
	}

	public GalleryAdapterUserBrush(Context c, GalleryItem[] items, boolean addConstructor) {
		super(c, items);
		mContext = c;
		this.addConstructor = addConstructor;
		// Index 0 of the obtained array is the gallery item background, with 0 as the fallback
		// when the theme lacks it; recycle releases the TypedArray after reading.
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
		width = DpHelper.convertToPx(c, width);
		height = DpHelper.convertToPx(c, height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryItem galleryItem = (GalleryItem) getItem(position);

		ImageView imageView = (ImageView) convertView;
		// Layout, scale type and background are set only on new views, because a recycled view
		// already carries them.
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}

		// When the create entry is on, the item at position 0 is still fetched, but its preview is
		// not shown.
		if (position == 0 && addConstructor) {
			imageView.setImageResource(R.drawable.fp_create_user_object);
		} else {
			imageView.setImageURI(Uri.parse(galleryItem.previewIdString));
		}
		return imageView;
	}
}
