/*
 * Feeds a Gallery with one fixed-size ImageView per effect, each showing that effect's preview
 * drawable. The item size is given in dp and turned into pixels once in the constructor, and the
 * item background comes from the HelloGallery style attribute.
 */
package com.lanleria.android.imagecommon.colormatrix.effects;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanleria.android.common.helper.DpHelper;
import com.lanleria.android.imagecommon.R;

import java.util.List;

/**
 * Gallery of the effects: item i shows the preview of effect i
 */
public class EffectGalleryImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<IEffect> effects;
	int mGalleryItemBackground;
	/**
	 * Given in dp here and overwritten with pixels by the constructor; e.g. at density 1.5, 130 dp
	 * gives (int)(195 + 0.5) = 195 px and 87 dp gives (int)(130.5 + 0.5) = 131 px.
	 */
	int width = 130;
	int height = 87;

	public EffectGalleryImageAdapter(Context c, List<IEffect> effects) {
		mContext = c;
		this.effects = effects;
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
		width = DpHelper.convertToPx(c, width);
		height = DpHelper.convertToPx(c, height);
	}

	public int getCount() {
		return effects.size();
	}

	public Object getItem(int position) {
		return effects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
		}
		// Set on every call because a reused view still shows the preview of its previous
		// position.
		imageView.setImageResource(effects.get(position).getPreviewId());
		return imageView;
	}
}
