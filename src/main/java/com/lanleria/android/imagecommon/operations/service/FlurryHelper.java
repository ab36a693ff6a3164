package com.lanleria.android.imagecommon.operations.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Analytics of the application screens. The Flurry service behind it is not rebuilt:
 * every event is only written to the log
 */
public class FlurryHelper {

	private static final String TAG = "FlurryHelper";

	public static void onStartActivity(Activity activity) {
		Log.i(TAG, "start session: " + activity.getLocalClassName());
	}

	public static void onStartActivity(Activity activity, boolean isPro) {
		Log.i(TAG, "start session: " + activity.getLocalClassName() + versionName(isPro));
	}

	public static void onStopActivity(Activity activity) {
		Log.i(TAG, "end session: " + activity.getLocalClassName());
	}

	public static void onStopActivity(Activity activity, boolean isPro) {
		Log.i(TAG, "end session: " + activity.getLocalClassName() + versionName(isPro));
	}

	// sent once after install
	public static void sendDownloadConst(Context context, boolean isPro) {
		Log.i(TAG, "download: " + context.getPackageName() + versionName(isPro));
	}

	private static String versionName(boolean isPro) {
		return isPro ? " (pro)" : " (free)";
	}

}
