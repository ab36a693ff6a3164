/*
 * Plays the splashVideo view from the video_splash layout and moves on when the video ends. It
 * uses no timer and no fade, and its setup is never stopped early. A tap on the layout still skips
 * through the base class.
 */
package com.lanleria.android.common.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.widget.VideoView;

import com.lanleria.android.common.R;

public class VideoSplashActivity extends BaseSplashActivity
{
    @Override
    protected int getContentViewId()
    {
        return R.layout.video_splash;
    }

    @Override
    protected long getSplashScreenDelay()
    {
        // -1 turns off the base timer, so only the end of the video or a tap leaves the splash.
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        VideoView videoView = (VideoView) findViewById(R.id.splashVideo);
        if (videoView != null)
        {
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    // obtainMessage() gives what 0, which equals START_MAIN_MENU_MESSAGE, and the
                    // handler ignores what anyway.
                    Message msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                }
            });
            videoView.start();
        }
    }

    @Override
    protected void startAnimation()
    {
        // Empty on purpose, so no fade runs over the video.
        return;
    }

    @Override
    protected boolean beforeSetContent()
    {
        return false;
    }
}
