package com.lanleria.android.imagecommon.canvas;

import static com.lanleria.android.imagecommon.canvas.CanvasRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.canvas.activity.AddTextActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** L10: typed text in a chosen colour, shadow colour and font, moved and turned, drawn into the caller's image. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

	/** The colour picker: a hue strip on top, the new colour bottom right (tap to apply). */
	static void pickHue(float hue) {
		// The picker is the content view's first child of the newest dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		// Without this, the picker's width and height read 0 and every tap lands near the origin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out
		View picker = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		// Gap is 8 dp in pixels. The hue strip spans gap to width minus gap, and the tap goes 2
		// gaps down from the top.
		float gap = picker.getResources().getDisplayMetrics().density * 8;
		// Worked number: with density 1 and width 300, hue 120 gives x = 8 + 284 * 120 / 359,
		// about 102.9.
		tap(picker::dispatchTouchEvent, gap + (picker.getWidth() - 2 * gap) * hue / 359f, gap * 2);
		// The new-colour corner lies 2 gaps in from the right and bottom edges.
		tap(picker::dispatchTouchEvent, picker.getWidth() - gap * 2, picker.getHeight() - gap * 2);
	}

	/** Left, top, right, bottom of the green (text) pixels. */
	static int[] green(Bitmap b) {
		// The box starts inverted so that the first match sets all four sides. With no green pixel
		// it stays inverted, so right is below left.
		int[] box = { b.getWidth(), b.getHeight(), -1, -1 };
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				// Strong green with little red and blue. The yellow shadow fails on red, so it
				// never widens the box.
				if (Color.green(p) > 180 && Color.red(p) < 80 && Color.blue(p) < 80) {
					box = new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
				}
			}
		}
		return box;
	}

	@Test
	public void textIsDrawnIntoImage() throws Exception {
		Uri uri = photo("text", 480, 320); // shown at 2/3
		// The 320 image px show as 213.3 screen px, centred vertically, so top is height / 2 minus
		// 106.7.
		float s = 2 / 3f, top = height() / 2f - 320 * s / 2;
		AddTextActivity a = start(AddTextActivity.class, uri, null, false);
		a.findViewById(R.id.addTextButton).performClick();
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText("Hi!");
		press(d, DialogInterface.BUTTON_POSITIVE);
		a.findViewById(R.id.editTextColorButton).performClick();
		pickHue(120); // green
		int[] italic = green(screen(a));
		((Spinner) a.findViewById(R.id.Spinner2)).setSelection(2); // an asset font
		idle();
		int[] font = green(screen(a));
		// Only the font changed between the two screenshots, so the text width must differ.
		assertNotEquals(italic[2] - italic[0], font[2] - font[0]);
		a.findViewById(R.id.editTextShadowColorButton).performClick();
		pickHue(60); // yellow
		drag(a, 160, 235, 160, 285); // 50 screen px down
		// The cast truncates before the value is widened back to float.
		float b = (int) (Math.max(width(), height()) / 8); // the controls sit round (2 b, 2 b)
		drag(a, 3 * b, 1.5f * b, 4.5f * b, 3 * b); // the turn control, 90 degrees
		a.findViewById(R.id.doneButton).performClick();
		int[] shown = green(screen(a));
		a.findViewById(R.id.fpBtnOK).performClick();
		until("saved", a::isFinishing);
		// The activity must finish with result code 2 once the image is written.
		assertEquals(2, shadowOf(a).getResultCode());
		Bitmap out = read(uri);
		int[] box = green(out);
		assertTrue(box[3] - box[1] > box[2] - box[0]); // upright: taller than wide
		// turned about the middle of its baseline (image x 240), moved down: the letters now lie right of it
		assertTrue(box[0] >= 235 && box[2] <= 280);
		// 160 is the image's middle row.
		assertEquals(160 + 75, (box[1] + box[3]) / 2f, 4); // its baseline 50 screen px down: 75 image px
		for (int i = 0; i < 4; i++) { // saved where the screen showed it
			// Odd indices are y values, so only they lose the top offset. Dividing by s turns
			// screen px into image px.
			assertEquals(box[i], (shown[i] - (i % 2 == 1 ? top : 0)) / s, 3);
		}
		int shadow = 0; // yellowish pixels of the blurred shadow round the letters
		// A 4 px margin around the letter box takes in the blurred shadow.
		for (int y = box[1] - 4; y <= box[3] + 4; y++) {
			for (int x = box[0] - 4; x <= box[2] + 4; x++) {
				int p = out.getPixel(x, y);
				shadow += Color.red(p) > 150 && Color.green(p) > 150 && Color.blue(p) < 100 ? 1 : 0;
			}
		}
		assertTrue("shadow " + shadow, shadow > 10);
	}
}
