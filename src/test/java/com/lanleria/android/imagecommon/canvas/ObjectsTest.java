package com.lanleria.android.imagecommon.canvas;

import static com.lanleria.android.imagecommon.canvas.CanvasRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItemListBuilder;
import com.lanleria.android.imagecommon.canvas.activity.AddCanvasWithMovementObjectActivity;
import com.lanleria.android.imagecommon.database.FillDataBaseHelper;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** L9: catalogue and user objects placed on the caller's photo, moved, scaled, rotated, mirrored, reordered, deleted. */
@RunWith(RobolectricTestRunner.class)
public class ObjectsTest {

	/**
	 * DISC is the catalogue disc's colour as the assertions expect it.
	 */
	static final int DISC = Color.rgb(230, 60, 50), GREEN = Color.GREEN, MAGENTA = Color.MAGENTA;

	/** A user object as the create-object screens leave it: a PNG, its preview and a row under 600000. */
	static void userObject() throws Exception {
		// A 120 x 40 bar, green on the left 60 px and magenta on the right 60 px.
		Bitmap b = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(GREEN);
		c.clipRect(60, 0, 120, 40);
		c.drawColor(MAGENTA);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bar.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The same file for all three paths, under parent 600000, which rows(600000) reads.
		FillDataBaseHelper.addItemToDB(RuntimeEnvironment.getApplication(), 600000, f.getPath(), f.getPath(), f.getPath());
	}

