/*
 * Gallery adapter for user-made items. Its first cell always shows a fixed image. When
 * addConstructor is true, its second cell shows the "add new" image from
 * getConstructorResourceImage. Every other cell loads the item's previewIdString as a URI. Each
 * constructor calls GalleryAdapter(Context) and then fills this class's own fields of the same
 * names, which hide the parent's, and every method here reads these copies. Subclasses change the
 * second cell's image by overriding getConstructorResourceImage.
 */
package com.lanleria.android.imagecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;

public class GalleryAdapterUserBrush extends GalleryAdapter {
	public GalleryAdapterUserBrush(Context c) {
		super(c);
		addConstructor = true;
		mContext = c;
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
	}

	int mGalleryItemBackground;
	protected GalleryItem[] items;
	int width = 130;
	int height = 87;
	/**
	 * True in the Context-only, two-argument and four-argument constructors; only the
	 * three-argument constructor takes it from the caller.
	 */
	boolean addConstructor;

	public GalleryAdapterUserBrush(Context c, GalleryItem[] items) {
		super(c);
		this.items = items;
		addConstructor = true;
		mContext = c;
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
		width = DpHelper.convertToPx(c, width);
		height = DpHelper.convertToPx(c, height);
	}

	public GalleryAdapterUserBrush(Context c, GalleryItem[] items, boolean isBrushGallery) {
		super(c);
		this.items = items;
		addConstructor = isBrushGallery;
		mContext = c;
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
		width = DpHelper.convertToPx(c, width);
		height = DpHelper.convertToPx(c, height);
	}


	/**
	 * The width and height passed in replace the converted defaults as they stand.
	 */
	public GalleryAdapterUserBrush(Activity activity, GalleryItem[] items, int width, int height) {
		this(activity, items);
		addConstructor = true;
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
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}

		// Example with addConstructor true: position 0 shows fp, position 1 shows the constructor
		// image and position 2 shows the URI of items[2]. With addConstructor false, position 1
		// shows the URI of items[1].
		int i = 0;
		if (position == i) {
			imageView.setImageResource(R.drawable.fp);
		} else {
			i++;
			if (position == i && addConstructor) {
				imageView.setImageResource(getConstructorResourceImage());
			} else {
				// previewIdString is parsed as a URI on every bind.
				imageView.setImageURI(Uri.parse(galleryItem.previewIdString));
			}
		}
		return imageView;
	}

	/**
	 * create resource ID for add new object (custom designer brush or custom designer object)
	 * override this method for create diff constructors for brush/object
	 */
	protected int getConstructorResourceImage() {
		return R.drawable.m_designerbrush;
	}

	private Context mContext;

	public GalleryItem getById(Long id) {
		if (id == null || items == null)
			return null;

		for (GalleryItem g : items) {
			// Same lookup as the parent's, but over this class's own items array.
			if (g.id == id)
				return g;
		}

		return null;
	}

}
