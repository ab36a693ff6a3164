// Stand-in for the GetJar SDK (in-app currency / billing service, not served by any registry).
// Only what GetJarActivity calls; there is no GetJar service behind it: it answers unpaid.
package com.getjar.sdk.utilities;

public class StringUtility {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
