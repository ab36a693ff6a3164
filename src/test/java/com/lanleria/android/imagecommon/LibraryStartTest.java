/*
 * Runs the library's launch path end to end under Robolectric. A shared or viewed image passes the
 * splash and, on a first run, the what's-new screen as a working copy. The start screen then
 * imports its catalogue before its buttons open the final screen. Each source (shared image,
 * camera, gallery, colour template) is checked by the colour at the centre of the image the final
 * screen shows, using the solid-colour PNGs from Images. A separate test checks that the
 * catalogue's version row is written once the import ends and is brought up to date by a rerun.
 */
package com.lanleria.android.imagecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import com.lanleria.android.imagecommon.adapter.ColorAdapter;
import com.lanleria.android.imagecommon.database.FillDataBaseActivity;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;
import com.lanleria.android.photomontage.AppRun;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** L15: the library's own splash -> what's new (first run) -> start screen -> final screen showing the image. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {

	/** The start screen once the catalogue import it starts has returned. */
	static StartActivity started(Activity from) {
		StartActivity start = AppRun.next(from);
		// The start screen starts the catalogue import itself, and the import's result must be
		// handed back before the start screen's buttons are used.
		Activity fill = AppRun.next(start);
		AppRun.waitFinished(fill);
		AppRun.returnResult(start, fill);
		return start;
	}

	static int shownPixel(Activity finalScreen) {
		assertTrue(finalScreen instanceof FinalActivity);
		ImageView view = (ImageView) finalScreen.findViewById(R.id.finalImageView);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The test images are filled with one colour, so the centre pixel is enough to show which
		// source reached the screen.
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	@Test
	public void sharedImageAndStartScreenButtonsReachTheFinalScreen() throws Exception {
		Uri shared = Images.png(RuntimeEnvironment.getApplication(), "shared.png", 120, 80, Color.RED);
		Intent share = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
				.setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);

		// first run: splash -> what's new (the shared image goes on as a working copy) -> start -> final
		Activity splash = AppRun.start(share);
		// Two simulated seconds let the splash's delay run out before its next activity is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity whatsNew = AppRun.next(splash);
		assertTrue(whatsNew instanceof WhatsNewActivity);
		Uri copy = whatsNew.getIntent().getData();
		// The shared PNG is not shown as it is: the what's-new screen carries a copy under the
		// working file's name.
		assertTrue(copy.getPath().endsWith("PhotoEdition.jpg"));
		whatsNew.findViewById(R.id.ok).performClick();
		StartActivity start = started(whatsNew);
		assertTrue(Images.near(shownPixel(AppRun.next(start)), Color.RED, 8));

		// next run: splash -> start screen
		splash = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		start = started(splash);

		// camera: the photo the camera app writes to the given Uri
		start.findViewById(R.id.cameraButton).performClick();
		Intent capture = shadowOf(start).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		final File photo = new File(Images.png(start, "photo.png", 64, 48, Color.GREEN).getPath());
		// Robolectric has no camera app, so the Uri in the capture intent's output extra is made
		// to read as the green PNG. The start screen then loads it as if a camera had saved it.
		shadowOf(start.getContentResolver()).registerInputStreamSupplier(
				(Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> open(photo));
		shadowOf(start).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(Images.near(shownPixel(AppRun.next(start)), Color.GREEN, 8));

		// gallery: the picked image
		start.findViewById(R.id.sdButton).performClick();
		Activity choose = AppRun.next(start);
		Intent pick = shadowOf(choose).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Images.png(start, "picked.png", 64, 48, Color.BLUE);
		// The chooser receives the gallery's result first, then passes its own result on to the
		// start screen.
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		AppRun.returnResult(start, choose);
		assertTrue(Images.near(shownPixel(AppRun.next(start)), Color.BLUE, 8));

		// colour template: a plain canvas of the colour picked in the grid
		start.findViewById(R.id.templateButton).performClick();
		AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) colors.findViewById(R.id.gridView_Color);
		// Clicks grid item 7. The expected colour is read from a fresh ColorAdapter's colors array
		// at the same index, so the check follows the palette's order.
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		colors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int yellow = new ColorAdapter(start).colors[7];
		assertEquals(yellow, shownPixel(AppRun.next(start)));

		// quality: higher than Low is pro only, a free user gets the upsell dialog and keeps Low
		start.findViewById(R.id.hdButton).performClick();
		AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) quality.findViewById(R.id.radioButtonMiddle)).performClick();
		AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.dialogBuyOnMarket), upsell.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The Middle button stays unchecked after the upsell, and pressing OK afterwards keeps the
		// scale at 1.
		assertFalse(((RadioButton) quality.findViewById(R.id.radioButtonMiddle)).isChecked());
		quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1f, TrialPreferencesHelper.getScale(start), 0f);
		assertEquals(View.VISIBLE, start.findViewById(R.id.cameraButton).getVisibility());
	}

	static FileInputStream open(File file) {
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void imageInTheDataFieldGoesOnAsTheWorkingCopy() {
		Uri viewed = Images.png(RuntimeEnvironment.getApplication(), "viewed.png", 120, 80, Color.RED);
		Activity splash = AppRun.start(new Intent(Intent.ACTION_VIEW, viewed).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppRun.next(splash).getIntent().getData().getPath().endsWith("PhotoEdition.jpg"));
	}

	/** The catalogue's version row: its stored version, or -1 when there is none. */
	static int storedVersion(IMagicDbAdapter db) {
		Cursor c = db.fetchTodoWithName("99999");
		// A version needs exactly one row, so both no row and duplicate rows give -1.
		int version = c.getCount() == 1 ? Integer.parseInt(c.getString(c.getColumnIndexOrThrow("fromDatabaseVersion"))) : -1;
		c.close();
		return version;
	}

	@Test
	public void catalogueVersionIsStoredOnceTheImportIsDone() {
		Activity fill = Robolectric.buildActivity(FillDataBaseActivity.class).create().get();
		IMagicDbAdapter db = new IMagicDbAdapter(fill).open();
		assertEquals(-1, storedVersion(db)); // still unpacking
		AppRun.waitFinished(fill);
		int current = db.getDataBaseVersion();
		assertEquals(current, storedVersion(db));
		// an older stored version: the next import brings the version row up to date
		Cursor row = db.fetchTodoWithName("99999");
		// Overwrites the version row's fields with "1" so the rerun import finds a stale value to
		// replace.
		db.updateTodo(row.getLong(0), "", "99999", "", "", "", "", "", "1", "1", "1");
		row.close();
		AppRun.waitFinished(AppRun.start(new Intent(fill, FillDataBaseActivity.class)));
		assertEquals(current, storedVersion(db));
		db.close();
	}
}
