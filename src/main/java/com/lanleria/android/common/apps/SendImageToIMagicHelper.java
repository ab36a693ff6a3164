/*
 * Launches an external photo-editing app with an image, or opens its market listing when no
 * installed copy meets a minimum version. Each static entry point builds a fresh helper and runs
 * one flow. The flow calls the initApplicationPackages hook, checks that the free or pro package
 * resolves and is new enough, and on the Bitmap path first saves the image as a PNG. It then
 * starts the app with startActivityForResult. The static toObjectsGallery is shared by all
 * instances and is copied into the launch extras, so callers that set it restore it to 0 after
 * their call.
 */
package com.lanleria.android.common.apps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SendImageToIMagicHelper {
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell a normal launch
	 * (5000) from a put-image-only launch (5001).
	 */
	public static final int RUN_APP = 5000;
	public static final int RUN_APP_WITHOUT_RETURN=5001;
	/**
	 * Returned only by getGameConst; it continues the 21–27 sequence of caller codes below.
	 */
	protected static int MOBIandSTERS_CONST = 28;
	/**
	 * Key of the extra that carries toObjectsGallery to the launched app.
	 */
	public static String contentToGallery = "contentToGallery";
	/**
	 * Mode values stored in toObjectsGallery: RUN_ONLY_CONST by the put-image-only calls, and
	 * galleryWallpaper and galleryObject by the subclass.
	 */
	public static int RUN_ONLY_CONST = 36;
	public static int galleryWallpaper = 37;
	public static int galleryObject = 38;

	/**
	 * setDataToExtra reads it at launch time; 0 is the default mode that callers restore after
	 * changing it.
	 */
	protected static int toObjectsGallery = 0;

	/**
	 * These are instance fields so that a subclass's initApplicationPackages can replace them
	 * before each flow.
	 */
	protected String iMagicFreePackage = "com.lanleria.imagic.free";
	protected String iMagicProPackage = "com.lanleria.imagic.pro";
	protected String startActivityName = "photoedition.lanleria.StartActivity";

	protected String linkToApplication = "market://details?id=com.lanleria.imagic.free";

	/**
	 * Codes identifying the calling app, sent as the "fromApp" extra. Because they are instance
	 * fields, the static getters build a throwaway helper to read them.
	 */
	protected int FACE_IN_CARD_CONST = 21;
	protected int PETS_TALK_CONST = 22;
	protected int PHOTO_MONTAGE_CONST = 23;
	protected int MONSTERS_CONST = 24;
	protected int IMAGIC_CONST = 25;
	protected int IGALLERY_CONST = 26;
	protected int ICOLLAGE_CONST = 27;

	public static int getGameConst() {
		return MOBIandSTERS_CONST;
	}

	public static String getContentToGalleryString() {
		return contentToGallery;
	}

	public static int getICollageConst() {
		return new SendImageToIMagicHelper().ICOLLAGE_CONST;
	}

	public static int getIGalleryConst() {
		return new SendImageToIMagicHelper().IGALLERY_CONST;
	}

	public static int getMonstersConst() {
		return new SendImageToIMagicHelper().MONSTERS_CONST;
	}

	public static int getFaceConst() {
		return new SendImageToIMagicHelper().FACE_IN_CARD_CONST;
	}

	public static int getPetsConst() {
		return new SendImageToIMagicHelper().PETS_TALK_CONST;
	}

	public static int getMontageConst() {
		return new SendImageToIMagicHelper().PHOTO_MONTAGE_CONST;
	}

	public static int getMagicConst() {
		return new SendImageToIMagicHelper().IMAGIC_CONST;
	}
	
	public static int getRunAppConst() {
		return RUN_APP;
	}
	
	public static int getRunAppConstNoReturn() {
		return RUN_APP_WITHOUT_RETURN;
	}

	/**
	 * Returns the saved file URI, or null if saving failed, or OldUri when the market listing is
	 * opened instead.
	 */
	public static Uri runOrDownloadAnotherApp(Activity context,
			Bitmap mBitmap, Uri OldUri, int currentAppConst, int minVersion) {
		return new SendImageToIMagicHelper()
				.runOrDownloadAnotherAppNonStatic(context, mBitmap, OldUri,
						currentAppConst, minVersion, RUN_APP);

	}
	
	/**
	 * Returns null after a launch, or imageUri when the market listing is opened instead.
	 */
	public static Uri runOrDownloadAnotherApp(Activity context,
			Uri imageUri, int currentAppConst, int minVersion) {
		return new SendImageToIMagicHelper()
				.runOrDownloadAnotherAppNonStatic(context, imageUri,
						currentAppConst, minVersion, RUN_APP);

	}

	protected Uri runOrDownloadAnotherAppNonStatic(Activity context,
			Bitmap mBitmap, Uri OldUri, int currentAppConst, int minVersion, int runConst) {

		Uri outputFileUri;
		// This must run before the existence check so that a subclass's package fields are already
		// in place.
		initApplicationPackages();

		if (existLanleriaPhotoEdition(context.getBaseContext(), minVersion)) {
			// The bitmap is saved only when a target is installed, so the download path writes no
			// file.
			outputFileUri = save(context, mBitmap);
			// A null URI means the PNG could not be written; nothing is launched and null is
			// returned.
			if (outputFileUri != null)
				runLanleriaPhotoEdition(context, outputFileUri, currentAppConst,
						minVersion, runConst);
		} else {
			Log.v(context.getPackageName(), "prepearing to download application");
			downloadLanleriaPhotoEdition(context);
			outputFileUri = OldUri;
		}
		return outputFileUri;

	}
	
	protected Uri runOrDownloadAnotherAppNonStatic(Activity context,
			Uri imageUri, int currentAppConst, int minVersion, int runConst) {
		return runOrDownloadAnotherAppNonStatic(context, imageUri,
				currentAppConst, minVersion, runConst, null);

	}

	protected Uri runOrDownloadAnotherAppNonStatic(Activity context,
			Uri imageUri, int currentAppConst, int minVersion, int runConst, Bundle extras) {

		// Stays null on the launch path; only the download path returns the input URI.
		Uri outputFileUri =null;

		initApplicationPackages();

		if (existLanleriaPhotoEdition(context.getBaseContext(), minVersion)) {
			runLanleriaPhotoEdition(context, imageUri, currentAppConst,
					minVersion, runConst, extras);
		} else {
			Log.v(context.getPackageName(), "prepearing to download application");
			downloadLanleriaPhotoEdition(context);
			outputFileUri = imageUri;
		}
		return outputFileUri;

	}

	// Hook for subclasses to switch the target application packages.
	protected void initApplicationPackages() {
		
	}

	/**
	 * The path is relative to the external storage root. Returns true if the folder already exists
	 * or mkdirs succeeds, and false after logging a failure.
	 */
	public boolean createDirIfNotExists(String path) {
		boolean ret = true;

		File file = new File(Environment.getExternalStorageDirectory(), path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Writes to android/data/<package name>/<current time in milliseconds>, with no extension,
	 * under external storage. The result of createDirIfNotExists is ignored; if the folder is
	 * missing, opening the stream throws and saveBitmap returns null.
	 */
	protected Uri save(Activity context, Bitmap mBitmap) {
		File externalDir = Environment.getExternalStorageDirectory();
		String tmpFileName = "/android/data/" + context.getPackageName();
		createDirIfNotExists(tmpFileName);
		Date date = new Date();
		File tmpFile = new File(externalDir, tmpFileName + "/" + date.getTime());
		return saveBitmap(context, mBitmap, tmpFile);
	}

	/**
	 * The file lands in the app's cache directory and is written as a PNG at quality 100.
	 */
	public Uri saveBitmap(Context context, Bitmap bitmap, String fileName) {
		File cacheDir = context.getCacheDir();
		File file = new File(cacheDir, fileName);
		return saveBitmap(context, bitmap, file);
	}

	public Uri saveBitmap(Context context, Bitmap bitmap, File file) {
		return saveBitmap(context, bitmap, file, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * Returns a file URI only when compress reports success and neither flush nor close throws;
	 * any IOException gives null. PNG is lossless, so it ignores quality.
	 */
	public Uri saveBitmap(Context context, Bitmap bitmap, File file,
			Bitmap.CompressFormat compressFormat, int quality) {

		BufferedOutputStream bos = null;
		boolean saved = false;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			saved = bitmap.compress(compressFormat, quality, bos);
			bos.flush();
		} catch (IOException e) {
			saved = false;
		} finally {
			// Closing in finally releases the file even when compress or flush threw.
			if (bos != null)
				try {
					bos.close();
				} catch (IOException e) {
					saved = false;
				}

		}
		// a file that could not be written is not handed on
		if (!saved) {
			return null;
		}
		return Uri.fromFile(file);
	}

	protected boolean existLanleriaPhotoEdition(Context context, int minVersion) {
		return existApplication(context, iMagicFreePackage, startActivityName, minVersion) || 
				existApplication(context, iMagicProPackage, startActivityName, minVersion);
	}
	
	public static boolean existLanleriaIMagicActualVersion(Context context, int minVersion) {
		return new SendImageToIMagicHelper()
		.existLanleriaPhotoEdition(context, minVersion);

	}

	/**
	 * The explicit component must resolve for ACTION_RUN, and the installed versionCode must be at
	 * least minVersion. The && skips the version lookup when nothing resolves.
	 */
	protected boolean existApplication(Context context, String packageName, String startActivityName, int minVersion) {
		Intent intent = new Intent(Intent.ACTION_RUN);
		intent.setComponent(new ComponentName(packageName, startActivityName));

		PackageManager packageManager = context.getPackageManager();
		return packageManager.queryIntentActivities(intent, 0).size() > 0 &&
				isActualVersion(context, packageName, minVersion);
	}
	
	private boolean isActualVersion(Context context, String packageName,
			int minVersion) {
		return getVersionCodeOfApplication(context, packageName) >= minVersion;
	}

	/**
	 * Returns 0 when the package is not installed, so any minVersion above 0 then fails.
	 */
	private int getVersionCodeOfApplication(Context context, String packageName) {
		int verCode = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
			verCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}


	/**
	 * Prefers the pro package when it qualifies at minVersion, otherwise falls back to the free
	 * one. The chosen component is checked again, and if it does not resolve nothing is started.
	 */
	protected void runLanleriaPhotoEdition(Activity context, Uri uri,
			int appConst, int minVersion, int runConst, Bundle extras) {

		Intent intent = new Intent(Intent.ACTION_RUN);
		
		if (existApplication(context, iMagicProPackage, startActivityName, minVersion)) {
			intent.setComponent(new ComponentName(iMagicProPackage,
					startActivityName));
			Log.v(context.getPackageName(), "open application");
		} else {
			intent.setComponent(new ComponentName(iMagicFreePackage,
					startActivityName));
			Log.v(context.getPackageName(), "open application");
		}

		PackageManager packageManager = context.getPackageManager();
		if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
			Bundle b = new Bundle();
			b.putInt("fromApp", appConst);
			// This is overridable; the subclass writes the mode under its own key field.
			intent.putExtras(setDataToExtra(b));
			
			// Caller extras are applied last, so any key they share with the two above takes the
			// caller's value.
			if (extras!=null){
				intent.putExtras(extras);
			}
			
			intent.setData(uri);
			// runConst becomes the request code, for example RUN_APP (5000) from the plain entry
			// points.
			context.startActivityForResult(intent, runConst);

		}
	}
	
	protected void runLanleriaPhotoEdition(Activity context, Uri uri,
			int appConst, int minVersion, int runConst) {
		runLanleriaPhotoEdition(context, uri,
				appConst,  minVersion,  runConst, null);

	}
	
	/**
	 * Opens linkToApplication with ACTION_VIEW; after a subclass's initApplicationPackages this is
	 * the subclass's listing.
	 */
	protected void downloadLanleriaPhotoEdition(Context context) {

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(linkToApplication));
		Log.v(context.getPackageName(), "open market to download application");

		context.startActivity(i);
	}

	protected Bundle setDataToExtra(Bundle b) {
		b.putInt(contentToGallery, toObjectsGallery);
		return b;
	}

	/**
	 * Sets RUN_ONLY_CONST (36) for this one flow and launches with the RUN_APP_WITHOUT_RETURN
	 * request code.
	 */
	public static Uri runOrDownloadAnotherAppPutImageOnly(Activity context,
			Bitmap mBitmap, Uri OldUri, int currentAppConst, int minVersion) {
		toObjectsGallery = RUN_ONLY_CONST;
		Uri uri = new SendImageToIMagicHelper()
				.runOrDownloadAnotherAppNonStatic(context, mBitmap, OldUri,
						currentAppConst, minVersion, RUN_APP_WITHOUT_RETURN);
		// the run-only mode is for this call alone
		toObjectsGallery = 0;
		return uri;
	}
}
