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
import com.lanleria.android.imagecommon.brush.stuff.ShaderObject;

import java.util.List;

/**
 * Rows of the texture list: icon, title and the paid badge of the full version textures
 */
public class ImageListAdapterShader extends BaseAdapter {

	private static int lenght = 0;
	private Activity activity;
	private List<ShaderObject> shaderList;
	private boolean isProVersion;
	public static Bitmap[] bitmapList;
	private static LayoutInflater inflater = null;

	public ImageListAdapterShader(Activity parentActivity, List<ShaderObject> shaderObjectList) {
		activity = parentActivity;
		shaderList = shaderObjectList;
		lenght = shaderObjectList.size();
		bitmapList = new Bitmap[lenght];
		isProVersion = VersionAnalyzerFactory.createVersionAnalizer(activity).isProVersion();

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static void recycle() {
		for (int i = 0; i < lenght; i++) {
			if (bitmapList[i] != null)
				bitmapList[i].recycle();
			bitmapList[i] = null;
		}
	}

	public int getCount() {
		return lenght;
	}

	public Object getItem(int position) {
		return shaderList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.item_with_paid_icon, null);

		ShaderObject shader = shaderList.get(position);
		TextView text = (TextView) vi.findViewById(R.id.text);
		ImageView image = (ImageView) vi.findViewById(R.id.image);
		ImageView imageIsPaid = (ImageView) vi.findViewById(R.id.imageIsPaid);
		text.setText(shader.getTitle());
		if (bitmapList[position] == null)
			bitmapList[position] = BitmapFactory.decodeResource(activity.getResources(), shader.getDrawableId());
		image.setImageBitmap(bitmapList[position]);
		if (!isProVersion && shader.isAvailableInProVersionOnly()) {
			imageIsPaid.setVisibility(View.VISIBLE);
		} else {
			imageIsPaid.setVisibility(View.INVISIBLE);
		}
		return vi;
	}
}
