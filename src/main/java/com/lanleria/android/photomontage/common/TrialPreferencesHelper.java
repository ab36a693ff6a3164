/*
 * Reads and writes app settings in the default SharedPreferences, and wraps a few named settings:
 * scale, favorite background, user background and the database-fill flag. Numbers are kept as
 * strings: each numeric setter writes value + "" and the matching getter parses it back, so a
 * value written by one setter of a type can be read by any getter of that type. Booleans and
 * strings are stored in their native types. Every setter calls commit(), so the write is finished
 * before the call returns, while doSomethingOnlyOnce relies on DialogHelper's shown flags instead.
 */
package com.lanleria.android.photomontage.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanleria.android.common.helper.DialogHelper;

public class TrialPreferencesHelper extends com.lanleria.android.imagecommon.settings.TrialPreferencesHelper {
    /**
     * The string values are the stored preference names; changing one makes previously saved
     * settings unreachable, and the getters then fall back to their defaults.
     */
    final static String keyScale = "seyScale";
    final static String keyfavoriteBackground = "keyfavoriteBackground";
    final static String keyfavoriteBackgroundIsUser = "keyfavoriteBackgroundIsUser";
    final static String keyFavoriteBackGroundUser = "keyFavoriteBackGroundUser";
    final static String keyFillDatabase = "keyFillDatabase";

    /**
     * Reads the string stored under the key and parses it; when the key is missing the default is
     * turned into a string first, so 5L becomes "5" and parses back to 5. A stored string that is
     * not a valid long makes parseLong throw NumberFormatException.
     */
    public static long getPrefs (Context context, String PreferenceKey, long preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Long.parseLong(prefs.getString(PreferenceKey, preferenceDefaultValue+""));
    }

    public static void setPrefs (Context context, String PreferenceKey, long preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferenceKey, preferenceDefaultValue + "");
        editor.commit();
    }

    /**
     * Chosen by overload resolution whenever the default is an int literal, as in getFillDatabase;
     * a value saved as "2.5" by the float setter would not parse here.
     */
    public static int getPrefs (Context context, String PreferenceKey, int preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(PreferenceKey, preferenceDefaultValue+""));
    }

    public static void setPrefs (Context context, String PreferenceKey, int preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferenceKey, preferenceDefaultValue + "");
        editor.commit();
    }

    /**
     * Returns true on the first call for a given key and false on every later one, because the
     * first call marks the key as shown before returning.
     */
    public static boolean doSomethingOnlyOnce(Context context, String keyName) {
        boolean result = true;
        boolean isShown = DialogHelper.isShown(context, keyName);
        if(!isShown) {
            DialogHelper.setShown(context, keyName, true);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Float.toString renders the default, so 1.0f is written and read as "1.0".
     */
    public static float getPrefs(Context context, String PreferenceKey, float preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Float.parseFloat(prefs.getString(PreferenceKey, preferenceDefaultValue+""));
    }

    public static void setPrefs (Context context, String PreferenceKey, float preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferenceKey, preferenceDefaultValue + "");
        editor.commit();
    }

    /**
     * Same storage and parsing as getPrefs with a long default, so values set through either long
     * setter are read by either long getter.
     */
    public static long getPrefsLong(Context context, String PreferenceKey, long preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Long.parseLong(prefs.getString(PreferenceKey, preferenceDefaultValue+""));
    }

    public static void setPrefsLong(Context context, String PreferenceKey, long preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferenceKey, preferenceDefaultValue + "");
        editor.commit();
    }

    /**
     * Defaults to 1.0f when no scale has been saved; setScale(1.5f) stores "1.5", which comes back
     * as 1.5f.
     */
    public static float getScale(Context context){
        return TrialPreferencesHelper.getPrefs(context, keyScale, 1.0f);
    }

    public static void setScale(Context context, float scale) {
        TrialPreferencesHelper.setPrefs(context, keyScale, scale);
    }

    public static long getFavoriteBackground(Context context) {
       return getPrefsLong(context, keyfavoriteBackground, 0);
    }

    public static void setFavoriteBackground(Context context, long favoriteBackground) {
        setPrefsLong(context, keyfavoriteBackground, favoriteBackground);
    }

    public static boolean getFavoriteBackgroundIsUser(Context context) {
        return getPrefsBoolean(context, keyfavoriteBackgroundIsUser, false);
    }

    public static void setFavoriteBackgroundIsUser(Context context, boolean favoriteBackgroundIsUser) {
        setPrefsBoolean(context, keyfavoriteBackgroundIsUser, favoriteBackgroundIsUser);
    }

    /**
     * Writes 0, the same value getFavoriteBackground returns when nothing has been saved.
     */
    public static void setFavoriteBackgroundDefault(Context context) {
        setPrefsLong(context, keyfavoriteBackground, 0);
    }

    public static void setFillDatabase(Context context, int fillDatabase) {
        setPrefs(context, keyFillDatabase, fillDatabase);
    }

    public static int getFillDatabase(Context context) {
        // 0 means the catalog still needs filling; FillDataBaseActivity sets it to 1 and
        // IMagicDatabaseHelper.onUpgrade resets it to 0.
        return getPrefs(context, keyFillDatabase, 0);
    }

    /**
     * Uses the native boolean type, so keys written here cannot be read with the string-based
     * numeric getters, and the reverse holds too.
     */
    public static boolean getPrefsBoolean(Context context, String PreferenceKey, boolean preferenceDefaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PreferenceKey, preferenceDefaultValue);
    }

    public static void setPrefsBoolean(Context context, String PreferenceKey, boolean preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PreferenceKey, preferenceDefaultValue);
        editor.commit();
    }

    public static String getPrefsString(Context context, String PreferenceKey, String preferenceDefaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(PreferenceKey, preferenceDefaultValue);
    }

    public static void setPrefsString(Context context, String PreferenceKey, String preferenceDefaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PreferenceKey, preferenceDefaultValue);
        editor.commit();
    }

    public static void setFavoriteUserBackground(Context context, String favoriteUserBackground) {
        setPrefsString(context, keyFavoriteBackGroundUser, favoriteUserBackground);
    }

    public static String getFavoriteUserBackground(Context context) {
        // Returns null when no user background has been stored.
        return getPrefsString(context, keyFavoriteBackGroundUser, null);
    }
}
