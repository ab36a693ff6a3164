package com.lanleria.android.imagecommon.canvas;

import static com.lanleria.android.imagecommon.canvas.CanvasRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.activity.AddCanvasArtBrushActivity;
import com.lanleria.android.imagecommon.canvas.activity.AddCanvasArtBrushConstructorActivity;
import com.lanleria.android.imagecommon.settings.TrialPreferencesHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L7 art brush and L8 its constructor. */
@RunWith(RobolectricTestRunner.class)
public class ArtBrushTest {

	static final int PINK = Color.rgb(230, 40, 120);

	/**
	 * Opens the brush settings, sets size, spread and transparency, and confirms.
	 */
	static void settings(AddCanvasArtBrushActivity a, int size, int spread, int alpha) {
		a.findViewById(R.id.settingsButton).performClick();
		AlertDialog d = dialog();
		((SeekBar) d.findViewById(R.id.settingsSizeBar)).setProgress(size);
		((SeekBar) d.findViewById(R.id.settingsSpreadBar)).setProgress(spread);
		((SeekBar) d.findViewById(R.id.settingsTransparencyBar)).setProgress(alpha);
		press(d, DialogInterface.BUTTON_POSITIVE);
	}

	/** L7: strokes scatter the chosen art brush's sprites over the caller's photo, under the finger; next writes it back. */
	@Test
	public void strokeScattersBrushSprites() throws Exception {
		importCatalogue();
		Uri uri = photo("artbrush", 480, 320); // shown at 2/3, from y 470 / 2 - 320 / 3
		// A 480 px photo on a 320 px screen gives a scale of 2/3. top = 235 - 320 * (2/3) / 2,
		// which is about 128.3.
		float s = 2 / 3f, top = height() / 2f - 320 * s / 2;
		AddCanvasArtBrushActivity a = start(AddCanvasArtBrushActivity.class, uri, "openUserArtBrush", false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		click(gallery, 1); // category "dots" (0 is the user brushes)
		click(gallery, 1); // pink dots, four sizes in a strip
		// Waits until the done button shows, which means the brush is ready to paint.
		until("brush loaded", () -> a.findViewById(R.id.doneButton).getVisibility() == View.VISIBLE);
		settings(a, 60, 0, 128); // 60 px sprites on the touch points, half transparent

		drag(a, 56, top + 200 * s, 296, top + 200 * s); // along image y 200, right of the zoom buttons
		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);

		Bitmap out = read(uri);
		// Six touch points at screen x 56, 104, 152, 200, 248 and 296. Comparing with width() / 2
		// picks the photo half under each point, since the photo spans the whole width.
		for (int x = 56; x <= 296; x += 48) { // a sprite centred on every touch point, half over the photo
			int photo = x < width() / 2 ? LEFT : RIGHT;
			// Transparency 128 blends the sprite about halfway, so each channel is the mean of
			// pink and the photo.
			int half = Color.rgb((Color.red(PINK) + Color.red(photo)) / 2, (Color.green(PINK) + Color.green(photo)) / 2,
					(Color.blue(PINK) + Color.blue(photo)) / 2);
			// Screen x back to image x: 56 / (2/3) = 84.
			int p = out.getPixel((int) (x / s), 200);
			assertTrue("x " + x + " " + Integer.toHexString(p), near(p, half));
		}
		// y 280 is below the stroke along y 200.
		assertTrue(near(out.getPixel(60, 280), LEFT)); // untouched elsewhere
		assertTrue(near(out.getPixel(420, 280), RIGHT));
	}

	static void addObject(AddCanvasArtBrushConstructorActivity c, int category) {
		ListView list = (ListView) c.findViewById(R.id.listview);
		// The last row is "add", and clicking it shows the catalogue.
		click(list, list.getAdapter().getCount() - 1); // the "add" row shows the catalogue
		Gallery gallery = (Gallery) c.findViewById(R.id.mygallery);
		// The count is taken before the picks, so the wait ends only once the new row has
		// appeared.
		int before = list.getAdapter().getCount();
		click(gallery, category);
		click(gallery, 1);
		until("object added", () -> list.getAdapter().getCount() > before);
	}

