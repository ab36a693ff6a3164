/*
 * Creates the app's settings object by reflection. It reads a class name from the application's
 * manifest meta-data under "applicationSettingsClass", builds it with its no-argument constructor
 * and gives it the context. Any failure along the way is logged and gives null.
 */
package com.lanleria.android.common.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApplicationSettingsFactory
{
    private static final String APPLICATION_SETTINGS_CLASS_PARAM = "applicationSettingsClass";

    private final static String TAG = ApplicationSettingsFactory.class.getSimpleName();

    /**
     * Cоздает класс настроек приложения, лучше всего использовать Singleton, который вызывает этот метод при инициализации
     */
    public static ApplicationSettings createApplicationSettings(Context context)
    {
        ApplicationSettings appSettings = null;
        /**
         * Пытаемся прочитать название класса из настроек
         */
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data, and the
            // NullPointerException that follows ends in the catch below.
            String name = info.metaData.getString(APPLICATION_SETTINGS_CLASS_PARAM);
            if (name != null)
            {

                Class<?> clazz = Class.forName(name);
                Object obj = clazz.newInstance();
                // A class that is not an ApplicationSettings is still instantiated but then
                // dropped, so null comes back with no log line.
                if (obj instanceof ApplicationSettings)
                {
                    appSettings = (ApplicationSettings) obj;
                    appSettings.setContext(context);
                }
            }
        }
        catch (Exception e)
        {
            // This broad catch takes name-not-found, class-not-found, instantiation and access
            // errors alike.
            Log.e(TAG, "createApplicationSettings:" + e.getMessage());
        }
        return appSettings;
    }

}
