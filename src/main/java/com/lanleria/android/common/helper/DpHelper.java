package com.lanleria.android.common.helper;

import android.content.Context;

/**
 * Converts sizes given in dp to pixels of the current screen
 */
public class DpHelper {

	public static int convertToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

}
