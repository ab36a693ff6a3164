package com.lanleria.android.imagecommon.canvas;

import static com.lanleria.android.imagecommon.canvas.CanvasRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Gallery;
import android.widget.SeekBar;
import com.lanleria.android.common.facebookcontent.FacebookActivity;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.activity.AddCanvasActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** L6: put the caller's photo into a frame from the catalogue, move and scale it under the frame, next writes it back. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

	@Test
	public void framedPhotoIsWrittenBack() throws Exception {
		importCatalogue();
		Uri uri = photo("frames", 480, 320); // shown at 2/3 on the display
		// top = 235 - 213.3 / 2 = 128.3.
		float s = 2 / 3f, top = height() / 2f - 320 * s / 2;
		AddCanvasActivity a = start(AddCanvasActivity.class, uri, null, false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		click(gallery, 0); // category "simple"
		click(gallery, 1); // its first frame: white border 12/200 of the width, clear inside
		// The frame loads in the background; done shows once it is in place.
		until("frame loaded", () -> a.findViewById(R.id.doneButton).getVisibility() == View.VISIBLE);

		// 60 / (2/3) = 90 image px.
		drag(a, 100, height() / 2, 160, height() / 2); // the photo 60 screen px (90 image px) right
		((SeekBar) a.findViewById(R.id.sizeBar)).setProgress(150); // and r (1.39) times bigger
		// Read from the screen's field, so the asserted positions follow its own scale.
		float r = ReflectionHelpers.getField(a, "r");
		// 90 / 1.39 rounds to 65. Row 160 is the image's middle.
		int left = Math.round(90 / r), y = 160; // the moved photo's left edge in the image
		Bitmap shown = screen(a);
		// Screen x (65 - 10) x 2/3 = 36, and y 128.3 + 160 x 2/3 = 235.
		assertEquals(0, Color.alpha(shown.getPixel((int) ((left - 10) * s), (int) (top + y * s))));
		assertTrue(near(shown.getPixel((int) ((left + 10) * s), (int) (top + y * s)), LEFT));
		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);

		assertEquals(2, shadowOf(a).getResultCode());
		Bitmap out = read(uri);
		// The border is 480 x 12/200 = 28.8 px, so x 2 and x 477 lie in it. 250 is within near()
		// of white.
		assertTrue(near(out.getPixel(2, y), Color.rgb(250, 250, 250))); // the frame
		assertTrue(near(out.getPixel(477, y), Color.rgb(250, 250, 250)));
		assertEquals(0, Color.alpha(out.getPixel(left - 10, y))); // uncovered left of the photo, as on the screen
		assertTrue(near(out.getPixel(left + 10, y), LEFT));
		// 65 + round(240 x 1.39) = 65 + 334 = 399.
		int half = left + Math.round(240 * r); // the red half is 240 r wide
		assertTrue(near(out.getPixel(half - 10, y), LEFT));
		assertTrue(near(out.getPixel(half + 10, y), RIGHT));
	}

	@Test
	public void paidDownloadAndFacebookItems() throws Exception {
		importCatalogue();
		AddCanvasActivity a = start(AddCanvasActivity.class, photo("frames"), null, false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		click(gallery, 0);
		click(gallery, 2); // not free
		// A literal title, not a resource.
		assertEquals("Full version only", title(dialog()));

		click(gallery, 3); // not downloaded: asks, then fails without network
		assertEquals(a.getString(R.string.downloadFrameDialogTitle), title(dialog()));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		until("error", () -> a.getString(R.string.internetErrorTitle).equals(title(dialog())));
		// The failed download leaves no frame, so done stays hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.doneButton).getVisibility());

		click(gallery, 0); // back to the categories; the Facebook one opens the promo page
		click(gallery, 2);
		assertEquals(FacebookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photoStaysDrawnWhileAFrameDownloads() throws Exception {
		importCatalogue();
		AddCanvasActivity a = start(AddCanvasActivity.class, photo("frames"), null, false);
		Gallery gallery = (Gallery) a.findViewById(R.id.mygallery);
		click(gallery, 0);
		click(gallery, 3); // not downloaded
		List<Runnable> download = new ArrayList<>();
		// AsyncTasks are queued here instead of run, so each step can be run by hand.
		ShadowPausedAsyncTask.overrideExecutor(download::add);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// Runs the download's background part only.
		download.get(0).run(); // fails without network; its result is not back on the UI thread yet
		// x width / 4 lies in the red half.
		assertTrue(near(screen(a).getPixel(width() / 4, height() / 2), LEFT)); // the view still draws the photo
		idle();
		assertEquals(a.getString(R.string.internetErrorTitle), title(dialog()));
	}

	@Test
	public void closesWhenThePhotoCannotBeLoaded() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCanvasActivity.class).setData(Uri.fromFile(new File("/nonexistent.png")));
		// Only create(): the screen has already finished in it.
		ActivityController<AddCanvasActivity> c = Robolectric.buildActivity(AddCanvasActivity.class, intent).create();
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	@Test
	public void noClosedCursorIsLeftToRequery() throws Exception {
		importCatalogue();
		AddCanvasActivity a = start(AddCanvasActivity.class, photo("restart"), null, false);
		click((Gallery) a.findViewById(R.id.mygallery), 0); // a category
		for (Cursor managed : shadowOf(a).getManagedCursors()) {
			assertFalse(managed.isClosed()); // a restart of the screen requeries them
		}
	}
}
