package com.lanleria.android.common.ui.welcomescreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * 
 * Helper class for dealing with "Show welcome screen" flag
 *
 */
public class ShowWelcomeScreenHelper {

	/**
	 * Returns TRUE if need to show welcome screen. Either welcome screen wasn't shown or new version of application was started.
	 * 
	 * @param clazz - class of activity to start
	 * @param context - application context
	 * @return true - need to show application welcome screen.
	 */
	public static boolean needShowWelcomeScreen(String clazz, Context context)
	{
		// Returns true unless both the per-activity, per-version flag and the application flag are
		// stored as true. A missing flag reads as false, so a first run or a new version name
		// shows the screen.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean showWS = prefs.getBoolean(getShowWelcomeScreenKey(clazz, context), false);
		Boolean showApplicationWS = prefs.getBoolean(getApplicationWelcomeScreenKey(context), false);
		
		return !showWS || !showApplicationWS;
	}
	
	/**
	 * Returns true if need to show application welcome screen.
	 * 
	 * @param context - application context
	 * @return true - need to show application welcome screen.
	 */
	public static boolean needShowApplicationWelcomeScreen(Context context)
	{
		// Reads only the application-wide flag. It ignores the activity and the version, so it
		// does not change after an upgrade.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean showApplicationWS = prefs.getBoolean(getApplicationWelcomeScreenKey(context), false);
		
		return !showApplicationWS;
	}
	
	/**
	 * The key is fixed and does not depend on the context. Both setters write this same entry.
	 */
	private static String getApplicationWelcomeScreenKey(Context context)
	{
		return "applicationWelcomeScreen";
	}
	
	/**
	 * Calculates key for show welcome screen flag.
	 * 
	 * @param clazz - activity class to start if need.
	 * @param context - application context.
	 * @return key to set show welcome screen flag.
	 */
	private static String getShowWelcomeScreenKey(String clazz, Context context)
	{
		// Used only when the package lookup throws, so every activity's key then ends in "1".
		String version = "1";
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
		// For example, class "com.x.Main" with version name "2.1" gives the key "com.x.Main2.1". A
		// new version name gives a new key that is not stored yet.
		return clazz + version;
	}
	
	/**
	 * Used to set "Show welcome screen" flag for specific class and version
	 * if flag is set the it will be used to decide if show welcome screen when activity started. Allows
	 * to keep info for different versions of the application and different activities that need to display
	 * welcome screen.
	 * 
	 * @param clazz - class of activity to set flag for it.
	 * @param context - application context
	 * @param newValue - new value of the flag.
	 */
	public static void setShowWelcomeScreen(String clazz, Context context, Boolean newValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Both flags are written in one commit, so a call with true also marks the application
		// screen as shown.
		editor.putBoolean(getShowWelcomeScreenKey(clazz, context), newValue);		
		editor.putBoolean(getApplicationWelcomeScreenKey(context), newValue);		
		editor.commit();
	}
	
	/**
	 * Sets show application welcome screen flag
	 * @param context
	 * @param newValue
	 */
	public static void setShowApplicationWelcomeScreen(Context context, Boolean newValue)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(getApplicationWelcomeScreenKey(context), newValue);		
		editor.commit();
	}

}