	static void slide(SeekBar bar, int progress) {
		// Track position of the progress: left padding + track width x progress / max.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
		// The down is in the middle so the bar takes the gesture, then the move carries it to x.
		touch(bar::dispatchTouchEvent, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
		touch(bar::dispatchTouchEvent, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f);
		touch(bar::dispatchTouchEvent, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
	}

	@Test
	public void objectsArePlacedAndEdited() throws Exception {
		importCatalogue();
		userObject();
		Uri uri = photo("objects");
		AddCanvasWithMovementObjectActivity a = start(AddCanvasWithMovementObjectActivity.class, uri, "openUserObject", false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		View done = a.findViewById(R.id.doneButton);
		float cx = width() / 2f, cy = height() / 2f; // a new object sits in the middle, 0.7 of its size
		// max(320, 470) / 8 truncates to 58. Mirror at (116, 58), rotate from (174, 87), lower at
		// (58, 145), raise at (174, 145), delete at (116, 174).
		float b = (int) (Math.max(width(), height()) / 8); // its controls sit round (2 b, 2 b)

		click(gallery, 1); // shapes
		// 120 x 0.7 = 84 px on the screen.
		click(gallery, 1); // the red disc, 120 px
		until("disc placed", () -> done.getVisibility() == View.VISIBLE);
		drag(a, cx, cy, cx, cy + 60); // moved down
		slide((SeekBar) a.findViewById(R.id.sizeBar), 255); // and 1.5 times bigger: 127 px
		done.performClick();

		click(gallery, 0); // back to the categories
		click(gallery, 0); // the user objects: "back", "create", the bar
		click(gallery, 2);
		assertEquals(View.VISIBLE, done.getVisibility());
		tap(a::dispatchTouchEvent, 2 * b, b); // mirror: magenta left
		// The drag is 1.5 b = 87 px, two 0.75 b steps.
		drag(a, 3 * b, 1.5f * b, 4.5f * b, 3 * b); // rotate: 45 degrees per 0.75 b: 90, magenta on top
		tap(a::dispatchTouchEvent, b, 2.5f * b); // lower: under the disc
		// The bar is now under the disc, so the disc shows at cy + 25.
		assertTrue(near(screen(a).getPixel((int) cx, (int) cy + 25), DISC));
		tap(a::dispatchTouchEvent, 3 * b, 2.5f * b); // raise: over it again
		assertTrue(near(screen(a).getPixel((int) cx, (int) cy + 25), GREEN));
		tap(a::dispatchTouchEvent, b, 2.5f * b); // lower again
		done.performClick();

		click(gallery, 0);
		click(gallery, 1);
		click(gallery, 1); // the red disc once more, then deleted
		until("second disc placed", () -> done.getVisibility() == View.VISIBLE);
		tap(a::dispatchTouchEvent, 2 * b, 3 * b);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);
		assertEquals(2, shadowOf(a).getResultCode());
		Bitmap out = read(uri);
		int x = (int) cx, y = (int) cy;
		assertTrue(near(out.getPixel(x, y - 30), MAGENTA)); // the bar, mirrored and upright
		assertTrue(near(out.getPixel(x, y + 25), DISC)); // the disc over its lower end
		// Centre at y + 60 with a radius of about 63, so y + 115 is still on the disc.
		assertTrue(near(out.getPixel(x, y + 115), DISC)); // moved 60 px and 127 px wide: to y + 123
		// x - 30 is on the photo's red half (130 < 160).
		assertTrue(near(out.getPixel(x - 30, y), LEFT)); // the deleted disc left nothing
		assertTrue(near(out.getPixel(x + 30, y - 30), RIGHT));
	}

	@Test
	public void objectFollowsTheFingerOnAPhotoNotTheDisplaysSize() throws Exception {
		importCatalogue();
		Uri uri = photo("small", 480, 320); // shown at 2/3: the middle of the screen is image (240, 160)
		AddCanvasWithMovementObjectActivity a = start(AddCanvasWithMovementObjectActivity.class, uri, "openUserObject", false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		View done = a.findViewById(R.id.doneButton);
		float cx = width() / 2f, cy = height() / 2f;

		click(gallery, 1);
		// 120 x 0.7 = 84 image px, radius 42.
		click(gallery, 1); // the red disc, 84 image px
		until("disc placed", () -> done.getVisibility() == View.VISIBLE);
		// 60 / (2/3) = 90 and 30 / (2/3) = 45, so the centre moves to image (330, 205).
		drag(a, cx, cy, cx + 60, cy + 30); // 90, 45 image px
		done.performClick();
		tap(a::dispatchTouchEvent, cx + 60, cy + 30); // where it is drawn: picked again
		assertEquals(View.VISIBLE, done.getVisibility());
		done.performClick();

		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);
		Bitmap out = read(uri);
		assertTrue(near(out.getPixel(330 + 35, 205), DISC)); // under the finger
		// Image x 270 is in the photo's right half (from 240), which is blue.
		assertTrue(near(out.getPixel(330 - 60, 205 - 30), RIGHT));
	}

	@Test
	public void closesWhenThePhotoCannotBeLoaded() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCanvasWithMovementObjectActivity.class)
				.setData(Uri.fromFile(new File("/nonexistent.png"))).putExtra("openUserObject", false);
		ActivityController<AddCanvasWithMovementObjectActivity> c = Robolectric.buildActivity(AddCanvasWithMovementObjectActivity.class, intent).create();
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void lowMemoryAndPurchaseOnAnEmptyCanvas() throws Exception {
		importCatalogue();
		AddCanvasWithMovementObjectActivity a = start(AddCanvasWithMovementObjectActivity.class, photo("empty"), "openUserObject", false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		int categories = gallery.getAdapter().getCount();
		// Called with no object placed.
		a.onLowMemory(); // no object to drop
		a.refreshAdapter(); // a purchase done while the gallery shows the categories
		assertEquals(categories, gallery.getAdapter().getCount());
		assertFalse(a.isFinishing());
	}

	@Test
	public void deleteRemovesTheChosenObject() throws Exception {
		importCatalogue();
		Uri uri = photo("delete");
		AddCanvasWithMovementObjectActivity a = start(AddCanvasWithMovementObjectActivity.class, uri, "openUserObject", false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		View done = a.findViewById(R.id.doneButton);
		float cx = width() / 2f, cy = height() / 2f, b = (int) (Math.max(width(), height()) / 8);
		click(gallery, 1);
		click(gallery, 1); // a disc, moved down
		until("disc placed", () -> done.getVisibility() == View.VISIBLE);
		drag(a, cx, cy, cx, cy + 60);
		done.performClick();
		// Placed in the middle, the second disc is the one chosen.
		click(gallery, 1); // a second disc in the middle: delete? No
		until("second disc placed", () -> done.getVisibility() == View.VISIBLE);
		tap(a::dispatchTouchEvent, 2 * b, 3 * b);
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		done.performClick();
		// The first disc is centred at cy + 60; cy + 90 lies on it.
		tap(a::dispatchTouchEvent, cx, cy + 90); // the first disc: delete? Yes
		tap(a::dispatchTouchEvent, 2 * b, 3 * b);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);
		Bitmap out = read(uri);
		assertTrue(near(out.getPixel((int) cx - 20, (int) cy), DISC)); // the second stays
		// Where the first disc was, the red photo shows again (x 140 < 160).
		assertTrue(near(out.getPixel((int) cx - 20, (int) cy + 80), LEFT)); // the first is gone
	}

	@Test
	public void backWorksAfterTheObjectListIsDismissed() throws Exception {
		importCatalogue();
		AddCanvasWithMovementObjectActivity a = start(AddCanvasWithMovementObjectActivity.class, photo("list"), "openUserObject", false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		View done = a.findViewById(R.id.doneButton);
		int categories = gallery.getAdapter().getCount();
		click(gallery, 1);
		for (int i = 0; i < 2; i++) { // two discs in the middle
			click(gallery, 1);
			until("disc placed", () -> done.getVisibility() == View.VISIBLE);
			done.performClick();
		}
		// The tap lands on both discs, which opens a list to pick from.
		tap(a::dispatchTouchEvent, width() / 2f, height() / 2f); // on both: the list to pick from, dismissed
		ShadowDialog.getLatestDialog().cancel();
		idle();
		// Sent straight to the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(categories, gallery.getAdapter().getCount()); // back to the categories
	}

	@Test
	public void categoryListsHaveNoEmptySlot() {
		String[] columns = { "_id", "prevId", "downloadStatus", "isFree" };
		MatrixCursor rows = new MatrixCursor(columns);
		rows.addRow(new Object[] { 7, "fp", "1", "1" });
		// With the flag and a drawable, one custom item comes before the rows.
		GalleryItem[] list = GalleryItemListBuilder.createList(RuntimeEnvironment.getApplication(), rows, true, null, R.drawable.fp);
		assertEquals(2, list.length); // the custom item and the row
		assertNotNull(list[1]);
		// a top-level category without rows gives an empty list
		assertEquals(0, GalleryItemListBuilder.createList(RuntimeEnvironment.getApplication(), new MatrixCursor(columns), false).length);
	}
}
