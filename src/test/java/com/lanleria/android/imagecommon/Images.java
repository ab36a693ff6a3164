package com.lanleria.android.imagecommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Real PNG files for the library screens' tests. */
public class Images {

	/** A w x h PNG filled with one colour, in the app's files folder; its file Uri. */
	public static Uri png(Context context, String name, int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Every pixel gets the one colour.
		bitmap.eraseColor(color);
		File file = new File(context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the exact colour comes back when the file is read.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return Uri.fromFile(file);
	}

	public static Bitmap read(Uri uri) {
		// decodeFile returns null when the file is missing or not an image. This becomes a failed
		// assertion.
		Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
		if (bitmap == null) {
			throw new AssertionError("no image in " + uri);
		}
		return bitmap;
	}

	/** True when the pixel is within tol of the colour on each channel. */
	public static boolean near(int pixel, int color, int tol) {
		// Alpha is not compared.
		return Math.abs(Color.red(pixel) - Color.red(color)) <= tol
				&& Math.abs(Color.green(pixel) - Color.green(color)) <= tol
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) <= tol;
	}
}
