/*
 * Shows the videoTutorial string resource through the shared what's-new screen and gives it no
 * main activity class.
 */
package com.lanleria.android.imagecommon;

import android.app.Activity;

import com.lanleria.android.common.ui.AbstractWhatsNewActivity;

public class VideoTutorialActivity extends AbstractWhatsNewActivity {

  public VideoTutorialActivity() {
  }

  @Override
  protected int getHTMLText() {
    return R.string.videoTutorial;
  }

  @Override
  protected Class<? extends Activity> getMainClass() {
    return null;
  }

}
