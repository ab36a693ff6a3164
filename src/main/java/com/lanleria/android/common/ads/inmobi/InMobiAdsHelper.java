package com.lanleria.android.common.ads.inmobi;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lanleria.android.common.R;

/**
 * Ads banner of the free version. The InMobi ad network is not rebuilt:
 * the plain banner layout is put into the given container
 */
public class InMobiAdsHelper {

	public static void showAds(Activity activity, RelativeLayout layout) {
		if (layout == null) {
			return;
		}
		LayoutInflater.from(activity).inflate(R.layout.banner_layout, layout, true);
	}

}
