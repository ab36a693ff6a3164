package com.lanleria.android.imagecommon.canvas;

import static com.lanleria.android.imagecommon.canvas.CanvasRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.activity.CutActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** L11: dragging the frame's corners and the frame itself sets the rectangle; next writes the cropped image back. */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

	@Test
	public void croppedImageIsWrittenBack() throws Exception {
		Uri uri = photo("crop");
		CutActivity a = start(CutActivity.class, uri, "fromFinalActivity", true);
		// the frame starts on the middle half of the image: 80..240 x 117..352
		drag(a, 80, 117, 120, 150); // top left corner
		drag(a, 240, 352, 200, 300); // bottom right corner
		drag(a, 160, 220, 180, 230); // the whole frame: 140..220 x 160..310
		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);

		// 2 is the code for an image written back.
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(uri, shadowOf(a).getResultIntent().getData());
		Bitmap out = read(uri);
		// The display-sized photo maps 1:1, so the frame 140..220 x 160..310 is 80 x 150.
		assertEquals(80, out.getWidth());
		assertEquals(150, out.getHeight());
		// Photo x 160 is crop x 20: x 18 is red, x 22 is blue.
		assertTrue(near(out.getPixel(18, 75), LEFT)); // the photo's halves meet at x 160
		assertTrue(near(out.getPixel(22, 75), RIGHT));
	}

	/** An image that cannot be read closes the screen (cancelled) instead of crashing it. */
	@Test
	public void unreadableImageClosesTheScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
				.setData(Uri.fromFile(new File("/nonexistent.png"))).putExtra("fromFinalActivity", true);
		// Only create(): the screen has already finished in it.
		ActivityController<CutActivity> c = Robolectric.buildActivity(CutActivity.class, intent).create();
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	/** A corner dragged onto the opposite edge: next still writes the (one pixel wide) crop back. */
	@Test
	public void collapsedFrameIsWrittenBack() throws Exception {
		Uri uri = photo("collapsed");
		CutActivity a = start(CutActivity.class, uri, "fromFinalActivity", true);
		drag(a, 80, 117, 240, 117); // the left edge onto the right one
		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(1, read(uri).getWidth());
	}

	/** The whole frame dragged below the image stays on it (480 x 320 shows at y 128..341). */
	@Test
	public void frameMovedOffTheImageStaysOnIt() throws Exception {
		CutActivity a = start(CutActivity.class, photo("off", 480, 320), "fromFinalActivity", true);
		// Screen y 370 lies below the image bottom at 341.
		drag(a, 160, 240, 160, 440);
		assertEquals(0, Color.alpha(screen(a).getPixel(160, 370))); // no frame below the image
	}
}
