/*
 * Keys for the values map that an ApplicationSettings subclass returns from getSettings.
 */
package com.lanleria.android.common.settings;

public enum ApplicationParams
{
    GETJAR_mToken,
    GETJAR_price,
    GETJAR_productNameResourceId,
    GETJAR_productDescriptionResourceId,
    VERSION_ANALIZER_CLASS,
    EXTRA_PARAMS,
    FLURRY_API_KEY,
    DATABASE_HELPER_CLASS,
    APK_EXT_VERSION,
    INMOBI_APP_ID;
}
