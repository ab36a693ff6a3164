/*
 * Shows a "what's new" HTML page in a WebView, and on first start it can show a welcome page
 * before it. Subclasses give the string resource ids and the main activity class. onCreate chooses
 * which page to load. Pressing OK on the welcome page swaps in the what's-new page. Later presses
 * either close the screen or open the main activity. When the FINISH_ACTIVITY extra is true, the
 * title bar and normal window stay, and OK only closes.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.lanleria.android.common.R;
import com.lanleria.android.common.ui.welcomescreen.ShowWelcomeScreenHelper;

public abstract class AbstractWhatsNewActivity extends Activity
{
    private final static String TAG = AbstractWhatsNewActivity.class.getSimpleName();

    /**
     * Sentinel meaning "no welcome page"; Android resource ids are positive, so -1 never matches a
     * real one.
     */
    public static final int UNDEFINED_TEXT = -1;

    public static String FINISH_ACTIVITY_PARAM_NAME = "FINISH_ACTIVITY";

    /**
     * Base URL for the loaded HTML; relative links in the page resolve against it.
     */
    public static String FAKE_URL = "http://lanleria.mobi";

    protected WebView webView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final boolean finishActivity = getIntent().getBooleanExtra(FINISH_ACTIVITY_PARAM_NAME, false);
        if (!finishActivity)
        {
            // requestWindowFeature must run before setContentView in setupContentView, or Android
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setupContentView();
        webView = (WebView) findViewById(R.id.webView);
        /**
         * Если надо показать сообщение при первом старте приложения и это первый старт то загружаем его
         */
        boolean needShowApplicationWelcomeScreen = ShowWelcomeScreenHelper.needShowApplicationWelcomeScreen(this)
                && getApplicationWelcomeScreenHTMLText() != UNDEFINED_TEXT;

        // Both pages are string resources holding HTML, looked up by the ids the subclass returns.
        if (needShowApplicationWelcomeScreen)
        {
            loadHtml(getResources().getString(getApplicationWelcomeScreenHTMLText()));
        }
        else
        // в случае если надо просто показать Whats new
        {
            loadHtml(getResources().getString(getHTMLText()));
        }
        Button okButton = (Button) findViewById(R.id.ok);
        if (okButton != null)
        {
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checked again on each press, since the branch below writes the stored flag,
                    // so a later press can take the other branch.
                    boolean needShowApplicationWelcomeScreen = ShowWelcomeScreenHelper.needShowApplicationWelcomeScreen(AbstractWhatsNewActivity.this)
                            && getApplicationWelcomeScreenHTMLText() != UNDEFINED_TEXT;
                    if (needShowApplicationWelcomeScreen)
                    {
                        loadHtml(getResources().getString(getHTMLText()));
                        ShowWelcomeScreenHelper.setShowApplicationWelcomeScreen(AbstractWhatsNewActivity.this, true);
                    }
                    else
                    {
                        // With no main class there is nowhere to go, so the screen just closes.
                        if (finishActivity || getMainClass() == null)
                        {
                            finish();
                        }
                        else
                        {
                            startMainMenu(AbstractWhatsNewActivity.this);
                        }
                    }
                }
            });
        }
    }

    protected void loadHtml(String data)
    {
        String mimeType = "text/html";
        String encoding = "utf-8";
        // The last argument is the history URL, left empty.
        webView.loadDataWithBaseURL(FAKE_URL, data, mimeType, encoding, "");

    }

    protected abstract int getHTMLText();

    /**
     * @return HTML текст для сообщения при первом старте
     */
    protected int getApplicationWelcomeScreenHTMLText()
    {
        return UNDEFINED_TEXT;
    }

    protected void setupContentView()
    {
        setContentView(R.layout.whats_new);
    }

    protected abstract Class<? extends Activity> getMainClass();

    protected void startMainMenu(Activity activity)
    {
        // Writes true to the splash screen's welcome flag, which
        // BaseSplashActivity.needShowWelcomeScreen reads when it chooses the next screen.
        SplashActivity.setShowWelcomeScreen(activity, true);
        Intent newIntent = new Intent();
        newIntent.setClass(activity, getMainClass());
        // Passes this screen's launching data URI on to the main activity.
        newIntent.setData(activity.getIntent().getData());
        activity.startActivity(newIntent);
        activity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back always closes this screen and never opens the main activity, whichever page is
        // showing.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

}
