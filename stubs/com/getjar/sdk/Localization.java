// Stand-in for the GetJar SDK (in-app currency / billing service, not served by any registry).
// Only what GetJarActivity calls; there is no GetJar service behind it: it answers unpaid.
package com.getjar.sdk;

public class Localization {

	public Localization(GetJarContext getJarContext) {
	}

	// no pricing service to ask: the recommended price is the price given
	public long getRecommendedPrice(long price) {
		return price;
	}
}
