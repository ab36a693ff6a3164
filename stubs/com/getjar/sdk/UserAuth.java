// Stand-in for the GetJar SDK (in-app currency / billing service, not served by any registry).
// Only what GetJarActivity calls; there is no GetJar service behind it: it answers unpaid.
package com.getjar.sdk;

import android.util.Log;

import com.getjar.sdk.listener.EnsureUserAuthListener;

public class UserAuth {
	private static final String TAG = UserAuth.class.getSimpleName();

	public UserAuth(GetJarContext getJarContext) {
	}

	// No GetJar service: no user signs in, so the listener is not called.
	public void ensureUserAsync(String title, EnsureUserAuthListener listener) {
		Log.i(TAG, "GetJar service not available: no user for \"" + title + "\"");
	}
}
