// Stand-in for the GetJar SDK (in-app currency / billing service, not served by any registry).
// Only what GetJarActivity calls; there is no GetJar service behind it: it answers unpaid.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarContext {
	final String appToken;

	// the receiver is where the SDK would post its responses; the stand-in never posts a payment to it
	GetJarContext(String appToken, Context context, ResultReceiver receiver) {
		this.appToken = appToken;
	}
}
