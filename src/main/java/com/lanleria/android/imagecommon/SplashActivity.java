/*
 * A splash screen that names WhatsNewActivity as the welcome screen and StartActivity as the main
 * screen, and pulls an image URI out of the launching intent for the base class.
 */
package com.lanleria.android.imagecommon;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.lanleria.android.imagecommon.operations.bitmap.ImageSendHelper;

public class SplashActivity extends com.lanleria.android.common.ui.SplashActivity {

    /* (non-Javadoc)
     * @see com.lanleria.android.common.ui.SplashActivity#getWelcomeScreenActivityClass()
     */
    @Override
    public Class<? extends Activity> getWelcomeScreenActivityClass() {
        return WhatsNewActivity.class;
    }

    /* (non-Javadoc)
     * @see com.lanleria.android.common.ui.SplashActivity#getMainActivityClass()
     */
    @Override
    public Class<? extends Activity> getMainActivityClass() {
        return StartActivity.class;
    }
    
    @Override
    protected Uri getExtraUri() {
    	Uri imageUri = null;
       	try {
       		// Any exception while reading the intent is logged at verbose level and null is
       		// returned, so the splash never fails because of a bad intent.
       		imageUri = ImageSendHelper.getFinalUriFromIntent(this, getIntent());
       	} catch (Exception e) {
       		Log.v("!!!", "" + e);
       	}
    	return imageUri;
	}
    
    

}
