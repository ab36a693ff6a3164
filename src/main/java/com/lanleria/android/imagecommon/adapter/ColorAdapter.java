/*
 * Feeds a grid with one square ImageView per entry of the public colors array, which holds 16
 * colours, and uses the array index as the item id. The square's side is 40 dp, turned into pixels
 * once in the constructor.
 */
package com.lanleria.android.imagecommon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DpHelper;

/**
 * Squares of the template colours for the colour grid
 */
public class ColorAdapter extends BaseAdapter {

	public Integer[] colors = { Color.WHITE, Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK,
			Color.RED, 0xFFFF8000, Color.YELLOW, Color.GREEN, 0xFF008000, Color.CYAN, Color.BLUE,
			0xFF000080, 0xFF8000FF, Color.MAGENTA, 0xFF804000 };

	private Context mContext;
	private int size = 40;

	public ColorAdapter(Context c) {
		mContext = c;
		// size starts at 40 and is overwritten with its pixel value. For example, 40 dp at density
		// 2.0 gives (int)(80 + 0.5) = 80 px.
		size = DpHelper.convertToPx(c, size);
	}

	public int getCount() {
		return colors.length;
	}

	public Object getItem(int position) {
		return colors[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is and only a new view gets the layout params. Every view
		// gets its colour set again.
		ImageView imageView = (ImageView) convertView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		imageView.setBackgroundColor(colors[position]);
		return imageView;
	}
}
