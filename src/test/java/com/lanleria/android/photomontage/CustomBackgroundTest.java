package com.lanleria.android.photomontage;

import static com.lanleria.android.photomontage.MontageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import com.lanleria.android.imagecommon.ChoosePhotoActivity;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.photomontage.canvas.AddCanvasWithMovementObjectActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J4: own backgrounds from a picked image or a camera photo, on the start screen and in the editor. */
@RunWith(RobolectricTestRunner.class)
public class CustomBackgroundTest {

	/** A 160x120 photo: left half one colour, right half another. */
	static byte[] photo(int left, int right) {
		// x 0 to 79 keeps the erased left colour, and x 80 to 159 gets the right colour.
		Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(left);
		for (int x = 80; x < 160; x++) {
			for (int y = 0; y < 120; y++) {
				b.setPixel(x, y, right);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the exact colours survive decoding. The quality value does not
		// affect PNG.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A view of the shown dialogs (the add-background popup lies under the free version's notice). */
	static View inDialog(int id) {
		// Several dialogs can be shown at once. Only showing ones are searched, the first match
		// wins, and null means none has the view.
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d.findViewById(id);
			}
		}
		return null;
	}

	static int userBackgrounds(Activity a) {
		IMagicDbAdapter db = new IMagicDbAdapter(a).open();
		// Counts only rows under parent 300000, the user backgrounds.
		Cursor c = db.fetchAllTodosWithCurrentParentId(300000);
		int n = c.getCount();
		// The cursor is closed before its database.
		c.close();
		db.close();
		return n;
	}

	/** Taps "add background" and answers the trial notice of the free version. */
	static void addBackground(Activity a, Runnable open, String left) {
		open.run();
		assertEquals(a.getString(R.string.trialVersionWallpaperConstructorTittle), title(alert()));
		// The count is matched with spaces around it so that "1" cannot match inside "1000".
		assertTrue(shadowOf(alert()).getMessage().toString().contains(" " + left + " "));
		// The negative button goes on to the add popup. The positive one opens the store, as the
		// last test shows.
		press(alert(), DialogInterface.BUTTON_NEGATIVE);
	}

	/** Picks the file in the system picker ChoosePhotoActivity opens (null: the user backs out). */
	static File picture(Activity a, int left, int right) throws IOException {
		File picked = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(photo(left, right));
		}
		return picked;
	}

	static void choose(Activity caller, File picked) {
		inDialog(R.id.buttonGallery).performClick();
		ChoosePhotoActivity chooser = AppRun.next(caller);
		// The chooser must have asked the system for ACTION_GET_CONTENT.
		Intent pick = started(chooser);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Backing out returns RESULT_CANCELED with no data.
		if (picked == null) {
			shadowOf(chooser).receiveResult(pick, Activity.RESULT_CANCELED, null);
		} else {
			shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		}
		// The chooser's own result then goes back to the caller.
		AppRun.returnResult(caller, chooser);
		settle();
	}

