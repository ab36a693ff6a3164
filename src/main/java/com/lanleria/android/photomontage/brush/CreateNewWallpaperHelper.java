/*
 * Scales a bitmap to fit a given width and height, saves it as a PNG under the app's temp folder
 * on external storage, and draws a fixed 130×87 preview of it on white, which is saved beside it.
 * Both file paths are then registered in the database under the given constant id.
 * createNewWallpaper is the full-size entry point and delegates to the sized variant.
 * showTrialDialog tells a free user how many own backgrounds remain. It offers to open the paid
 * version or earn the full version, and it adds a cancel button only while some remain.
 */
package com.lanleria.android.photomontage.brush;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.ContextThemeWrapper;

import com.lanleria.android.common.getjar.GetJarActivity;
import com.lanleria.android.common.version.AbstractVersionAnalyzer;
import com.lanleria.android.common.version.VersionAnalyzerFactory;

import com.lanleria.android.imagecommon.database.FillDataBaseHelper;
import com.lanleria.android.imagecommon.operations.bitmap.BitmapParamHelper;
import com.lanleria.android.imagecommon.operations.bitmap.PaintHelper;
import com.lanleria.android.photomontage.R;

import java.io.File;
import java.util.Date;

/**
 * Class for save new wallpaper image to the database
 * 
 *
 */
public class CreateNewWallpaperHelper {
	
	/**
	 * Size of brush preview w(px) 
	 */
	private static final int SIZE_OF_BRUSH_PREVIEW_W = 130;
	
	/**
	 * Size of brush preview h(px) 
	 */
	private static final int SIZE_OF_BRUSH_PREVIEW_H = 87;
	
	/**
	 * App data place 1
	 */
	private static String appDataDir1 = "/Android/data/";
	/**
	 * App data place 2
	 */
	private static String appDataDir2 = "/temp";
	/**
	 * Path separator before the file name
	 */
	private static String appData2 = "/";
	
	/**
	 * Base preview file name
	 */
	private static String filename = "bitmapOrig";
	
	/**
	 * Method to add item to db
	 * 
	 * @param rezultBitmap
	 * @param context
	 * @param _idConst
	 */
	public static void createNewWallpaper(Bitmap rezultBitmap, Context context, 
			long _idConst) {
		// Passing the bitmap's own width and height makes the scale 1, so the saved copy has the
		// same size.
		createNewWallpaperWithCustomSize(rezultBitmap, context, _idConst, 
				rezultBitmap.getWidth(), rezultBitmap.getHeight());
	}
	
