package com.lanleria.android.imagecommon.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.lanleria.android.photomontage.AppRun;
import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A caller of the brush screens: a real PNG behind a file Uri, strokes on the canvas, the dialogs, the result. */
class BrushRun {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A w x h PNG of one colour, as a caller keeps its working image. */
	static Uri png(String name, int w, int h, int color) throws Exception {
		// Both halves get the same colour.
		return png(name, w, h, color, color);
	}

	/** A w x h PNG, left half of one colour, right half of another. */
	static Uri png(String name, int w, int h, int left, int right) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(left);
		Paint paint = new Paint();
		paint.setColor(right);
		// The right half starts at w / 2 (integer division). For w 200 that gives x 0-99 on the
		// left and 100-199 on the right.
		new Canvas(b).drawRect(w / 2, 0, w, h, paint);
		File f = new File(context().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so tests can compare exact pixel values.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	static <T extends Activity> T start(Class<T> screen, Uri image) {
		return start(new Intent(context(), screen).setData(image));
	}

	/**
	 * The screens inflate their layout with LayoutInflater.from(getBaseContext()); on Android the base context's
	 * inflater belongs to the activity (its outer context), so android:onClick finds the handlers. Robolectric gives
	 * an activity its own base context with robolectric.createActivityContexts (set in the pom).
	 */
	static <T extends Activity> T start(Intent intent) {
		return AppRun.start(intent);
	}

	/** Screen point of an image pixel: the screens fit the image to the display and centre it. */
	static float[] screen(Activity a, Uri image, float x, float y) {
		// Decoded only to learn the image size. getPath() means only file Uris work here.
		Bitmap b = BitmapFactory.decodeFile(image.getPath());
		DisplayMetrics m = a.getResources().getDisplayMetrics();
		// This is the fit scale. For example, a 200 x 100 image on a 320 x 470 screen gives
		// min(1.6, 4.7) = 1.6. That shows 320 x 160 starting at y (470 - 160) / 2 = 155.
		float s = Math.min((float) m.widthPixels / b.getWidth(), (float) m.heightPixels / b.getHeight());
		return new float[] { (m.widthPixels - b.getWidth() * s) / 2 + x * s, (m.heightPixels - b.getHeight() * s) / 2 + y * s };
	}

	/**
	 * A finger drawn over the canvas from one image pixel to another, in small moves. The tests' 200 x 100 images
	 * show at y 155-315 of the 320 x 470 screen; strokes keep off the buttons and panels beside and over the canvas.
	 */
	static void stroke(Activity a, Uri image, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// Eleven points, i = 0..10, give a DOWN, then MOVEs, then an UP at the last point. The
		// event times t + i keep them in order.
		for (int i = 0; i <= 10; i++) {
			float[] p = screen(a, image, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, p[0], p[1], 0));
			if (i == 10) {
				a.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_UP, p[0], p[1], 0));
			}
		}
		// Lets posted redraws and handlers run before the caller checks anything.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the visible view that has the text or the onClick id name. */
	static void click(Activity a, String textOrId) {
		View v = find(a.getWindow().getDecorView(), textOrId);
		assertNotNull("no view " + textOrId, v);
		// performClick returns false when no click handler is set, so this asserts that a handler
		// ran.
		assertTrue(v.performClick());
		idle();
	}

	static View find(View v, String textOrId) {
		// Depth-first, so the first match in child order wins. Ids are checked only when positive,
		// because a view without an id has no resource entry name.
		if (v instanceof TextView && textOrId.contentEquals(((TextView) v).getText())
				|| v.getId() > 0 && textOrId.equals(v.getResources().getResourceEntryName(v.getId()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), textOrId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Picks a row of the list dialog just opened (mode or texture list); returns the row's title. */
	static String pickFromList(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ListView list = (ListView) d.findViewById(com.lanleria.android.imagecommon.R.id.listview);
		// Builds the row from the adapter instead of reading laid-out children, which may not
		// exist yet. The position is also passed as the item id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		idle();
		return ((TextView) row.findViewById(com.lanleria.android.imagecommon.R.id.text)).getText().toString();
	}

	static AlertDialog latestAlert() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** next: the screen writes the image back into the caller's file and returns it with result code 2. */
	static Bitmap next(Activity a, String nextButton, Uri image) {
		click(a, nextButton);
		// The result is read only after the screen has finished.
		AppRun.waitFinished(a);
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(image, shadowOf(a).getResultIntent().getData());
		return BitmapFactory.decodeFile(image.getPath());
	}
}