	/** L8: two catalogue objects make a new brush strip (file, preview, row under 400000); the art brush opens with it. */
	@Test
	public void constructorMakesUserBrush() throws Exception {
		importCatalogue();
		Uri uri = photo("construct");
		AddCanvasArtBrushActivity a = start(AddCanvasArtBrushActivity.class, uri, "openUserArtBrush", false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		click(gallery, 0); // the user brushes: "back", "create" and none yet
		// Only "back" and "create": no user brush exists yet.
		assertEquals(2, gallery.getAdapter().getCount());
		click(gallery, 1);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);

		AddCanvasArtBrushConstructorActivity c = next(a);
		assertEquals(c.getString(R.string.trialVersionArtBrushConstructorTittle), title(dialog()));
		// Negative continues in the free version.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE); // 2 free brushes left
		addObject(c, 1); // red square
		addObject(c, 2); // yellow disc
		c.findViewById(R.id.fpBtnOK).performClick();
		until("saved", c::isFinishing);

		Cursor row = rows(400000);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		Bitmap strip = BitmapFactory.decodeFile(row.getString(row.getColumnIndexOrThrow("imgId")));
		// The strip holds one 400 x 400 state per added object, so its width is 2 * 400.
		assertEquals(800, strip.getWidth()); // two 400 x 400 states
		assertEquals(400, strip.getHeight());
		// The state centres are x 200 and x 600. The yellow disc, added last, comes first.
		assertTrue(near(strip.getPixel(200, 200), Color.rgb(250, 200, 0))); // the last added comes first
		assertTrue(near(strip.getPixel(600, 200), Color.rgb(230, 60, 50)));
		assertEquals(130, BitmapFactory.decodeFile(row.getString(row.getColumnIndexOrThrow("prevId"))).getWidth());
		// Saving used one of the 2 free brushes.
		assertEquals(1, TrialPreferencesHelper.getPrefs(c, "artBrushConstructor", 2));

		AddCanvasArtBrushActivity b = next(c); // opens on the user brushes, the new one last
		Gallery users = (Gallery) b.findViewById(R.id.mygallery);
		// "back", "create" and the new brush, so position 2 is the new one.
		assertEquals(3, users.getAdapter().getCount());
		click(users, 2);
		drag(b, 60, 200, 260, 200);
		b.findViewById(R.id.fpBtnOK).performClick();
		until("saved", b::isFinishing);
		int p = read(uri).getPixel(60, 200);
		// Either colour is accepted, because the sprite at that point may come from either state.
		assertTrue(Integer.toHexString(p), near(p, Color.rgb(250, 200, 0)) || near(p, Color.rgb(230, 60, 50)));
	}

	/** Free version: with no free brushes left the constructor only offers the full version. */
	@Test
	public void noFreeBrushLeft() throws Exception {
		importCatalogue();
		// No free brushes are left.
		TrialPreferencesHelper.setPrefs(RuntimeEnvironment.getApplication(), "artBrushConstructor", 0);
		AddCanvasArtBrushConstructorActivity c = start(AddCanvasArtBrushConstructorActivity.class, photo("none"), null, false);
		AlertDialog offer = dialog();
		// Without a negative button, the offer cannot be dismissed into the free version.
		assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // buy or earn only
		offer.cancel();
		addObject(c, 1);
		c.findViewById(R.id.fpBtnOK).performClick();
		idle();
		// OK shows a fresh offer instead of saving, so the screen stays open and no row is
		// written.
		assertNotSame(offer, dialog());
		assertEquals(c.getString(R.string.trialVersionArtBrushConstructorTittle), title(dialog()));
		assertFalse(c.isFinishing());
		assertEquals(0, rows(400000).getCount());
	}

	@Test
	public void noClosedCursorIsLeftToRequery() throws Exception {
		importCatalogue();
		AddCanvasArtBrushActivity a = start(AddCanvasArtBrushActivity.class, photo("restart"), "openUserArtBrush", false);
		click((Gallery) a.findViewById(R.id.mygallery), 1); // a category
		for (Cursor managed : shadowOf(a).getManagedCursors()) {
			// A managed cursor that is already closed would be requeried when the screen restarts.
			assertFalse(managed.isClosed()); // a restart of the screen requeries them
		}
	}
}
