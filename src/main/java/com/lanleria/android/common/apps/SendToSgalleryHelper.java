/*
 * Hands images or catalog requests to a separate gallery app, or opens that app's market listing
 * when its start activity does not resolve. With the gallery installed, runOrDownloadsgallery
 * shows a dialog whose two buttons both start the upload activity with the image.
 * openCatalogOrDownloadsgallery instead maps a numeric key to a loader tag and catalog name. The
 * KEY_ values 0–3 link each calling app to its tag and catalog name.
 */
package com.lanleria.android.common.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanleria.android.common.R;

import java.util.List;

public class SendToSgalleryHelper {
	protected static final String CATALOG_NAME_FACEINCARD = "FaceInCard";
	protected static final String CATALOG_NAME_ICOLLAGE = "iCollage";
	protected static final String CATALOG_NAME_IMONTAGE = "iMontage";
	protected static final String CATALOG_NAME_IMAGIC = "iMagic";

	protected static final String TAG_FACEINCARD = "fic";
	protected static final String TAG_ICOLLAGE = "icol";
	protected static final String TAG_IMONTAGE = "imon";
	protected static final String TAG_IMAGIC = "imag";
	/**
	 * Keys 0–3 select the catalog in openCurrentCatalog and are sent as the "petId" extra on
	 * uploads.
	 */
	protected static final int KEY_IMAGIC = 0;
	protected static final int KEY_IMONTAGE = 1;
	protected static final int KEY_FACEINCARD = 2;
	protected static final int KEY_ICOLLAGE = 3;

	protected static final int sgallery_APP = 4999;
	protected static final String sGalleryPackage = "com.lanleria.sgallery";

	protected static final String UPLOAD_FB_ACTIVITY = "com.lanleria.gallery.base.gui.FacebookMenu";
	protected static final String CATALOG_ACTIVITY = "com.lanleria.gallery.base.gui.BatchViewInternetActivity";

	protected static final String START_ACTIVITY = "com.lanleria.sgallery.SplashActivity";
	/**
	 * Appended to an activity name to form the action of each launch intent.
	 */
	protected static final String RUN_TRIGGER = ".run";
	private static final String MARKET_PREFIX = "market://details?id=";

	public int getsgallery_APP() {
		return sgallery_APP;
	}

	public String getsgalleryPackage() {
		return sGalleryPackage;
	}

	public String getUploadFbActivity() {
		return UPLOAD_FB_ACTIVITY;
	}

	public static int getKEY_IMAGIC() {
		return KEY_IMAGIC;
	}

	public static int getKEY_IMONTAGE() {
		return KEY_IMONTAGE;
	}

	public static int getKEY_FACEINCARD() {
		return KEY_FACEINCARD;
	}

	public static int getKEY_ICOLLAGE() {
		return KEY_ICOLLAGE;
	}

	/**
	 * source becomes the upload intent's data, and appKey is sent as "petId".
	 */
	public static void runOrDownloadsgallery(Activity activity, Uri source,
			int appKey) {
		if (isIntentAvailable(activity,
				new Intent(Intent.ACTION_MAIN).setClassName(sGalleryPackage,
						START_ACTIVITY))) {
			uploadDialog(source, activity, appKey);
		} else {
			downloadFromMarket(activity, sGalleryPackage);
		}

	}
	/**
	 * appKey must be a decimal string; openCurrentCatalog parses it.
	 */
	public static void openCatalogOrDownloadsgallery(Activity activity, String appKey) {
		if (isIntentAvailable(activity,
				new Intent(Intent.ACTION_MAIN).setClassName(sGalleryPackage,
						START_ACTIVITY))) {
			openCurrentCatalog(activity, appKey);
		} else {
			downloadFromMarket(activity, sGalleryPackage);
		}

	}