	/** The camera over the editor: the editor stops, the photo (null: cancelled) comes back, it resumes. */
	static void camera(ActivityController<AddCanvasWithMovementObjectActivity> editor, byte[] shot) {
		inDialog(R.id.buttonCamera).performClick();
		Intent capture = started(editor.get());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The editor is stopped before the result and restarted before it. The result arrives
		// before resume, as on Android.
		editor.pause().stop();
		if (shot != null) {
			// The photo is served from the URI the editor put in EXTRA_OUTPUT. That is why the
			// result below carries no data.
			Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			shadowOf(editor.get().getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(shot));
		}
		editor.restart();
		shadowOf(editor.get()).receiveResult(capture, shot == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
		editor.resume();
		settle();
	}

	@Test
	public void backgroundFromPictureThenFromCamera() throws IOException {
		StartActivity start = launch();
		// A Runnable so that addBackground can reopen the notice the same way each time.
		Runnable add = () -> click(start, R.id.createNewWallpaperButton);

		// a cancelled pick leaves the start screen as it was
		addBackground(start, add, "1000");
		choose(start, null);
		assertNull(shadowOf(start).getNextStartedActivity());
		// A cancelled pick stores no row and leaves the counter pref unset. The start gallery
		// keeps its 3 entries.
		assertEquals(0, userBackgrounds(start));
		assertNull(pref(start, "numberOfAvailableWallpapersPrefKey"));
		assertEquals(3, ((Gallery) start.findViewById(R.id.galleryStartActivity)).getAdapter().getCount());

		// a picked picture becomes a background (file, preview, row under 300000) and the editor opens on it
		addBackground(start, add, "1000");
		choose(start, picture(start, Color.RED, Color.YELLOW));
		assertEquals(1, userBackgrounds(start));
		// The counter drops from 1000 to 999 for each added background.
		assertEquals("999", pref(start, "numberOfAvailableWallpapersPrefKey"));
		Intent open = started(start);
		// The first user background gets row id 1.
		assertEquals(1L, open.getLongExtra("userWalpaperId", 0));
		ActivityController<AddCanvasWithMovementObjectActivity> controller =
				Robolectric.buildActivity(AddCanvasWithMovementObjectActivity.class, open).setup();
		AddCanvasWithMovementObjectActivity editor = controller.get();
		settle();
		String file = pref(editor, "keyFavoriteBackGroundUser");
		assertEquals(Color.RED, BitmapFactory.decodeFile(file).getPixel(10, 10));
		// The preview's path is the background's path with "brush" replaced by "bitmapOrig". The
		// preview is 130 px wide.
		assertEquals(130, BitmapFactory.decodeFile(file.replace("brush", "bitmapOrig")).getWidth());
		Bitmap shown = screen(editor);
		int y = shown.getHeight() / 2;
		// Screen x 80 and 240 fall in the left and right halves of the shown photo.
		assertEquals(Color.RED, shown.getPixel(80, y));
		assertEquals(Color.YELLOW, shown.getPixel(240, y));

		// in the editor: the list of own backgrounds (back, add, the backgrounds), add one by camera
		Gallery backgrounds = (Gallery) editor.findViewById(R.id.mygallery);
		// Position 0 opens the list of own backgrounds.
		pick(backgrounds, 0);
		// The list holds back, add and the one background.
		assertEquals(3, backgrounds.getAdapter().getCount());
		Runnable addHere = () -> pick(backgrounds, 1);
		addBackground(editor, addHere, "999");
		// After a cancelled camera no row is added and the old background is shown again.
		camera(controller, null); // cancelled: the same background is back
		assertEquals(Color.RED, screen(editor).getPixel(80, y));
		addBackground(editor, addHere, "999");
		camera(controller, photo(Color.BLUE, Color.GREEN));
		assertEquals(2, userBackgrounds(editor));
		assertEquals("998", pref(editor, "numberOfAvailableWallpapersPrefKey"));
		// One more entry in the list after the camera photo.
		assertEquals(4, backgrounds.getAdapter().getCount());
		// Position 2 is the newest, right after back and add.
		pick(backgrounds, 2); // the newest
		assertEquals(Color.BLUE, screen(editor).getPixel(80, y));
		assertEquals(Color.GREEN, screen(editor).getPixel(240, y));
		assertNotEquals(file, pref(editor, "keyFavoriteBackGroundUser"));
		// Choosing a user background sets the built-in background pref to "-1".
		assertEquals("-1", pref(editor, "keyfavoriteBackground"));
	}

	@Test
	public void theFreeVersionAddsOneBackgroundInTheEditor() throws IOException {
		StartActivity start = launch();
		AddCanvasWithMovementObjectActivity editor = openEditor(start);
		Gallery backgrounds = (Gallery) editor.findViewById(R.id.mygallery);
		pick(backgrounds, 0);
		Runnable addHere = () -> pick(backgrounds, 1);
		// In this run the notice counts 1 left, so one add empties it.
		addBackground(editor, addHere, "1");
		choose(editor, picture(editor, Color.RED, Color.YELLOW));
		assertEquals(1, userBackgrounds(editor));
		assertEquals("0", pref(editor, "numberOfAvailableWallpapersPrefKey"));

		// none left: the notice alone, without Cancel; its Buy opens the full version's page
		pick(backgrounds, 1);
		assertEquals(editor.getString(R.string.trialVersionWallpaperConstructorTittle), title(alert()));
		// With none left the add popup is not shown at all.
		assertNull(inDialog(R.id.buttonGallery));
		assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		// Buy leads to the store page of the full version's package.
		assertStore(editor, "com.lanleria.android.imontage.pro");
	}
}
