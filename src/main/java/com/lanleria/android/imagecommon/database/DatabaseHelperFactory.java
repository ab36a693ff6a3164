/*
 * Builds a database helper by reflection from a class name stored in the application settings, and
 * returns null when no name is set, when the class cannot be built from a Context, or when the
 * result is not an AbstractDatabaseHelper.
 */
package com.lanleria.android.imagecommon.database;

import android.content.Context;
import android.util.Log;

import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.common.settings.ApplicationSettings;

import java.lang.reflect.Constructor;

public class DatabaseHelperFactory {

    private static final String TAG = DatabaseHelperFactory.class.getSimpleName();

    public static AbstractDatabaseHelper createDatabaseHelper(Context context) {
        ApplicationSettings settings = ApplicationSettings.getInstance(context);
        String databaseHelperClass = settings.getString(ApplicationParams.DATABASE_HELPER_CLASS);
        AbstractDatabaseHelper databaseHelper = null;
        if (databaseHelperClass != null) {
            try {
                // The class needs a constructor that takes exactly one Context; any lookup or
                // construction failure is logged and leaves the result null.
                Constructor<?> constructor = Class.forName(databaseHelperClass).getDeclaredConstructor(Context.class);
                Object object = constructor.newInstance(context);
                if (object instanceof AbstractDatabaseHelper)
                    databaseHelper = (AbstractDatabaseHelper) object;
            } catch (Exception e) {
                Log.e(TAG, "createVersionAnalizer:" + e.getMessage());
            }
        }
        return databaseHelper;
    }

}