	/**
	 * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Both buttons start the same upload activity; the positive one asks initMenu for the variant
	 * with the "Fb" extra. The dialog is cancelable, so dismissing it launches nothing.
	 */
	private static void uploadDialog(final Uri data, final Activity activity,
			final int appKey) {
		AlertDialog.Builder Alert = new AlertDialog.Builder(activity);
		Alert.setCancelable(true);
		Alert.setTitle(R.string.sGalleryUploadDialogTitle);
		Alert.setPositiveButton(activity.getString(R.string.sGalleryUploadDialogFb),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						initMenu(true, data, activity, appKey);

					}

				});
		Alert.setNegativeButton( activity.getString(R.string.sGalleryUploadDialogAmonym),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						initMenu(false, data, activity, appKey);

					}

				});
		Alert.show();
	}

	/**
	 * Both branches build the same explicit intent; only the fb branch adds an "Fb" extra. petId
	 * is appKey as a string, so 3 is sent as "3".
	 */
	protected static void initMenu(boolean fb, Uri data, Activity activity,
			int appKey) {
		if (fb) {
			Intent FacebookMenu = new Intent();

			FacebookMenu.setClassName(sGalleryPackage, UPLOAD_FB_ACTIVITY);
			FacebookMenu.setAction(UPLOAD_FB_ACTIVITY + RUN_TRIGGER);
			FacebookMenu.setData(data);
			FacebookMenu.putExtra("block", false);
			FacebookMenu.putExtra("petId", String.valueOf(appKey));
			FacebookMenu.putExtra("Fb", "");

			activity.startActivity(FacebookMenu);
		} else {
			Intent FacebookMenu = new Intent();

			FacebookMenu.setClassName(sGalleryPackage, UPLOAD_FB_ACTIVITY);
			FacebookMenu.setAction(UPLOAD_FB_ACTIVITY + RUN_TRIGGER);
			FacebookMenu.setData(data);
			FacebookMenu.putExtra("block", false);
			FacebookMenu.putExtra("petId", String.valueOf(appKey));

			activity.startActivity(FacebookMenu);

		}
	}
	/**
	 * Integer.valueOf throws NumberFormatException for a null or non-numeric appKey. An unmatched
	 * number still starts the catalog, but without "loader" or "catName". For example, "1" selects
	 * KEY_IMONTAGE and sends TAG_IMONTAGE and CATALOG_NAME_IMONTAGE.
	 */
	protected static void openCurrentCatalog(Activity activity, String appKey) {
		Intent catalogIntent = new Intent();
		catalogIntent.setClassName(sGalleryPackage,
				CATALOG_ACTIVITY);
		catalogIntent.setAction(CATALOG_ACTIVITY + RUN_TRIGGER);
		switch (Integer.valueOf(appKey)) {
		case (KEY_IMAGIC):
			catalogIntent.putExtra("loader", TAG_IMAGIC);
			catalogIntent.putExtra("catName", CATALOG_NAME_IMAGIC);
			break;
		case (KEY_IMONTAGE):
			catalogIntent.putExtra("loader", TAG_IMONTAGE);
			catalogIntent.putExtra("catName", CATALOG_NAME_IMONTAGE);
			break;
		case (KEY_FACEINCARD):
			catalogIntent.putExtra("loader", TAG_FACEINCARD);
			catalogIntent.putExtra("catName", CATALOG_NAME_FACEINCARD);
			break;
		case (KEY_ICOLLAGE):
			catalogIntent.putExtra("loader", TAG_ICOLLAGE);
			catalogIntent.putExtra("catName", CATALOG_NAME_ICOLLAGE);
			break;
		}
		activity.startActivity(catalogIntent);
	}
	
	/**
	 * Builds the listing URI from the market prefix plus the package name; startActivity throws
	 * ActivityNotFoundException if no app handles it.
	 */
	public static void downloadFromMarket(Context context, String PacageName) {
		Intent newIntent = new Intent(Intent.ACTION_VIEW);
		newIntent.setData(Uri.parse(MARKET_PREFIX + PacageName));
		context.startActivity(newIntent);
	}
}
