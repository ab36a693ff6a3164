/*
 * Shows one row per shown list entry, each with a label and a 50 by 50 preview that is loaded once
 * and cached in bitmapList by position. The row at the list's last index shows the plus icon
 * instead. With showPlus false the count is one less than the list size, so that last row is never
 * requested.
 */
package com.lanleria.android.imagecommon.canvas.staff;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;

import java.util.List;

/**
 * States of the art brush being built: one row per chosen object,
 * the list's last item (a placeholder) is the "add" row, shown only while more states fit
 */
public class ImageListAdapterConstructBrush extends BaseAdapter {

	private int length;
	private Activity activity;
	private List<SimpleObject> objectList;
	private Bitmap[] bitmapList;
	private LayoutInflater inflater;

	public ImageListAdapterConstructBrush(Activity parentActivity, List<SimpleObject> simpleObjectList, boolean showPlus) {
		activity = parentActivity;
		objectList = simpleObjectList;
		length = showPlus ? simpleObjectList.size() : simpleObjectList.size() - 1;
		// bitmapList has one slot per shown row. The plus row's slot stays null, because that
		// branch never loads a preview.
		bitmapList = new Bitmap[length];
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return length;
	}

	public Object getItem(int position) {
		return objectList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.item_for_construct_brush, null);

		TextView text = (TextView) vi.findViewById(R.id.text);
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		if (position == objectList.size() - 1) {
			// placeholder: add one more state
			text.setText("Add");
			image.setImageResource(R.drawable.icon_plus);
		} else {
			// Labels count from 1, so position 0 reads State 1.
			text.setText("State " + (position + 1));
			// A preview is loaded only on the first request for a position and is kept for later
			// scrolls.
			if (bitmapList[position] == null)
				bitmapList[position] = BitmapParamHelper.loadScaledBitmap(activity, objectList.get(position).previewUri, 50, 50, false);
			image.setImageBitmap(bitmapList[position]);
		}
		return vi;
	}
}
