/*
 * Builds the version analyzer named in application settings by reflection: the class name stored
 * under VERSION_ANALIZER_CLASS is loaded and its constructor taking a Context is called with the
 * given context.
 */
package com.lanleria.android.common.version;

import android.content.Context;
import android.util.Log;

import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.common.settings.ApplicationSettings;

import java.lang.reflect.Constructor;

/**
 * Factory for AbstractVersionAnalyzer
 */
public class VersionAnalyzerFactory {

    private static final String TAG = VersionAnalyzerFactory.class.getSimpleName();

    /**
     * Returns null when no class name is configured, when loading or constructing the class
     * throws, or when the built object is not an AbstractVersionAnalyzer, so callers must handle
     * null.
     */
    public static AbstractVersionAnalyzer createVersionAnalizer(Context context) {
        ApplicationSettings settings = ApplicationSettings.getInstance(context);
        AbstractVersionAnalyzer result = null;
        
        String className = settings.getString(ApplicationParams.VERSION_ANALIZER_CLASS);
        if (className != null)
        {
            try {
                Class<?> klass = Class.forName(className);
                Constructor<?> constructor = klass.getDeclaredConstructor(Context.class);
                Object v = constructor.newInstance(context);
                if (v instanceof AbstractVersionAnalyzer)
                {
                    result = (AbstractVersionAnalyzer) v;
                }
            }
            catch (Exception e) {
                // Failures are only logged, leaving result null.
                Log.e(TAG, "createVersionAnalizer:" + e.getMessage());
            }
        }
        return result;
    }
}
