// Stand-in for the GetJar SDK (in-app currency / billing service, not served by any registry).
// Only what GetJarActivity calls; there is no GetJar service behind it: it answers unpaid.
package com.getjar.sdk;

import android.util.Log;

public class GetJarPage {
	private static final String TAG = GetJarPage.class.getSimpleName();
	private final GetJarContext getJarContext;
	private ConsumableProduct product;

	public GetJarPage(GetJarContext getJarContext) {
		this.getJarContext = getJarContext;
	}

	public void setProduct(ConsumableProduct product) {
		this.product = product;
	}

	// No GetJar service: the reward page is not shown and nothing is paid.
	public void showPage() {
		Log.i(TAG, "GetJar service not available (token " + getJarContext.appToken + "): "
				+ (product == null ? "no product" : product.name + " for " + product.price + " Gold") + " stays unpaid");
	}
}
