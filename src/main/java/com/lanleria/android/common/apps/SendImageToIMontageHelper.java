/*
 * Retargets the inherited launch-or-download flow to a second pair of free and pro packages, a
 * different start activity and a different market listing. initApplicationPackages copies these
 * into the parent's fields at the start of each flow. Some entry points also set the shared
 * toObjectsGallery to an object or wallpaper gallery mode for one call and then reset it to 0.
 */
package com.lanleria.android.common.apps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class SendImageToIMontageHelper extends SendImageToIMagicHelper {

	/**
	 * Hides the parent's static field of the same name with the same key string; this class's
	 * getter and setDataToExtra read this one.
	 */
	protected static String contentToGallery = "contentToGallery";

	/**
	 * Replacement targets, copied into the inherited fields by initApplicationPackages.
	 */
	protected String runApplicationFreePackage = "com.lanleria.android.imontage.free";
	protected String runApplicationProPackage = "com.lanleria.android.imontage.pro";
	protected String runApplicationStartActivity = "com.lanleria.android.photomontage.StartActivity";

	protected String runLinkToApplication = "market://details?id=com.lanleria.android.imontage.free";

	public static String getContentToGalleryString() {
		return contentToGallery;
	}

	public static int getGalleryWallpaperConst() {
		return galleryWallpaper;
	}

	public static int getGalleryObjectConst() {
		return galleryObject;
	}

	/**
	 * Every inherited flow calls this first, so the existence check, the launch and the market
	 * link all use these packages.
	 */
	@Override
	protected void initApplicationPackages() {
		iMagicFreePackage = runApplicationFreePackage;
		iMagicProPackage = runApplicationProPackage;
		startActivityName = runApplicationStartActivity;
		linkToApplication = runLinkToApplication;
	}

	/**
	 * toObject true sends galleryObject (38) as the contentToGallery extra, false sends
	 * galleryWallpaper (37); the mode is reset to 0 afterwards.
	 */
	public static Uri runOrDownloadAnotherApp(Activity context,
			Bitmap mBitmap, Uri OldUri, int currentAppConst, boolean toObject, int minVersion) {
		if (toObject) {
			toObjectsGallery = galleryObject;
		} else {
			toObjectsGallery = galleryWallpaper;
		}
		Uri uri = new SendImageToIMontageHelper()
				.runOrDownloadAnotherAppNonStatic(context, mBitmap, OldUri,
						currentAppConst, minVersion, RUN_APP);
		// the gallery mode is for this call alone
		toObjectsGallery = 0;
		return uri;

	}
	
	/**
	 * Leaves toObjectsGallery as it is, normally 0.
	 */
	public static Uri runOrDownloadAnotherApp(Activity context,
			Bitmap mBitmap, Uri OldUri, int currentAppConst, int minVersion) {
		return new SendImageToIMontageHelper()
				.runOrDownloadAnotherAppNonStatic(context, mBitmap, OldUri,
						currentAppConst, minVersion, RUN_APP);

	}

	public static Uri runOrDownloadAnotherApp(Activity context,
			Uri imageUri, int currentAppConst, int minVersion) {
		
		return runOrDownloadAnotherApp(context,  imageUri,
				currentAppConst, minVersion, null);
	}
	
	/**
	 * The given extras are added after the mode extras and replace any shared keys; returns null
	 * after a launch.
	 */
	public static Uri runOrDownloadAnotherApp(Activity context,
			Uri imageUri, int currentAppConst, int minVersion, Bundle extras) {
		return new SendImageToIMontageHelper()
				.runOrDownloadAnotherAppNonStatic(context, imageUri,
						currentAppConst, minVersion, RUN_APP, extras);
	}

	@Override
	protected Bundle setDataToExtra(Bundle b) {
		b.putInt(contentToGallery, toObjectsGallery);
		return b;
	}

	/**
	 * Checks the run fields directly without initApplicationPackages. It returns true if either
	 * the free or the pro package qualifies at minVersion.
	 */
	public static boolean existLanleriaIMontageActualVersion(Context context, int minVersion) {
		SendImageToIMontageHelper helper = new SendImageToIMontageHelper();
		return helper.existApplication(context, helper.runApplicationFreePackage, helper.runApplicationStartActivity, minVersion) ||
				helper.existApplication(context, helper.runApplicationProPackage, helper.runApplicationStartActivity, minVersion);

	}
	
	public static Uri runOrDownloadAnotherAppPutImageOnly(Activity context,
			Bitmap mBitmap, Uri OldUri, int currentAppConst, int minVersion) {
		toObjectsGallery = RUN_ONLY_CONST;
		Uri uri = new SendImageToIMontageHelper()
				.runOrDownloadAnotherAppNonStatic(context, mBitmap, OldUri,
						currentAppConst, minVersion, RUN_APP_WITHOUT_RETURN);
		// the run-only mode is for this call alone
		toObjectsGallery = 0;
		return uri;
	}
	
	/**
	 * Launches with no image; the null URI becomes the intent data, and the returned value is
	 * discarded.
	 */
	public static void runOrDownloadToCreateObject(Activity context,
			int currentAppConst, int minVersion) {
		runOrDownloadAnotherApp(context, null, currentAppConst, minVersion);
	}
}
