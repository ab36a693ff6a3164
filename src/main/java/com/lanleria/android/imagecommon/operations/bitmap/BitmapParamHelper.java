/*
 * Moves images between screens as PNG files in the app cache dir, with the intent carrying the
 * file Uri, and saves results as PNG or JPEG, optionally with a corner sign drawn on a copy.
 * Catalogue images are resolved from their database row's download status: built-in drawables by
 * resource name, pending ones downloaded, saved under the templates folder and marked downloaded,
 * downloaded ones read back from that file. Each database method opens its own adapter and closes
 * cursor and adapter in finally.
 */
package com.lanleria.android.imagecommon.operations.bitmap;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lanleria.android.common.helper.BitmapHelper;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;

import java.io.File;

/**
 * Passing bitmaps between the screens through files, saving them and loading
 * the catalogue images according to their download status
 */
public class BitmapParamHelper {

	private static final String TAG = "BitmapParamHelper";

	/**
	 * Folder of the application images on the sd card
	 */
	public static String externalImagicDir = "/iMagic";

	/**
	 * With the package name between them, these give the folder /Android/data/<package> and its
	 * templates subfolder, both under external storage.
	 */
	private static final String appDataDir1 = "/Android/data/";
	private static final String appDataDir2 = "/templates";
	/**
	 * Fixed cache file name, so each saveOrigBitmap call overwrites the previous original.
	 */
	private static final String origBitmapFile = "origBitmap";

	public static boolean createDirIfNotExists(String path) {
		return BitmapHelper.createDirIfNotExists(path);
	}

	public static Uri createPreviewBitmap(Context context, Bitmap src) {
		return BitmapHelper.createPreviewBitmap(context, src);
	}

	public static Bitmap getBitmap(Context context, Uri uri) {
		return BitmapHelper.getBitmap(context, uri);
	}

	// the image view gets an immutable copy, the source is recycled
	public static Bitmap getImmutableBitmap(Bitmap bitmap) {
		// Null and already immutable bitmaps come back as they are; otherwise the passed bitmap is
		// recycled and must not be used again by the caller.
		if (bitmap == null || !bitmap.isMutable()) {
			return bitmap;
		}
		Bitmap immutable = bitmap.copy(bitmap.getConfig(), false);
		bitmap.recycle();
		return immutable;
	}

	public static Bitmap loadScaledBitmap(Context context, Uri imgUri,
			int minWidth, int minHeight, boolean saveProportions) {
		return BitmapHelper.loadScaledBitmap(context, imgUri, minWidth, minHeight, saveProportions);
	}

	// PNG (objects keep their transparency) in the cache dir, named after the started activity
	public static boolean putBitmap(Context context, Intent intent, Bitmap bitmap) {
		File cacheDir = context.getCacheDir();
		File tmpFile;
		// One file per target activity class, so a later put to the same activity overwrites it;
		// intents without a component share one fixed name.
		if (intent.getComponent() != null) {
			tmpFile = new File(cacheDir, intent.getComponent().getClassName());
		} else {
			tmpFile = new File(cacheDir, "finalActivity");
		}
		// With a null bitmap nothing is written, yet the intent still points at the file, which
		// then holds whatever was saved there before, if anything.
		if (bitmap != null) {
			saveBitmap(context, bitmap, tmpFile, Bitmap.CompressFormat.PNG, 100);
		}
		intent.setData(Uri.fromFile(tmpFile));
		return true;
	}

	// an editor's result: written back into the caller's image behind the Uri
	public static boolean putBitmap(Context context, Intent intent, Bitmap bitmap, Uri original) {
		// Only plain file Uris are overwritten in place; content Uris and null fall back to the
		// cache file.
		if (original == null || !"file".equals(original.getScheme())) {
			return putBitmap(context, intent, bitmap);
		}
		saveBitmap(context, bitmap, new File(original.getPath()), Bitmap.CompressFormat.PNG, 100);
		intent.setData(original);
		return true;
	}

	// the untouched image for the historical brush
	public static Uri saveOrigBitmap(Context context, Bitmap bitmap) {
		File file = new File(context.getCacheDir(), origBitmapFile);
		if (bitmap != null) {
			saveBitmap(context, bitmap, file, Bitmap.CompressFormat.PNG, 100);
		}
		return Uri.fromFile(file);
	}

	public static Uri saveBitmap(Context context, Bitmap bitmap, File tmpFile) {
		return BitmapHelper.saveBitmap(context, bitmap, tmpFile);
	}

	public static Uri saveBitmap(Context context, Bitmap bitmap, File tmpFile,
			Bitmap.CompressFormat format, int compressRate) {
		return BitmapHelper.saveBitmap(context, bitmap, tmpFile, format, compressRate);
	}

	public static Uri saveBitmapToSdCard(Context context, Bitmap bitmap, File file) {
		// JPEG stores no alpha, so transparent areas are not kept here, unlike the PNG saves.
		return saveBitmap(context, bitmap, file, Bitmap.CompressFormat.JPEG, 100);
	}

