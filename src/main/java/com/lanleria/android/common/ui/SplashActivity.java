/*
 * Chooses between the image splash and the video splash. When video is allowed and getSplashType
 * reports video, it hands off to VideoSplashActivity before any layout is set, passing the target
 * classes as extras. Otherwise the base image splash runs.
 */
package com.lanleria.android.common.ui;

import android.content.Intent;
import android.util.Log;

public class SplashActivity extends BaseSplashActivity
{
    @Override
    protected boolean beforeSetContent()
    {
        /**
         * Если видео разрешено и задано - стартуем видео сплэш
         */
        if (allowVideoSplash())
        {
            int splashType = getSplashType();
            Log.i("!!!", "splash type = " + splashType);
            // With the inherited getSplashType, which returns SPLASH_TYPE_IMAGE, this branch is
            // taken only if a subclass overrides it.
            if (splashType == SPLASH_TYPE_VIDEO)
            {
                startVideoSplash();
                return true;
            }
        }
        return false;

    }

    private void startVideoSplash()
    {
        handler.removeMessages(START_MAIN_MENU_MESSAGE);
        Intent newIntent = new Intent();

        newIntent.setClass(this, VideoSplashActivity.class);
        // The classes go as Serializable extras, which BaseSplashActivity.startMainMenu reads back
        // inside the video activity.
        newIntent.putExtra(MAIN_ACTIVITY_CLASS_PARAM, getMainActivityClass());
        newIntent.putExtra(WELCOME_ACTIVITY_CLASS_PARAM, getWelcomeScreenActivityClass());

        startActivity(newIntent);
        finish();
    }

    /**
     * Разрешен ли видеоспалш
     */
    protected boolean allowVideoSplash()
    {
        return true;
    }

}
