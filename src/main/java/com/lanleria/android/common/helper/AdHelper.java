/*
 * Looks up the ad view by its id in the given activity's layout.
 */
package com.lanleria.android.common.helper;

import android.app.Activity;

import com.lanleria.android.common.R;

public class AdHelper {
	public static void loadAdOnCreate(Activity activity) {
		activity.findViewById(R.id.ad);
	}
}
