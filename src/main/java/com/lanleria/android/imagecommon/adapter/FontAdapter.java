/*
 * Adapter that shows each FontItem as a one-line black TextView in that item's own typeface and
 * size. The constructor loads every typeface up front into a map keyed by resource path, so
 * getView and getTypeface only look them up.
 */
package com.lanleria.android.imagecommon.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontAdapter extends BaseAdapter {
	int mGalleryItemBackground;
	Map<String, Typeface> fonts = new HashMap<String, Typeface>();
	FontItem[] items;

	public FontAdapter(Context c, FontItem[] items) {
		this.items = items;
		mContext = c;
		// These two preset keys map to built-in faces, so an item whose resourcePath equals one of
		// them is never loaded from assets.
		fonts.put("Typeface.NORMAL", Typeface.defaultFromStyle(Typeface.NORMAL));
		fonts.put("Typeface.BOLD", Typeface.defaultFromStyle(Typeface.BOLD));
		for (FontItem item : items) {
			// Each distinct path is loaded once, and duplicates reuse the first Typeface.
			if (!fonts.containsKey(item.resourcePath)) {
				Typeface font = Typeface.createFromAsset(mContext.getAssets(), item.resourcePath);
				fonts.put(item.resourcePath, font);
			}
		}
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
		FontItem item = items[position];
		TextView tv_temp_font = (TextView) convertView;
		// Styling is applied only to new views because recycled ones already carry it; every call
		// still resets the text, size and typeface.
		if (convertView == null) {
			tv_temp_font = new TextView(mContext);
			tv_temp_font.setSingleLine();
			tv_temp_font.setTextColor(Color.BLACK);
			tv_temp_font.setPadding(10, 10, 10, 10);
		}
		tv_temp_font.setText(item.caption);
		tv_temp_font.setTextSize(item.fontSize);
		tv_temp_font.setTypeface(fonts.get(item.resourcePath));

		return tv_temp_font;
	}

	public Typeface getTypeface(int position) {
		return fonts.get(items[position].resourcePath);
	}

	private Context mContext;


	public static class FontItem {
		long id;
		String resourcePath;
		String caption;
		int fontSize;

		/**
		 * The id field is not set here and keeps its default of 0, which is what getItemId
		 * returns.
		 */
		public FontItem(String caption, String resourcePath, int fontSize) {
			this.caption = caption;
			this.resourcePath = resourcePath;
			this.fontSize = fontSize;
		}
	}
}
