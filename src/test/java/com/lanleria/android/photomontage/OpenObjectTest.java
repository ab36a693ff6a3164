/*
 * Drives the start screen's gallery in Robolectric. Four extra rows are added under parent 600000,
 * each with PNG files written to external storage, and after a relaunch the gallery shows seven
 * items. Each tap checks that either the editor is started with the item's file URI and id, or, at
 * position 3 only, an upsell dialog shows and nothing starts. The first item is then opened for
 * real, and its canvas is drawn into a bitmap to check pixel colours. A second test builds the
 * user list from a cursor and checks that it has four non-null entries.
 */
package com.lanleria.android.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import com.lanleria.android.imagecommon.adapter.stuff.GalleryItem;
import com.lanleria.android.imagecommon.database.FillDataBaseHelper;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.photomontage.adapter.GalleryItemListBuilderIMontage;
import com.lanleria.android.photomontage.canvas.AddCanvasWithMovementObjectActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2: an object tapped in the start screen's gallery opens in the montage editor; free users only get some. */
@RunWith(RobolectricTestRunner.class)
public class OpenObjectTest {

	/**
	 * Writes a one-colour w by h bitmap as PNG into external storage under the bare name and
	 * returns its path; try-with-resources closes the stream even if compress throws.
	 */
	static String png(String name, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/**
	 * Selects, then idles the main looper so the gallery lays out a child for the position. The
	 * child index is the position minus the first visible one, and the position check fails early
	 * if it is the wrong view. The second idle runs the click's posted work before the caller
	 * reads intents or dialogs.
	 */
	static void tap(Gallery gallery, int position) {
		gallery.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View child = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
		assertEquals(position, gallery.getPositionForView(child));
		gallery.performItemClick(child, position, gallery.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the editor's canvas view shows. */
	static Bitmap canvas(AddCanvasWithMovementObjectActivity editor) {
		// The drawing view is taken as the first child of the content frame's first child. It is
		// drawn at its laid-out size, so it needs a non-zero size after layout.
		View view = ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	@Test
	public void tappedObjectOpensInEditorAndLockedOnesShowUpsell() throws Exception {
		StartActivity start = AppRun.launch();
		// four objects the user made: with the 3 samples, 7 in the gallery, newest first
		for (int i = 0; i < 4; i++) {
			// Green rises by 40 per object, giving 0, 40, 80 and 120, so object3 is rgb(200, 120,
			// 50), the colour later checked on the canvas.
			int color = Color.rgb(200, 40 * i, 50);
			FillDataBaseHelper.addItemToDB(start, 600000, png("object" + i, 400, 400, color),
					png("preview" + i, 130, 87, color), "object" + i);
		}
		// Relaunch so the start screen reads the new rows: 4 + 3 = 7 items.
		start = AppRun.launch();
		Gallery gallery = (Gallery) start.findViewById(R.id.galleryStartActivity);
		assertEquals(7, gallery.getCount());

		// free: the 3 newest and the 3 samples open; position 3 shows the upsell dialog and opens nothing
		for (int position = 0; position < 7; position++) {
			// Cleared so that a dialog left from an earlier tap is not read as this tap's.
			ShadowAlertDialog.reset();
			tap(gallery, position);
			Intent editor = shadowOf(start).getNextStartedActivity();
			AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
			// Newest first, positions 0 to 2 are object3 to object1, 3 is object0, and 4 to 6 are
			// the samples.
			if (position == 3) {
				assertNull(editor);
				assertEquals(start.getString(R.string.trialVersionObjectConstructorTittle), shadowOf(upsell).getTitle());
				assertEquals(start.getString(R.string.dialogBuyOnMarket), upsell.getButton(DialogInterface.BUTTON_POSITIVE).getText());
				assertEquals(start.getString(R.string.dialogEarnByGetjar), upsell.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
			} else {
				assertNull(upsell);
				GalleryItem item = (GalleryItem) gallery.getAdapter().getItem(position);
				// The intent carries the image as a file URI and the database id in userObjectId;
				// 0 is the default when the extra is absent.
				assertEquals(Uri.fromFile(new File(item.imageIdString)), editor.getData());
				assertEquals(item.id, editor.getLongExtra("userObjectId", 0));
			}
		}

		// the newest object on the editor's canvas, on the help background (the first time)
		tap(gallery, 0);
		// Position 0 is object3; the idle lets the editor finish setting up before its canvas is
		// drawn.
		AddCanvasWithMovementObjectActivity editor = AppRun.next(start);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap shown = canvas(editor);
		// The help drawable's pixel at (8, 8) must appear at x = 20 on the middle row, and
		// object3's colour must appear three quarters of the way across.
		int help = BitmapFactory.decodeResource(start.getResources(), R.drawable.help_jpg).getPixel(8, 8);
		assertEquals(help, shown.getPixel(20, shown.getHeight() / 2));
		assertEquals(Color.rgb(200, 120, 50), shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void userObjectListForBackHasNoEmptyItem() {
		StartActivity start = AppRun.launch();
		IMagicDbAdapter db = new IMagicDbAdapter(start).open();
		Cursor c = db.fetchAllTodosWithCurrentParentId(600000);
		// The cursor is closed only after the list is built; four entries means one more than the
		// three sample rows, and none of them may be null.
		GalleryItem[] list = GalleryItemListBuilderIMontage.createListUser(start, c, true);
		c.close();
		db.close();
		assertEquals(4, list.length); // the custom object item and the 3 samples
		for (GalleryItem item : list) {
			assertNotNull(item);
		}
	}
}
