// Stand-in for the GetJar SDK (in-app currency / billing service, not served by any registry).
// Only what GetJarActivity calls; there is no GetJar service behind it: it answers unpaid.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

	public static GetJarContext createContext(String appToken, Context context, ResultReceiver receiver) throws InterruptedException {
		return new GetJarContext(appToken, context, receiver);
	}
}
