/*
 * Supplies app-specific configuration to the shared settings base as one static map keyed by
 * ApplicationParams, which is filled once when the class loads and returned by getSettings.
 */
package com.lanleria.android.photomontage.settings;

import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.photomontage.R;
import com.lanleria.android.photomontage.common.VersionAnalyzer;
import com.lanleria.android.photomontage.database.IMagicDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class ApplicationSettings extends com.lanleria.android.common.settings.ApplicationSettings {
	/**
	 * The map is package-visible and mutable, so a change made through it or through the returned
	 * map is seen by every caller.
	 */
	static Map<ApplicationParams, Object> map = new HashMap<ApplicationParams, Object>();

	static {
		map.put(ApplicationParams.GETJAR_mToken, "YOUR_GETJAR_TOKEN");
		map.put(ApplicationParams.GETJAR_price, 105);
		map.put(ApplicationParams.GETJAR_productNameResourceId, R.string.getJarProductName);
		map.put(ApplicationParams.GETJAR_productDescriptionResourceId, R.string.getJarProductDescription);
		// Helper classes are stored by fully qualified name rather than as Class objects.
		map.put(ApplicationParams.VERSION_ANALIZER_CLASS, VersionAnalyzer.class.getName());
		map.put(ApplicationParams.DATABASE_HELPER_CLASS, IMagicDatabaseHelper.class.getName());
		map.put(ApplicationParams.FLURRY_API_KEY, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public Map<ApplicationParams, Object> getSettings() {
		// Returns the same map instance on every call, not a copy.
		return map;
	}
}