	public static void createNewWallpaperWithCustomSize(Bitmap rezultBitmap, Context context, 
			long _idConst, int w, int h) {
		
		float scale = 1;
		// The smaller of the two ratios is used so the result fits inside w×h and keeps its aspect
		// ratio. Example: 1000×500 into 400×400 gives ratios 0.4 and 0.8, so the scale is 0.4 and
		// the output is 400×200.
		if((float)w/rezultBitmap.getWidth() < (float)h/rezultBitmap.getHeight()) 
			scale = (float)w/rezultBitmap.getWidth();
		else 
			scale = (float)h/rezultBitmap.getHeight();
		
		// The casts truncate fractional sizes. If either side truncates to 0, createBitmap throws
		// IllegalArgumentException.
		Bitmap mBitmap = Bitmap.createBitmap((int)(rezultBitmap.getWidth()*scale), 
				(int)(rezultBitmap.getHeight()*scale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		
		Matrix matrix = new Matrix();
		
		matrix.preScale(scale, 
				scale);
		
		canvas.drawBitmap(rezultBitmap, matrix,  PaintHelper.getOrdinaryPaint());
		
		
		// The directory argument leaves out the external storage root that the file paths below
		// add in front.
		BitmapParamHelper.createDirIfNotExists(appDataDir1 + context.getPackageName() + appDataDir2);
		
		// One Date is shared, so both files carry the same millisecond suffix, as in "brush" plus
		// t and "bitmapOrig" plus t.
		Date date = new Date();
		
		String tmpFileName = Environment.getExternalStorageDirectory().getPath()+
				appDataDir1 + context.getPackageName() + appDataDir2 + 
				appData2 + "brush" + date.getTime();
		
		File tmpFile;
		tmpFile = new File(tmpFileName);
		
		BitmapParamHelper.saveBitmap(context, mBitmap, tmpFile, Bitmap.CompressFormat.PNG, 100);
		
		Bitmap bitmap = Bitmap.createBitmap(SIZE_OF_BRUSH_PREVIEW_W, SIZE_OF_BRUSH_PREVIEW_H, Bitmap.Config.ARGB_8888);
		
		Matrix previewMatrix = new Matrix();
		// The preview uses the larger ratio, so the image covers the whole 130×87 area. Example: a
		// 400×200 bitmap gives 0.435 for height and 0.325 for width, so the scale is 0.435. Each
		// translate term equals the preview size minus the bitmap size times its own ratio, which
		// is 0 up to float rounding. The image is therefore drawn from the top-left corner, and
		// any overflow is cut off on the right or bottom.
		float newscaleH = (float)SIZE_OF_BRUSH_PREVIEW_H/(float)mBitmap.getHeight();
		float newscaleW = (float)SIZE_OF_BRUSH_PREVIEW_W/(float)mBitmap.getWidth();
		float finalScale = newscaleH;
		if(newscaleH < newscaleW) finalScale = newscaleW;
		previewMatrix.preScale(finalScale, finalScale);
		previewMatrix.preTranslate(SIZE_OF_BRUSH_PREVIEW_W - mBitmap.getWidth()*newscaleW, 
				(SIZE_OF_BRUSH_PREVIEW_H
						- mBitmap.getHeight()*newscaleH));
		Canvas bcanvas = new Canvas(bitmap);
		// The white fill shows through wherever the scaled image has transparent pixels.
		bcanvas.drawColor(Color.WHITE);
		bcanvas.drawBitmap(mBitmap, previewMatrix,  PaintHelper.getOrdinaryPaint());
		
		String tmpFileName1 = Environment.getExternalStorageDirectory().getPath()+
				appDataDir1 + context.getPackageName() + appDataDir2 + 
				appData2 + filename + date.getTime();
		
		tmpFile = new File(tmpFileName1);
		
		BitmapParamHelper.saveBitmap(context, bitmap, tmpFile, Bitmap.CompressFormat.PNG, 100);
		// The preview is recycled only after it has been written to its file.
		if(bitmap!=null)
			bitmap.recycle();
		
		// The full-size path is passed in both the third and fifth positions, with the preview
		// path between them.
		FillDataBaseHelper.addItemToDB(context, _idConst, tmpFileName, tmpFileName1, 
				tmpFileName);
	}

	/**
	 * Free version: how many own backgrounds are left, with the offer of the full version
	 */
	public static void showTrialDialog(final GetJarActivity activity, int numberOfAvailableWallpapers) {
		// The analyzer is final so the positive button's listener can use it later.
		final AbstractVersionAnalyzer versionAnalyzer = VersionAnalyzerFactory.createVersionAnalizer(activity);

		// The message is the first string, the count and the second string, joined by single
		// spaces.
		String textString = activity.getString(R.string.trialVersionWallpaperConstructorTextFirstPart) + " " + numberOfAvailableWallpapers + " " + activity.getString(R.string.trialVersionWallpaperConstructorTextSecondPart);

		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.TextAppearance_Theme_Dialog));

		helpBuilder.setTitle(R.string.trialVersionWallpaperConstructorTittle);

		helpBuilder.setMessage(textString);

		helpBuilder.setPositiveButton(R.string.dialogBuyOnMarket, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				versionAnalyzer.openPaidVersion();

			}
		});

		helpBuilder.setNeutralButton(R.string.dialogEarnByGetjar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				activity.earnFullVersionByGetJar();

			}
		});

		// When the count is 0 or less, no cancel button is added, so only the buy and earn buttons
		// are offered.
		if (numberOfAvailableWallpapers > 0){
			helpBuilder.setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}

		helpBuilder.create().show();
	}
}
