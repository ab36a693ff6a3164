/*
 * Keeps one settings object per process, made by ApplicationSettingsFactory on the first
 * successful getInstance call and returned after that. Subclasses supply the map of values, and
 * the typed getters read from that map.
 */
package com.lanleria.android.common.settings;

import android.content.Context;

import java.util.Map;

public abstract class ApplicationSettings
{
    protected Context context;

    private static ApplicationSettings instance = null;

    public static ApplicationSettings getInstance(Context context)
    {
        // If the factory returns null, instance stays null, so each later call tries again and may
        // also return null.
        if (instance == null)
        {
            instance = ApplicationSettingsFactory.createApplicationSettings(context);
        }
        return instance;
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * При желании реализаций может вызвать setContext самостоятельно
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    public abstract Map<ApplicationParams, Object> getSettings();

    public String getString(ApplicationParams key)
    {
        Object obj = getSettings().get(key);
        // Any stored value is turned into text with toString, so an Integer 5 gives "5".
        return obj != null ? obj.toString() : null;
    }

    public int getInt(ApplicationParams key)
    {
        Object obj = getSettings().get(key);
        // -1 comes back when the key is missing or the value is not an Integer; a String "5" gives
        // -1, and a stored -1 looks the same.
        int ret = -1;
        if (obj instanceof Integer)
        {
            ret = (Integer) obj;
        }
        return ret;
    }
}
