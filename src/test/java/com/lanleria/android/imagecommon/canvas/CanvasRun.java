package com.lanleria.android.imagecommon.canvas;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.lanleria.android.imagecommon.database.FillDataBaseActivity;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.photomontage.AppRun;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the caller of a library canvas screen does: a real PNG behind a file Uri, the catalogue, touches, waits. */
class CanvasRun {

	/**
	 * The two halves of every test photo; assertions compare pixels against these colours with
	 * near().
	 */
	static final int LEFT = Color.RED, RIGHT = Color.BLUE;

	/**
	 * Display size in pixels, 320 x 470 here; a display-sized photo maps 1:1 onto the screen.
	 */
	static int width() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
	}

	static int height() {
		return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
	}

	/** A display-sized photo, red left half, blue right half, written as PNG; its file Uri. */
	static Uri photo(String name) throws Exception {
		return photo(name, width(), height());
	}

	/** A w x h photo, red left half, blue right half (480 x 320 shows at 2/3 on the 320 x 470 display). */
	static Uri photo(String name, int w, int h) throws Exception {
		// The bitmap starts fully transparent, so any pixel not drawn reads alpha 0.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(LEFT);
		// Only x from w / 2 up is blue. For odd w, w / 2 rounds down: w 320 gives red 0..159 and
		// blue 160..319.
		c.clipRect(w / 2, 0, w, h);
		c.drawColor(RIGHT);
		// A second photo with the same name overwrites the file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNG is lossless, so the two colours read back exactly.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Screens write their result back to this file, and read() decodes the same path.
		return Uri.fromFile(f);
	}

	static Bitmap read(Uri uri) {
		// decodeFile gives null for a missing or undecodable file; the assertion names the Uri.
		Bitmap b = BitmapFactory.decodeFile(uri.getPath());
		assertNotNull("no image at " + uri, b);
		return b;
	}

	/** The library's start imports the raw catalogues (frames, objects, art brushes...) this way. */
	static void importCatalogue() {
		// The screens query the catalogue rows, so the import must be done before any of them
		// starts.
		Activity fill = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), FillDataBaseActivity.class));
		AppRun.waitFinished(fill);
	}

	/**
	 * A null extra adds no extra, and value is then ignored.
	 */
	static <T extends Activity> T start(Class<T> screen, Uri data, String extra, boolean value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).setData(data);
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		return start(intent);
	}

	/** Starts the screen on a device with memory to spare. */
	static <T extends Activity> T start(Intent intent) {
		// a device with memory to spare: the object screens allow availMem / 3 MB - 3 objects
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// The memory info must be set before the screen starts. With 512 MB available, 512 / 3 - 3
		// gives 167 objects.
		memory.availMem = 512L << 20;
		memory.totalMem = 1024L << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		return AppRun.start(intent);
	}

	/** The activity the given one started, started in turn. */
	static <T extends Activity> T next(Activity from) {
		// This removes the intent from the queue; callers that only need to wait on it use
		// peekNextStartedActivity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started by " + from.getClass().getSimpleName(), intent);
		return start(intent);
	}

	/** Runs the main looper (and lets the AsyncTasks work) until the condition holds. */
	static void until(String what, BooleanSupplier condition) {
		// Uses a 30-second wall-clock bound. Each pass first runs the queued main-looper work, so
		// results posted by AsyncTasks are seen before the check.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The pause gives background threads time to run between passes.
			SystemClock.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AdapterView<?> list, int position) {
		// The list's children are only the visible items. getChildAt gives null for a position
		// that is not laid out.
		int child = position - list.getFirstVisiblePosition();
		list.performItemClick(list.getChildAt(child), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** A touch event handed to the window (a::dispatchTouchEvent) or to a view, as the system does. */
	static void touch(Predicate<MotionEvent> target, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and event time are both now, with no meta state. The target's boolean result is
		// ignored.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		target.test(e);
		// The event is recycled once the target returns, so a target must not keep it.
		e.recycle();
	}

	static void tap(Predicate<MotionEvent> target, float x, float y) {
		touch(target, MotionEvent.ACTION_DOWN, x, y);
		touch(target, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	static void drag(Activity a, float x0, float y0, float x1, float y1) {
		touch(a::dispatchTouchEvent, MotionEvent.ACTION_DOWN, x0, y0);
		// Five moves in equal fifths; the last lands on the end point. Example: from (80, 117) to
		// (120, 150), the first move is (88, 123.6).
		for (int i = 1; i <= 5; i++) {
			touch(a::dispatchTouchEvent, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		}
		touch(a::dispatchTouchEvent, MotionEvent.ACTION_UP, x1, y1);
		idle();
	}

	/** What the screen's drawing view shows (it is the first view of the layout). */
	static Bitmap screen(Activity a) {
		// This assumes the layout root is a ViewGroup.
		View view = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Display-sized whatever the view's size. Where the view draws nothing, the pixel keeps
		// alpha 0.
		Bitmap b = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	static AlertDialog dialog() {
		// This is the latest dialog of the test, possibly already dismissed; press() checks
		// isShowing.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	static String title(AlertDialog d) {
		// String.valueOf turns a null title into "null" instead of throwing.
		return String.valueOf(shadowOf(d).getTitle());
	}

	static void press(AlertDialog d, int which) {
		assertTrue(d.isShowing());
		d.getButton(which).performClick();
		idle();
	}

	static Cursor rows(long parentId) {
		IMagicDbAdapter db = new IMagicDbAdapter(RuntimeEnvironment.getApplication()).open();
		return db.fetchAllTodosWithCurrentParentId(parentId);
	}

	static boolean near(int color, int expected) {
		// Each channel, alpha included, may differ by at most 11, to absorb scaling and blending.
		return Math.abs(Color.red(color) - Color.red(expected)) < 12 && Math.abs(Color.green(color) - Color.green(expected)) < 12
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 12 && Math.abs(Color.alpha(color) - Color.alpha(expected)) < 12;
	}
}
