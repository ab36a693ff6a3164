/*
 * Keeps one persistent on/off flag in the app's default shared preferences recording whether the
 * extra content was unlocked; nothing here clears it.
 */
package com.lanleria.android.common.facebookcontent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FacebookContentHelper {
	private static final String FACEBOOK_CONTENT_KEY = "fb_content";

	public static void activateFacebookContent(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(FACEBOOK_CONTENT_KEY, true);
		// commit writes synchronously, so the flag is stored before the caller shows its
		// confirmation.
		editor.commit();
	}

	public static boolean isActiveFacebookContent(Context context) {
		// Reads false until activateFacebookContent has run.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(FACEBOOK_CONTENT_KEY, false);
	}
}