	// free version: the sign is drawn in the right bottom corner, scale * width wide
	public static Uri saveBitmapWithSign(Context context, Bitmap bitmap, File file, float scale, int signResource) {
		// Drawn on a mutable copy so the caller's bitmap is left unchanged; the copy is recycled
		// after saving.
		Bitmap signed = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Drawable sign = context.getResources().getDrawable(signResource);
		int signWidth = (int) (scale * signed.getWidth());
		int signHeight = signWidth;
		// Height follows the sign's aspect ratio; a drawable without intrinsic size stays square.
		// E.g. an 800x600 image with scale 0.25 gives width 200, and a 100x50 sign gives height
		// 200*50/100 = 100, so bounds (600, 500, 800, 600).
		if (sign.getIntrinsicWidth() > 0 && sign.getIntrinsicHeight() > 0) {
			signHeight = signWidth * sign.getIntrinsicHeight() / sign.getIntrinsicWidth();
		}
		sign.setBounds(signed.getWidth() - signWidth, signed.getHeight() - signHeight,
				signed.getWidth(), signed.getHeight());
		sign.draw(new Canvas(signed));
		Uri uri = saveBitmapToSdCard(context, signed, file);
		signed.recycle();
		return uri;
	}

	// PNG under the application folder on the sd card
	public static Uri saveBitmapWithUriToFolder(Context context, Bitmap bitmap, String fileName) {
		String filePath = appDataDir1 + context.getPackageName();
		createDirIfNotExists(filePath);
		// Resolves to <external storage>/Android/data/<package>/<fileName>.
		File file = new File(Environment.getExternalStorageDirectory(), filePath + "/" + fileName);
		return saveBitmap(context, bitmap, file, Bitmap.CompressFormat.PNG, 100);
	}

	// 1 - built in, 2 - not downloaded yet, 3 - downloaded
	public static int downloadStatus(long id, Context context) {
		// Stays 0 when the row is missing or reading fails, e.g. on a non-numeric status.
		int status = 0;
		IMagicDbAdapter dbAdapter = new IMagicDbAdapter(context);
		Cursor cursor = null;
		try {
			dbAdapter.open();
			cursor = dbAdapter.fetchTodo(id);
			if (cursor != null && cursor.getCount() > 0) {
				status = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_DOWNLOADSTATUS)));
			}
		} catch (Exception e) {
			Log.e(TAG, "downloadStatus: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbAdapter.close();
		}
		return status;
	}

	// the full image of the catalogue item; null if it can not be loaded
	public static Bitmap openShablonAccordingDownloadStatus(long id, Context context) {
		Bitmap bitmap = null;
		IMagicDbAdapter dbAdapter = new IMagicDbAdapter(context);
		Cursor cursor = null;
		try {
			dbAdapter.open();
			cursor = dbAdapter.fetchTodo(id);
			// Returning here still runs the finally block, so cursor and adapter are closed.
			if (cursor == null || cursor.getCount() == 0) {
				return null;
			}
			long status = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_DOWNLOADSTATUS)));
			String imgId = cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_IMGVID));
			// Named by the catalogue id, not the image id, so the download and the later read use
			// the same path.
			File templateFile = new File(Environment.getExternalStorageDirectory(),
					appDataDir1 + context.getPackageName() + appDataDir2 + "/" + id);

			if (status == BitmapHelper.DOWNLOAD_STATUS_BUILTIN) {
				int imageResource = context.getResources().getIdentifier(imgId, "drawable", context.getPackageName());
				// getIdentifier returns 0 for an unknown name, leaving the result null.
				if (imageResource != 0) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), imageResource);
				}
			} else if (status == BitmapHelper.DOWNLOAD_STATUS_NOT_DOWNLOADED) {
				bitmap = BitmapHelper.downloadImage(cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_URL)));
				if (bitmap != null) {
					BitmapHelper.createTemplateDirIfNotExists(context);
					saveBitmap(context, bitmap, templateFile, Bitmap.CompressFormat.PNG, 100);
					// The row is updated after the save, copying every other column from the
					// cursor unchanged and setting only the status to downloaded.
					dbAdapter.updateTodo(id, BitmapHelper.DOWNLOAD_STATUS_DOWNLOADED + "",
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_NAME)),
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_URL)),
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_PARENTID)),
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_PREVID)),
							imgId,
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_ISFREE)),
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_FROMDATABASEVERSION)),
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_PRIORITY)),
							cursor.getString(cursor.getColumnIndexOrThrow(IMagicDbAdapter.KEY_ISUPDATED)));
				}
			} else if (status == BitmapHelper.DOWNLOAD_STATUS_DOWNLOADED) {
				// decodeFile yields null when the file is missing or unreadable.
				bitmap = BitmapFactory.decodeFile(templateFile.getAbsolutePath());
			}
		} catch (Exception e) {
			// Any failure returns whatever was loaded so far, e.g. a downloaded image whose row
			// update threw.
			Log.e(TAG, "openShablonAccordingDownloadStatus: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbAdapter.close();
		}
		return bitmap;
	}

}
