/*
 * Sets up a splash screen that names no welcome screen and opens StartActivity as its main screen.
 */
package com.lanleria.android.photomontage.free;

import android.app.Activity;

import com.lanleria.android.common.ui.SplashActivity;
import com.lanleria.android.photomontage.StartActivity;

public class IMagicProActivity extends SplashActivity {
	@Override
	public Class<? extends Activity> getWelcomeScreenActivityClass() {
		// No welcome screen class is supplied.
		return null;
	}

	@Override
	public Class<? extends Activity> getMainActivityClass() {
		return StartActivity.class;
	}
}
