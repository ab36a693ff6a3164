/*
 * Shows the whatsNewText string resource through the shared what's-new screen, with StartActivity
 * as its main activity class.
 */
package com.lanleria.android.imagecommon;

import android.app.Activity;

import com.lanleria.android.common.ui.AbstractWhatsNewActivity;

public class WhatsNewActivity extends AbstractWhatsNewActivity {

  public WhatsNewActivity() {
  }

  @Override
  protected int getHTMLText() {
    return R.string.whatsNewText;
  }

  @Override
  protected Class<? extends Activity> getMainClass() {
    return StartActivity.class;
  }

}
