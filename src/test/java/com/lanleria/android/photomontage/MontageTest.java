package com.lanleria.android.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import com.lanleria.android.common.apps.SendImageToIMagicHelper;
import com.lanleria.android.imagecommon.FinalActivity;
import com.lanleria.android.imagecommon.Images;
import com.lanleria.android.photomontage.brush.EraserBrushActivity;
import com.lanleria.android.photomontage.canvas.AddCanvasWithMovementObjectActivity;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J5-J7: start screen -> montage editor -> eraser -> final screen, driven by taps and touches. */
@RunWith(RobolectricTestRunner.class)
public class MontageTest {

	/**
	 * Colours are only ever compared through near(), so JPEG and scaling drift within 24 per
	 * channel still match.
	 */
	static final int SKY = 0xff78b4eb; // drawable b_1_1, the catalogue's free built-in background
	static final int OBJECT = 0xfff5821e; // drawable m03, the newest sample object, first in the start screen gallery
	static final int SIGN = 0xffe61e78; // drawable edit_in_imagic, the free version's watermark

	/**
	 * Replaced on every launch(); settle() and the tests run queued AsyncTasks through it.
	 */
	static PausedExecutorService background;

	/** The media store, as far as the media scanner uses it: records the scanned paths. */
	public static class MediaStoreScanner extends ContentProvider {
		/**
		 * Copy-on-write because call() may come from another thread while the test polls the list.
		 * It is static, so it outlives one test and must be cleared before use.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<>();

		@Override public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			return new Bundle();
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The start screen after a launch; AsyncTasks then run when settle() lets them. */
	static StartActivity launch() {
		StartActivity start = AppRun.launch();
		// AsyncTasks queue here instead of running, so a test can run the background part alone
		// and look at the state before the UI-thread part.
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// a device's free memory (the editor keeps availMem / 3 MB - 3 objects unmerged)
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MB gives 512 / 3 - 3 = 167 unmerged objects, far more than the two these tests add.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) start.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		return start;
	}

	/** Runs the background tasks and the main looper until both are idle. */
	static void settle() {
		// Looper work can queue new background tasks and the reverse, so this loops until an idle
		// pass leaves no background task queued.
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		settle();
	}

	static void pick(Gallery g, int position) {
		// Only the position and id matter to the listener. Child 0 is passed as the view whatever
		// the position.
		g.performItemClick(g.getChildAt(0), position, g.getAdapter().getItemId(position));
		settle();
	}

	static void touch(Activity a, int action, float x, float y) {
		// Coordinates are window coordinates, because the event goes through the activity's
		// dispatch.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(Activity a, float x, float y) {
		touch(a, MotionEvent.ACTION_DOWN, x, y);
		touch(a, MotionEvent.ACTION_UP, x, y);
		settle();
	}

