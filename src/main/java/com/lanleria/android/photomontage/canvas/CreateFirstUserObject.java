/*
 * Saves a user-made object as two PNG-encoded files in a temp folder under the app's external data
 * directory, then registers them with FillDataBaseHelper under USER_CONTENT_CONST. Both variants
 * name the full image "object" plus a millisecond timestamp and the preview "bitmapOrig" plus the
 * same timestamp, so the two files of a pair share one suffix. The static variant draws its own
 * 130x87 preview, while the instance variant stores a preview it is given.
 */
package com.lanleria.android.photomontage.canvas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;

import com.lanleria.android.imagecommon.database.FillDataBaseHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;

import java.io.File;
import java.util.Date;

public class CreateFirstUserObject {

	/**
	 * Category value sent to the database for every object saved here; it is public and not final,
	 * so other code can change it before a call.
	 */
	public static long USER_CONTENT_CONST = 600000;

	private static String appDataDir1 = "/Android/data/";
	private static String appDataDir2 = "/temp";
	private static String appData2 = "/";
	private static String filename = "bitmapOrig";
	private static final int SIZE_OF_BRUSH_PREVIEW_H = 87;
	private static final int SIZE_OF_BRUSH_PREVIEW_W = 130;

	/**
	 * mBitmap is not recycled here, so the caller keeps ownership of it; the saved file names end
	 * with the timestamp and carry no extension.
	 */
	public static void create(Activity context, Bitmap mBitmap) {
		BitmapParamHelper.createDirIfNotExists(appDataDir1 + context.getPackageName() + appDataDir2);
		Date date = new Date();
		String tmpFileName = Environment.getExternalStorageDirectory().getPath()
				+ appDataDir1 + context.getPackageName() + appDataDir2 + appData2 + "object"
				+ date.getTime();
		File tmpFile = new File(tmpFileName);
		BitmapParamHelper.saveBitmap(context, mBitmap, tmpFile, CompressFormat.PNG, 100);

		Bitmap bitmap = Bitmap.createBitmap(SIZE_OF_BRUSH_PREVIEW_W,
				SIZE_OF_BRUSH_PREVIEW_H, Config.ARGB_8888);
		Matrix m = new Matrix();
		float newscaleH = SIZE_OF_BRUSH_PREVIEW_H / (float) mBitmap.getHeight();
		float newscaleW = SIZE_OF_BRUSH_PREVIEW_W / (float) mBitmap.getWidth();
		float finalScale;
		// The smaller ratio fits the whole image and keeps its aspect ratio: a 260x100 source
		// gives 0.87 for height and 0.5 for width, so 0.5 is used and it draws 130x50 from the
		// top-left corner.
		if (newscaleH > newscaleW) {
			finalScale = newscaleW;
		} else {
			finalScale = newscaleH;
		}
		m.preScale(finalScale, finalScale);
		Canvas bcanvas = new Canvas(bitmap);
		// The white fill covers whatever the scaled image leaves empty, because a new ARGB_8888
		// bitmap starts transparent.
		bcanvas.drawColor(Color.WHITE);
		bcanvas.drawBitmap(mBitmap, m, PaintHelper.getOrdinaryPaint());

		String tmpFileName2 = Environment.getExternalStorageDirectory().getPath()
				+ appDataDir1 + context.getPackageName() + appDataDir2 + appData2 + filename
				+ date.getTime();
		File tmpFile2 = new File(tmpFileName2);
		BitmapParamHelper.saveBitmap(context, bitmap, tmpFile2, CompressFormat.PNG, 100);

		if (bitmap != null) {
			bitmap.recycle();
		}

		// The full-size path goes in both the third and the fifth argument, with the preview path
		// between them.
		FillDataBaseHelper.addItemToDB(context, USER_CONTENT_CONST, tmpFileName, tmpFileName2,
				tmpFileName);
	}

	/**
	 * Unlike the static form, this recycles both mBitmap and previewBitmap, so the caller must not
	 * use either after it returns; the preview is saved as given, without resizing.
	 */
	public void create(Activity context, Bitmap mBitmap, Bitmap previewBitmap) {
		BitmapParamHelper.createDirIfNotExists(appDataDir1 + context.getPackageName() + appDataDir2);
		Date date = new Date();
		String tmpFileName = Environment.getExternalStorageDirectory().getPath()
				+ appDataDir1 + context.getPackageName() + appDataDir2 + appData2 + "object"
				+ date.getTime();
		File tmpFile = new File(tmpFileName);
		BitmapParamHelper.saveBitmap(context, mBitmap, tmpFile, CompressFormat.PNG, 100);
		
		String tmpFileName2 = Environment.getExternalStorageDirectory().getPath()
				+ appDataDir1 + context.getPackageName() + appDataDir2 + appData2 + filename
				+ date.getTime();
		File tmpFile2 = new File(tmpFileName2);
		BitmapParamHelper.saveBitmap(context, previewBitmap, tmpFile2, CompressFormat.PNG, 100);
		
		if (previewBitmap != null) {
			previewBitmap.recycle();
		}
		
		FillDataBaseHelper.addItemToDB(context, USER_CONTENT_CONST, tmpFileName, tmpFileName2,
				tmpFileName);
		
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}
}
