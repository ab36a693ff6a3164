// Stand-in for the GetJar SDK (in-app currency / billing service, not served by any registry).
// Only what GetJarActivity calls; there is no GetJar service behind it: it answers unpaid.
package com.getjar.sdk;

public class ConsumableProduct {
	final String id;
	final String name;
	final String description;
	final long price;

	public ConsumableProduct(String id, String name, String description, long price) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.price = price;
	}
}
