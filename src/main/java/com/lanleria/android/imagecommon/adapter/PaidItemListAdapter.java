/*
 * Generic list adapter with one row per item of a fixed list. Subclasses supply the title,
 * drawable id and pro-only flag, and getView fills an item_with_paid_icon row, decoding each icon
 * once into a per-position cache. Static recycle frees a cache array and leaves null slots, which
 * getView fills again on demand.
 */
package com.lanleria.android.imagecommon.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.R;

import java.util.List;

/**
 * Rows of a brush list: icon, title and the paid badge of the full version items
 */
public abstract class PaidItemListAdapter<T> extends BaseAdapter {

	private Activity activity;
	private List<T> itemList;
	private boolean isProVersion;
	/**
	 * One slot per list position, sized at construction; a null slot means not yet decoded or
	 * already recycled.
	 */
	protected Bitmap[] bitmaps;
	private LayoutInflater inflater;

	public PaidItemListAdapter(Activity parentActivity, List<T> items) {
		activity = parentActivity;
		itemList = items;
		bitmaps = new Bitmap[items.size()];
		// Read once, so a change of version is seen only by a newly built adapter.
		isProVersion = VersionAnalyzerFactory.createVersionAnalizer(activity).isProVersion();

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected abstract String getTitle(T item);

	protected abstract int getDrawableId(T item);

	protected abstract boolean isAvailableInProVersionOnly(T item);

	protected static void recycle(Bitmap[] bitmapList) {
		if (bitmapList == null)
			return;
		for (int i = 0; i < bitmapList.length; i++) {
			if (bitmapList[i] != null)
				bitmapList[i].recycle();
			bitmapList[i] = null;
		}
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.item_with_paid_icon, null);

		T item = itemList.get(position);
		TextView text = (TextView) vi.findViewById(R.id.text);
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		ImageView imageIsPaid = (ImageView) vi.findViewById(R.id.imageIsPaid);
		text.setText(getTitle(item));
		if (bitmaps[position] == null)
			bitmaps[position] = BitmapFactory.decodeResource(activity.getResources(), getDrawableId(item));
		image.setImageBitmap(bitmaps[position]);
		// The badge shows only in the free version and only on pro-only items.
		if (!isProVersion && isAvailableInProVersionOnly(item)) {
			imageIsPaid.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's place in the row.
			imageIsPaid.setVisibility(View.INVISIBLE);
		}
		return vi;
	}
}