	static void drag(Activity a, float x0, float y0, float x1, float y1) {
		touch(a, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 4; i++) {
			// Four equal steps that end exactly on the target; 100 to 40 moves through 85, 70, 55,
			// 40.
			touch(a, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
		}
		touch(a, MotionEvent.ACTION_UP, x1, y1);
		settle();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title(AlertDialog d) {
		// Null when there is no dialog or it was dismissed, so a title check then fails as an
		// assertion, not a NullPointerException.
		return d == null || !d.isShowing() ? null : shadowOf(d).getTitle().toString();
	}

	static void press(AlertDialog d, int button) {
		assertTrue(d.getButton(button).performClick());
		settle();
	}

	/** What the editor's drawing view shows (it is the first child of the screen's root). */
	static Bitmap screen(Activity a) {
		// Depends on the layout order: the drawing view must be the first child of the first child
		// of the content frame.
		View v = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The view must already be laid out; createBitmap throws for a width or height of 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static boolean near(int color, int expected) {
		// Checks blue, green and red (shifts 0, 8, 16) and ignores alpha. 0xff80b0e0 is near SKY,
		// with differences 11, 4, 8.
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs(((color >> shift) & 0xff) - ((expected >> shift) & 0xff)) > 24) {
				return false;
			}
		}
		return true;
	}

	/** First and last x of the given colour on row y. */
	static int[] run(Bitmap b, int y, int color) {
		// Both stay -1 when the colour is not on the row.
		int first = -1, last = -1;
		for (int x = 0; x < b.getWidth(); x++) {
			if (near(b.getPixel(x, y), color)) {
				if (first < 0) first = x;
				last = x;
			}
		}
		return new int[] {first, last};
	}

	/** First and last y of the given colour in column x. */
	static int[] column(Bitmap b, int x, int color) {
		int first = -1, last = -1;
		for (int y = 0; y < b.getHeight(); y++) {
			if (near(b.getPixel(x, y), color)) {
				if (first < 0) first = y;
				last = y;
			}
		}
		return new int[] {first, last};
	}

	/** The button with the given text (buttons of the final screen that have no id). */
	static View button(View v, String text) {
		// Depth-first; returns the first exact text match. On null, click(Activity, String) fails
		// with a NullPointerException.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = button(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static void click(Activity a, String text) {
		assertTrue(button(a.getWindow().getDecorView(), text).performClick());
		settle();
	}

	static void assertStore(Activity a, String pkg) {
		Intent intent = started(a);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + pkg, intent.getDataString());
	}

	/** An installed Lanleria app whose start activity takes ACTION_RUN. */
	static void install(String pkg, String activity) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = 1;
		// The app's single activity, linked to the same ApplicationInfo as the package.
		ActivityInfo start = new ActivityInfo();
		start.packageName = pkg;
		start.name = activity;
		info.activities = new ActivityInfo[] {start};
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		start.applicationInfo = info.applicationInfo;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static Bitmap image(Uri uri) {
		// Reads the Uri's path as a file, so it only works for file Uris.
		return BitmapFactory.decodeFile(uri.getPath());
	}

	static List<?> objects(AddCanvasWithMovementObjectActivity editor) {
		// Private fields are read by name, so renaming a field breaks these tests only at run
		// time.
		return ReflectionHelpers.getField(editor, "SimpleObjectList");
	}

	static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	static Intent started(Activity a) {
		// Each call takes the next started intent off the queue, so checks must follow the order
		// the activities were started in.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started by " + a.getClass().getSimpleName(), intent);
		return intent;
	}

	static String pref(Context c, String key) {
		return PreferenceManager.getDefaultSharedPreferences(c).getString(key, null);
	}

	/** The editor on the tapped sample object, the help background behind it. */
	static AddCanvasWithMovementObjectActivity openEditor(StartActivity start) {
		pick((Gallery) start.findViewById(R.id.galleryStartActivity), 0);
		AddCanvasWithMovementObjectActivity editor = AppRun.next(start);
		settle();
		return editor;
	}

