/*
 * Shows a splash screen for a fixed time, then starts a welcome screen or the main activity and
 * finishes itself. onCreate makes a Handler that calls startMainMenu for any message it gets. It
 * posts a delayed message unless the delay is -1, and a tap on the layout calls skip to post one
 * at once. Subclasses can stop setup by returning true from beforeSetContent, and can override the
 * layout, delay, animation and target classes. Intent extras can override the target classes as
 * well.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanleria.android.common.R;
import com.lanleria.android.common.ui.welcomescreen.ShowWelcomeScreenHelper;

import java.io.Serializable;

public abstract class BaseSplashActivity extends Activity
{
    public static final int SPLASH_TYPE_IMAGE = 0;

    public static final int SPLASH_TYPE_VIDEO = 1;

    /**
     * Extra names whose Serializable Class values take the place of getMainActivityClass and
     * getWelcomeScreenActivityClass.
     */
    public static final String MAIN_ACTIVITY_CLASS_PARAM = "mainActivityClas";

    public static final String WELCOME_ACTIVITY_CLASS_PARAM = "welcomeActivityClass";

    /**
     * Preference key under which setSplashType stores the type.
     */
    private static final String SPLASH_TYPE_KEY = "splashTypeKey";

    /** The handler's message (its what) that ends the splash and starts the next screen */
    protected static final int START_MAIN_MENU_MESSAGE = 0;

    /**
     * handleMessage ignores msg.what, so any message sent here ends the splash.
     */
    protected Handler handler;

    /**
     * Set from getExtraUri, null by default, and used as the data of the next screen's intent.
     */
    protected Uri uri = null;

    /**
     * The launching intent's extras; only the main activity receives them, not the welcome screen.
     */
    protected Bundle bundle = null;

    protected int getContentViewId()
    {
        return R.layout.splash;
    }

    protected long getSplashScreenDelay()
    {
        // 2000 ms; a subclass returning -1 turns the timer off, so only skip or another message
        // moves on.
        return 2 * 1000;
    }

    protected Uri getExtraUri()
    {
        return null;
    }

    /**
     * Вначале, запускается перед setContentView()
     * 
     * @return true если надо превервать дальнейшую инициализацию
     */
    protected abstract boolean beforeSetContent();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        uri = getExtraUri();
        bundle = getIntent().getExtras();

        /**
         * Создаем обработчика сообщения на таймаут Если в SplashActivity прошел СПЛАШ таймаут или кто то сказал skip() такой хендлер запускает MainActivity
         */
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                startMainMenu();
            }
        };

        // When beforeSetContent returns true, nothing below runs: no layout, timer or tap
        // listener, and the subclass must start the next screen itself.
        if (!beforeSetContent())
        {

            // Must come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(getContentViewId());
            startAnimation();

            /**
             * Запускаем таймер
             */
            if (getSplashScreenDelay() != -1)
            {
                // Tagged START_MAIN_MENU_MESSAGE so skip and onDestroy can remove it before it
                // fires.
                Message msg = handler.obtainMessage(START_MAIN_MENU_MESSAGE);
                handler.sendMessageDelayed(msg, getSplashScreenDelay());
            }

            /**
             * Если пользователь тыкнулся то обрываем образ
             */
            View mainLayout = findViewById(R.id.splashLayout);
            // The layout must contain a view with id splashLayout, because the result is used
            // without a null check.
            mainLayout.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    skip();
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        /**
         * A splash left before its time (back) starts nothing any more
         */
        handler.removeMessages(START_MAIN_MENU_MESSAGE);
    }

    protected void startAnimation()
    {
        // Load animation
        ImageView splashImage = (ImageView) findViewById(R.id.splashImage);
        // Layouts without a splashImage view simply get no fade.
        if (splashImage != null)
        {
            Animation fadeObject = AnimationUtils.loadAnimation(this, R.anim.fade_object);
            fadeObject.reset();

            // Activate animation -------
            splashImage.clearAnimation();
            splashImage.startAnimation(fadeObject);
        }
    }

    protected void startMainMenu()
    {
        Intent newIntent = new Intent();

        Class<? extends Activity> welcomeScreenActivityClass = getWelcomeScreenActivityClass();

        /**
         * Может быть задана в параметрах
         */
        Serializable param = getIntent().getSerializableExtra(WELCOME_ACTIVITY_CLASS_PARAM);
        // The cast is unchecked, so this extra must hold the Class of an Activity.
        if (param != null)
        {
            welcomeScreenActivityClass = (Class<? extends Activity>) param;
        }

        // The welcome screen is chosen only when the stored flag asks for it and some welcome
        // class is known; otherwise the main activity opens.
        if (BaseSplashActivity.needShowWelcomeScreen(this) && welcomeScreenActivityClass != null)
        {
            newIntent.setClass(this, welcomeScreenActivityClass);
            newIntent.setData(uri); // a shared image goes on through the welcome screen
        }
        else
        {
            /**
             * Стандартный способ
             */
            Class<? extends Activity> mainActivityClass = getMainActivityClass();
            /**
             * Может быть задана в параметрах
             */

            Serializable mainClassParam = getIntent().getSerializableExtra(MAIN_ACTIVITY_CLASS_PARAM);
            // The extra takes priority over the subclass's main class.
            if (mainClassParam != null)
            {
                mainActivityClass = (Class<? extends Activity>) mainClassParam;
            }
            newIntent.setClass(this, mainActivityClass);
            newIntent.setData(uri);
            if (bundle != null)
            {
                // Only the main activity gets the original extras, next to the data URI.
                newIntent.putExtras(bundle);
            }
        }
        startActivity(newIntent);
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    public static boolean needShowWelcomeScreen(Context context)
    {
        // "showWelcomeScreen_" is the key prefix that setShowWelcomeScreen also uses; the two
        // strings must match.
        return ShowWelcomeScreenHelper.needShowWelcomeScreen("showWelcomeScreen_", context);
    }

    public static void setShowWelcomeScreen(Context context, Boolean showWelcomeScreen)
    {
        ShowWelcomeScreenHelper.setShowWelcomeScreen("showWelcomeScreen_", context, showWelcomeScreen);
    }

    /**
     * Возвращает класс welcome экрана, если назначен
     * 
     * @return класс экрана
     */
    public Class<? extends Activity> getWelcomeScreenActivityClass()
    {
        return null;
    }

    /**
     * Возвращает класс основной Activity приложения
     * 
     * @return класс экрана
     */
    public Class<? extends Activity> getMainActivityClass()
    {
        return null;
    }

    public void setSplashType(int splashType)
    {
        Log.i("!!!", "set splash type = " + splashType);
        // Stored in the default shared preferences; commit writes synchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SPLASH_TYPE_KEY, splashType);
        editor.commit();

    }

    public int getSplashType()
    {
        // Returns SPLASH_TYPE_IMAGE without reading the stored value; subclasses may override it.
        return SPLASH_TYPE_IMAGE;
    }

    /**
     * Пользователь может дожать в попап кнопку, чтоб не ждать дальше
     */
    public void skip()
    {
        // Flips the type: with the inherited getSplashType returning IMAGE (0), skip stores VIDEO
        // (1).
        setSplashType(getSplashType() == SPLASH_TYPE_IMAGE ? SPLASH_TYPE_VIDEO : SPLASH_TYPE_IMAGE);
        // The pending timer message is removed first, so startMainMenu runs once and not again
        // when the delay ends.
        handler.removeMessages(START_MAIN_MENU_MESSAGE);
        Message msg = handler.obtainMessage(START_MAIN_MENU_MESSAGE);
        handler.sendMessage(msg);
    }

}
