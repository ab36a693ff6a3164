/*
 * Stores the image screen scale settings in the default shared preferences, always as strings: the
 * public int pair reads and writes through Integer.parseInt, while the public float getters and
 * setters go through private float overloads that use Float.parseFloat.
 */
package com.lanleria.android.imagecommon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the image screens kept in the default preferences (values stored as strings)
 */
public class TrialPreferencesHelper {
	final static String keyScale = "seyScale";
	final static String keyScalePosition = "keyScalePosition";
	final static String keyCurrentScale = "keyCurrentScale";

	/**
	 * The default is turned into a string before the lookup, so an absent key parses back to that
	 * default; a stored value that is not an integer string makes parseInt throw
	 * NumberFormatException.
	 */
	public static int getPrefs (Context context, String PreferenceKey, int preferenceDefaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Integer.parseInt(prefs.getString(PreferenceKey, preferenceDefaultValue+""));
	}

	public static void setPrefs (Context context, String PreferenceKey, int preferenceDefaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PreferenceKey, preferenceDefaultValue + "");
		// commit writes synchronously, and its success result is ignored.
		editor.commit();
	}

	/**
	 * Chosen over the int overload whenever the default is a float, as with getScale's 1.0f; an
	 * absent key yields "1.0", which parses back to 1.0.
	 */
	private static float getPrefs(Context context, String PreferenceKey, float preferenceDefaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Float.parseFloat(prefs.getString(PreferenceKey, preferenceDefaultValue+""));
	}

	private static void setPrefs (Context context, String PreferenceKey, float preferenceDefaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PreferenceKey, preferenceDefaultValue + "");
		editor.commit();
	}

	public static float getScale(Context context){
		return getPrefs(context, keyScale, 1.0f);
	}

	public static void setScale(Context context, float scale) {
		// For example, setScale(context, 1.5f) stores "1.5", which getScale later parses back to
		// 1.5.
		setPrefs(context, keyScale, scale);
	}

	// 1 is the low quality position
	public static int getScalePosition(Context context){
		return getPrefs(context, keyScalePosition, 1);
	}

	public static void setScalePosition(Context context, int scalePosition) {
		setPrefs(context, keyScalePosition, scalePosition);
	}

	public static float getCurrentScale(Context context){
		return getPrefs(context, keyCurrentScale, 1.0f);
	}

	public static void setCurrentScale(Context context, float currentScale) {
		setPrefs(context, keyCurrentScale, currentScale);
	}

}
