/*
 * Base activity that lets free-version users get the pro version, either by buying it in a store
 * or by earning it through a GetJar reward page. For non-pro users, onCreate starts GetJar user
 * authentication and builds the reward page, both on one lazily created GetJarContext whose
 * RewardsReceiver reports purchases. availableInProVersionOnlyDialog offers the options. A
 * successful purchase reported to the receiver turns on the pro version and calls the onPaidDone
 * and onGetJarReceiveResult hooks, which subclasses can override.
 */
package com.lanleria.android.common.getjar;

import java.util.Iterator;
import java.util.Set;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Localization;
import com.getjar.sdk.User;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.utilities.StringUtility;
import com.lanleria.android.common.R;
import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.android.common.settings.ApplicationParams;
import com.lanleria.android.common.settings.ApplicationSettings;
import com.lanleria.android.common.ui.AdapterRefreshAware;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;

public class GetJarActivity extends Activity {
	private  static final String TAG = GetJarActivity.class.getSimpleName();
	/**
	 * Set only in onCreate for non-pro users; earnFullVersionByGetJar needs it to be non-null.
	 */
	protected GetJarPage rewardPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);
		if (!versionAnalyzer.isProVersion()){
			ensureUserAuth(getString(R.string.upgrade_user_auth_title), new EnsureUserAuthListener() {
				public void userAuthCompleted(User user) {
					// Authentication is complete
				}
			});
			
			try {
				rewardPage = new GetJarPage(this.getGetJarContext());
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
			
		}
	}
	
	private void paidDone(){
		AbstractVersionAnalyzer analyzer = VersionAnalyzerFactory.createVersionAnalizer(this);
		analyzer.activateProVersion();
		onPaidDone();
	}
	
	protected void onPaidDone() {
		// Subclasses that implement AdapterRefreshAware get their adapter refreshed after the pro
		// version is activated.
		if (this instanceof AdapterRefreshAware){
			((AdapterRefreshAware)this).refreshAdapter();
		}
	}

	protected void onGetJarReceiveResult(int resultCode, Bundle resultData){
		
	}
	
	public void earnFullVersionByGetJar(){
		ApplicationSettings applicationSettings = ApplicationSettings.getInstance(this);
		String theProductId = "1";
		String theProductName = getResources().getString(applicationSettings.getInt(ApplicationParams.GETJAR_productNameResourceId));
		String theProductDescription = getResources().getString(applicationSettings.getInt(ApplicationParams.GETJAR_productDescriptionResourceId));
		int theProductCost = applicationSettings.getInt(ApplicationParams.GETJAR_price);
		
		// Reads the field directly, relying on onCreate having already created the context through
		// getGetJarContext().
		Localization localization = new Localization(getJarContext);
		
		long myProductRecommendedPrice = theProductCost;
		long costAsLong = theProductCost;
		try {
			// Converts the configured cost into a localized recommended price. On any exception
			// the raw configured cost is kept, so a configured 100 stays 100.
			myProductRecommendedPrice = localization.getRecommendedPrice(costAsLong);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		ConsumableProduct product = new ConsumableProduct(theProductId,
				theProductName, theProductDescription, myProductRecommendedPrice);

		rewardPage.setProduct(product);

		// Show the product's reward page
		rewardPage.showPage();
	}
	
	public void availableInProVersionOnlyDialog(){
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(this);
		AlertDialog.Builder builder = DialogHelper.createBuilder(this, versionAnalyzer.getPaidObjectTitle(), versionAnalyzer.getPaidObjectMessage());
		builder
		.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				versionAnalyzer.openPaidVersion();
			}
		})
		.setNegativeButton(R.string.dialogEarnByGetjar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				earnFullVersionByGetJar();
			}
		})
		.setCancelable(true);
		
		// The neutral button is added only when an activation-key app exists, so the dialog has
		// either two or three buttons.
		if(versionAnalyzer.hasActivationKey()){
			builder.setNeutralButton(R.string.dialogBuyActivationKeyApp, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					versionAnalyzer.openActivationKeyApplication();
				}
			});
		}
		
		builder.show();
	}
	

	private UserAuth userAuth;

	private void ensureUserAuth(String theTitle,
			EnsureUserAuthListener listener) {
		// Both checks throw IllegalArgumentException, and an empty title is rejected as well as a
		// null one.
		if (StringUtility.isNullOrEmpty(theTitle)) {
			throw new IllegalArgumentException("theTitle cannot be null");
		}

		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}

		try {
			this.userAuth = new UserAuth(this.getGetJarContext());
			// The UserAuth is kept in a field while the asynchronous check runs.
			this.userAuth.ensureUserAsync(theTitle, listener);
		} catch (InterruptedException e) {
			Log.e(TAG, "getGetJarContext() failed");
		}
	}

	private GetJarContext getJarContext;

	protected GetJarContext getGetJarContext() throws InterruptedException {
		// Created once per activity instance and then reused, so every GetJar object here shares
		// the same token and RewardsReceiver.
		if (getJarContext == null) {
			ApplicationSettings applicationSettings = ApplicationSettings.getInstance(this);

			// Create the object for GetJar.
			getJarContext = GetJarManager.createContext(
					applicationSettings.getString(ApplicationParams.GETJAR_mToken),
					this, new RewardsReceiver());

		}
		return getJarContext;
	}
	
	public class RewardsReceiver extends ResultReceiver {
		public RewardsReceiver() {
			// With no Handler, results are delivered on whatever thread sends them rather than
			// being posted to a looper, so the hooks may run off the UI thread.
			super( null );
		}

		/**
		 * Override this method to receive the rewarded products information.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			Set<String> keys = resultData.keySet();
			String key;
			Object value;
			// Checks every entry of the result bundle and calls paidDone for each
			// PurchaseSucceededResponse value, so the hooks run once per such value.
			for(Iterator<String> iter = keys.iterator(); iter.hasNext();){
				key = iter.next();
				value = resultData.get(key); 
				if (value instanceof PurchaseSucceededResponse){
					paidDone();
				}
			}
			
			// Runs for every result, whether or not a purchase succeeded.
			onGetJarReceiveResult(resultCode, resultData);
		}
	}

	
}