	@Test
	public void composeEraseAndFinish() throws Exception {
		StartActivity start = launch();
		AddCanvasWithMovementObjectActivity editor = openEditor(start);
		assertEquals(1, objects(editor).size());

		// the bottom gallery: the catalogue's categories, then the backgrounds of one
		Gallery catalogue = (Gallery) editor.findViewById(R.id.mygallery);
		assertEquals(3, catalogue.getAdapter().getCount()); // user backgrounds, sky, meadow
		pick(catalogue, 1);
		assertEquals(4, catalogue.getAdapter().getCount()); // back, three backgrounds
		pick(catalogue, 2); // isFree 0
		assertEquals(editor.getString(R.string.paidObjectTitle), title(alert()));
		alert().dismiss();
		// the download task only loads the background; the shown one is replaced on the UI thread
		Bitmap before = field(editor, "mainBitmap");
		catalogue.performItemClick(catalogue.getChildAt(0), 1, catalogue.getAdapter().getItemId(1));
		background.runAll();
		assertFalse(before.isRecycled());
		assertTrue(before == field(editor, "mainBitmap"));
		settle();
		pick(catalogue, 1);
		// The favourite background is stored as the item id in string form, with the user flag
		// false.
		long sky = catalogue.getAdapter().getItemId(1);
		assertEquals(sky + "", pref(editor, "keyfavoriteBackground"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(editor).getBoolean("keyfavoriteBackgroundIsUser", true));

		Bitmap shown = screen(editor);
		int y = shown.getHeight() / 2;
		assertTrue(near(shown.getPixel(5, y), SKY));
		int[] object = run(shown, y, OBJECT);
		int width = object[1] - object[0];
		// More than 100 px wide, so a tap 20 px in from its left edge lands on it.
		assertTrue("object " + object[0] + ".." + object[1], width > 100);

		// a tap selects the object, a drag moves it, done keeps it there
		float x = object[0] + 20;
		tap(editor, x, y);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.sizeBar).getVisibility());
		drag(editor, x, y, x - 60, y);
		click(editor, R.id.doneButton);
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.sizeBar).getVisibility());
		assertEquals(object[0] - 60, run(screen(editor), y, OBJECT)[0], 2);
		x -= 60;

		// the on-canvas icons sit round a fixed joystick: rotate, then undo drops the turn
		Object first = objects(editor).get(0);
		// The icons are placed from c = 2.5r: rotate at (c+r, c-r/2), mirror (c, c-r), down (c-r,
		// c+r/2), up (c+r, c+r/2), delete (c, c+r). With r = 20, rotate is at (70, 40). Each use
		// needs the object selected by a tap first.
		float r = field(first, "BUTTON_RADIUS"), c = 2.5f * r;
		tap(editor, x, y);
		drag(editor, c + r, c - r / 2, c + r + 30, c - r / 2 + 30);
		assertTrue((float) field(first, "rotation") > 10);
		click(editor, R.id.unDoneButton);
		assertEquals(0f, (float) field(first, "rotation"), 0.01);
		// mirror
		tap(editor, x, y);
		tap(editor, c, c - r);
		assertEquals((int) field(first, "REFLECTION_MOD_ON"), (int) field(first, "REFLECTION_MOD"));
		// the size bar scales it; done keeps the size
		View sizeBar = editor.findViewById(R.id.sizeBar);
		int[] at = new int[2];
		sizeBar.getLocationInWindow(at);
		drag(editor, at[0] + sizeBar.getWidth() / 2, at[1] + sizeBar.getHeight() / 2,
				at[0] + sizeBar.getWidth() * 7 / 8, at[1] + sizeBar.getHeight() / 2);
		click(editor, R.id.doneButton);
		int[] scaled = run(screen(editor), y, OBJECT);
		assertTrue("scaled " + scaled[0] + ".." + scaled[1], scaled[1] - scaled[0] > width + 20);

		// a second object from the top gallery: lower, raise, then delete it
		pick((Gallery) editor.findViewById(R.id.galleryOfUserObject), 2);
		// A newly added object is appended, so it is at index 1 until it is lowered.
		Object second = objects(editor).get(1);
		tap(editor, c - r, c + r / 2); // down
		assertEquals(second, objects(editor).get(0));
		tap(editor, c + r, c + r / 2); // up
		assertEquals(second, objects(editor).get(1));
		click(editor, R.id.doneButton);
		// both lie under a tap at the centre: the list lets one be chosen
		float cx = field(second, "centerX"), cy = field(second, "centerY");
		tap(editor, cx, cy);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 picks the second object. No row view is needed.
		list.performItemClick(null, 1, 1);
		settle();
		assertTrue((boolean) field(second, "IS_CURRENT_OBJECT"));
		tap(editor, c, c + r); // delete, confirmed
		assertEquals(editor.getString(R.string.deleteObjectTitle), title(alert()));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, objects(editor).size());
		click(editor, R.id.fpBtnList); // with one object the list button selects it
		assertEquals(View.VISIBLE, sizeBar.getVisibility());
		click(editor, R.id.doneButton);

		// control hides the galleries and the top panel, a second tap shows them
		click(editor, R.id.controlImageView);
		assertEquals(View.INVISIBLE, catalogue.getVisibility());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.galleryOfUserObject).getVisibility());
		click(editor, R.id.controlImageView);
		assertEquals(View.VISIBLE, catalogue.getVisibility());
		// zoom: fit screen <-> twice the size round the centre; in the move mode a drag pans the canvas
		int mx = (scaled[0] + scaled[1]) / 2;
		int[] column = column(screen(editor), mx, OBJECT);
		click(editor, R.id.fpBtnZoomFeet);
		Bitmap zoomed = screen(editor);
		// Zoom doubles round the centre, so p maps to 2p - size/2. With a height of 470, a top
		// edge at 200 lands at 165.
		int[] bigger = column(zoomed, 2 * mx - zoomed.getWidth() / 2, OBJECT);
		assertEquals(2 * column[0] - zoomed.getHeight() / 2, bigger[0], 3);
		click(editor, R.id.fpBtnZoomFeet);
		click(editor, R.id.fpBtnZoom);
		drag(editor, 30, y, 70, y);
		// In move mode a 40 px drag pans the whole canvas by 40.
		assertEquals(scaled[0] + 40, run(screen(editor), y, OBJECT)[0], 2);
		// Pans back, so later coordinates match the unzoomed layout again.
		drag(editor, 70, y, 30, y);
		click(editor, R.id.fpBtnZoom);
		pick(catalogue, 3); // downloadStatus 2: asks, then fails without network; the sky stays, next goes on
		assertEquals(editor.getString(R.string.downloadObjectDialogTitle), title(alert()));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(editor.getString(R.string.internetErrorTitle), title(alert()));
		alert().dismiss();
		Bitmap composed = screen(editor);
		assertTrue(near(composed.getPixel(5, y), SKY));

		// next: the eraser on the merged image, the background underneath
		click(editor, R.id.fpBtnOK);
		EraserBrushActivity eraser = AppRun.next(editor);
		settle();
		Dialog help = ShadowDialog.getLatestDialog();
		help.findViewById(R.id.dialogOkButton).performClick();
		// the image is centred in the display, as the editor centred it
		int top = (eraser.getResources().getDisplayMetrics().heightPixels - (int) (float) field(eraser, "realSizeY")) / 2;
		// Rows 40 px above and below the centre row: one is erased, the other erased and then
		// painted back.
		int erase = y - 40, back = y + 40;
		drag(eraser, scaled[0] - 10, erase, scaled[1] + 10, erase);
		drag(eraser, scaled[0] - 10, back, scaled[1] + 10, back);
		click(eraser, R.id.changeHistoricalModButton); // history: paints the objects back
		drag(eraser, scaled[0] - 10, back, scaled[1] + 10, back);

		// next: the final screen with the part of the background
		click(eraser, R.id.fpBtnOK);
		FinalActivity result = AppRun.next(eraser);
		settle();
		assertTrue(eraser.isFinishing());
		// Cleared before the provider is registered, so only this save's scan is seen.
		MediaStoreScanner.scanned.clear();
		Robolectric.setupContentProvider(MediaStoreScanner.class, MediaStore.AUTHORITY);
		click(result, R.id.save);
		File album = new File(Environment.getExternalStorageDirectory(), "iMontage");
		File[] saved = album.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		// The scan report is not driven by settle(), so this waits up to 5 s of wall-clock time.
		for (long end = System.currentTimeMillis() + 5000; MediaStoreScanner.scanned.isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		assertEquals(saved[0].getCanonicalPath(), MediaStoreScanner.scanned.get(0));
		Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
		// 200x150 scaled by 320 / 200 = 1.6 gives 320x240.
		assertEquals(320, jpeg.getWidth()); // the background's area: 200x150 fitted to the 320x470 screen
		assertEquals(240, jpeg.getHeight());
		int mid = (scaled[0] + scaled[1]) / 2;
		assertTrue(near(jpeg.getPixel(5, 5), SKY));
		assertTrue(near(jpeg.getPixel(jpeg.getWidth() - 3, 5), SKY));
		assertTrue(near(jpeg.getPixel(mid, y - top), OBJECT)); // the object
		assertTrue(near(jpeg.getPixel(mid, erase - top), SKY)); // erased
		assertTrue(near(jpeg.getPixel(mid, back - top), OBJECT)); // painted back
		// Three pixels in from the bottom-right corner.
		assertTrue(near(jpeg.getPixel(jpeg.getWidth() - 3, jpeg.getHeight() - 3), SIGN)); // edit_in_imagic sign

		// share and set-as: choosers with the image (signed too) written for them
		click(result, R.id.share);
		Intent chooser = started(result);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(near(image(stream).getPixel(mid, y - top), OBJECT));
		click(result, R.id.set_as);
		// Set-as also goes through a chooser. Its inner intent carries the same Uri that share
		// wrote.
		Intent attach = started(result).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(stream, attach.getData());
		// the Facebook page, after a question
		click(result, "Facebook");
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://www.facebook.com/ExampleStudio", started(result).getDataString());
		// the competition is for the full version
		click(result, "Competition");
		assertEquals(result.getString(R.string.participateInCompetitionDialogTitle), title(alert()));
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(result.getString(R.string.paidObjectTitle), title(alert()));
		alert().dismiss();
		// iMagic: its store page, or the app itself with the image once installed
		click(result, R.id.runordownloadanotherappbutton);
		assertStore(result, "com.lanleria.imagic.free");
		install("com.lanleria.imagic.free", "photoedition.lanleria.StartActivity");
		click(result, R.id.runordownloadanotherappbutton);
		// Once installed, the app is started for a result, so the plain started-activity queue
		// does not hold it.
		ShadowActivity.IntentForResult run = shadowOf(result).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_RUN, run.intent.getAction());
		assertEquals("com.lanleria.imagic.free", run.intent.getComponent().getPackageName());
		assertEquals(23, run.intent.getIntExtra("fromApp", 0));
		assertTrue(near(image(run.intent.getData()).getPixel(mid, y - top), OBJECT));
		// the other Lanleria apps: iMontage itself is not offered; iCollage is not installed
		click(result, "More apps");
		AlertDialog apps = alert();
		assertEquals(result.getString(R.string.runImageApplicationHelperTitle), title(apps));
		// GONE is the row of the app the user is already in.
		assertEquals(View.GONE, apps.findViewById(R.id.runApplicationLinearLayout3).getVisibility());
		apps.findViewById(R.id.runApplicationButton2).performClick();
		assertStore(result, "com.lanleria.android.icollage.free");
		click(result, "More apps");
		alert().findViewById(R.id.runApplicationButton1).performClick();
		assertEquals("com.lanleria.imagic.free", shadowOf(result).getNextStartedActivityForResult().intent.getComponent().getPackageName());
		// sGallery: its store page, or its upload screen with the image
		click(result, "sGallery");
		assertStore(result, "com.lanleria.sgallery");
		install("com.lanleria.sgallery", "com.lanleria.sgallery.SplashActivity");
		click(result, "sGallery");
		assertEquals(result.getString(R.string.sGalleryUploadDialogTitle), title(alert()));
		press(alert(), DialogInterface.BUTTON_NEGATIVE); // anonymously
		Intent upload = started(result);
		assertEquals("com.lanleria.gallery.base.gui.FacebookMenu", upload.getComponent().getClassName());
		assertTrue(near(image(upload.getData()).getPixel(mid, y - top), OBJECT));

		// back from the final screen, then back twice in the editor: its catalogue root, then leave (confirmed)
		click(result, "Back");
		assertTrue(result.isFinishing());
		AppRun.returnResult(editor, eraser);
		back(editor);
		assertEquals(3, catalogue.getAdapter().getCount());
		back(editor);
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		AppRun.returnResult(start, editor);
		assertEquals(3, ((Gallery) start.findViewById(R.id.galleryStartActivity)).getAdapter().getCount());
	}

	@Test
	public void backOnTheEraserReturnsToTheEditor() {
		StartActivity start = launch();
		AddCanvasWithMovementObjectActivity editor = openEditor(start);
		click(editor, R.id.fpBtnOK);
		EraserBrushActivity eraser = AppRun.next(editor);
		settle();
		drag(eraser, 100, 200, 200, 200);
		back(eraser); // asks before dropping the brushing
		assertEquals(eraser.getString(R.string.discradDialogTitle), title(alert()));
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(eraser.isFinishing());
		click(eraser, R.id.fpBtnCancel);
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(eraser.isFinishing());
		AppRun.returnResult(editor, eraser);

		// the editor goes on; without brushing, back leaves the eraser at once
		click(editor, R.id.fpBtnOK);
		EraserBrushActivity again = AppRun.next(editor);
		settle();
		click(again, R.id.fpBtnCancel);
		assertTrue(again.isFinishing());
		assertEquals(1, objects(editor).size());
	}

	@Test
	public void purchaseDoneWhileTheCatalogueShowsItsCategories() {
		AddCanvasWithMovementObjectActivity editor = openEditor(launch());
		// Refreshing while the categories are shown must keep the three category entries, not
		// switch to a background list.
		editor.refreshAdapter(); // as onPaidDone does
		assertEquals(3, ((Gallery) editor.findViewById(R.id.mygallery)).getAdapter().getCount());
	}

	/** The final screen on a plain image; iMagic installed. */
	static FinalActivity finalScreen() {
		Uri image = Images.png(RuntimeEnvironment.getApplication(), "result.png", 40, 30, OBJECT);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class).setData(image);
		install("com.lanleria.imagic.free", "photoedition.lanleria.StartActivity");
		return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
	}

	/** A plain file where a folder should be: nothing can be written into it. */
	static void block(String folder) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), folder);
		// Makes the parent folders, so only the last path element becomes a plain file. The
		// assertion also proves the file did not exist before.
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
	}

	@Test
	public void openInIMagicWhenTheImageCannotBeWritten() throws Exception {
		FinalActivity result = finalScreen();
		block("android/data/" + result.getPackageName());
		result.findViewById(R.id.runordownloadanotherappbutton).performClick();
		assertNull(shadowOf(result).getNextStartedActivityForResult()); // no iMagic on a missing file
	}

	@Test
	public void saveToAnAlbumThatCannotBeWritten() throws Exception {
		FinalActivity result = finalScreen();
		block("iMontage");
		result.findViewById(R.id.save).performClick();
		assertEquals(result.SAVING_TO_SD, ShadowToast.getTextOfLatestToast()); // not "file is saved"
	}

	@Test
	public void openInIMagicAfterAPutImageOnlyCall() {
		FinalActivity result = finalScreen();
		// A put-image-only call marks the intent RUN_ONLY_CONST. The button click after it must
		// send 0, so that mark does not carry over.
		SendImageToIMagicHelper.runOrDownloadAnotherAppPutImageOnly(result, Images.read(result.getIntent().getData()), null, 23, 1);
		assertEquals(SendImageToIMagicHelper.RUN_ONLY_CONST, shadowOf(result).getNextStartedActivityForResult().intent.getIntExtra(SendImageToIMagicHelper.contentToGallery, -1));
		result.findViewById(R.id.runordownloadanotherappbutton).performClick();
		assertEquals(0, shadowOf(result).getNextStartedActivityForResult().intent.getIntExtra(SendImageToIMagicHelper.contentToGallery, -1));
	}

	static void back(Activity a) {
		// Only the key-down is dispatched; the assertions after each back() rely on that being
		// enough.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}
}
