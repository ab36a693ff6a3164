/*
 * Drives the history and blur brush screens as a caller would: each test writes PNGs, starts the
 * screen, closes the first-start help, strokes the canvas, then presses Next and reads the file
 * back. The history test passes the edited image as data and the original's Uri string as the
 * origBitmapUri extra. Pixels under the first stroke must turn red, and those under the second
 * stroke, drawn after the mode button, must turn white again.
 */
package com.lanleria.android.imagecommon.brush;

import static com.lanleria.android.imagecommon.brush.BrushRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.brush.activity.BlurBrushActivity;
import com.lanleria.android.imagecommon.brush.activity.HistoricalBrushActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** L4, L5: the history brush shows the original (or a blurred copy) under the stroke; its eraser paints the edit back. */
@RunWith(RobolectricTestRunner.class)
public class HistoricalBrushTest {

	/** The help shown on the first start, closed as the user does. */
	static void closeHelp(HistoricalBrushActivity a, int title) {
		// Fails if the newest dialog is not the expected help; the positive button closes it so
		// that later clicks reach the screen.
		AlertDialog help = latestAlert();
		assertEquals(a.getString(title), Shadows.shadowOf(help).getTitle().toString());
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void restoresOriginalUnderStrokeAndPaintsEditBack() throws Exception {
		Uri original = png("original", 200, 100, Color.RED);
		Uri edited = png("edited", 200, 100, Color.WHITE);
		HistoricalBrushActivity a = start(new Intent(context(), HistoricalBrushActivity.class).setData(edited)
				.putExtra("origBitmapUri", original.toString()));
		closeHelp(a, R.string.historicalBrushShowHelpTitle);

		click(a, "Brush");
		AlertDialog settings = latestAlert();
		((SeekBar) settings.findViewById(R.id.settingsSizeBar)).setProgress(48);
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		stroke(a, edited, 20, 10, 180, 10);
		// Switches the mode before the second stroke, which runs down x = 100 and so crosses the
		// first stroke at (100, 10).
		click(a, "changeHistoricalModButton");
		stroke(a, edited, 100, 0, 100, 99);

		click(a, "Panels");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.HystoryBrushTopPanel).getVisibility());
		click(a, "Panels");
		click(a, "Back");
		// The negative answer keeps the screen open, so Next below can still save.
		AlertDialog discard = latestAlert();
		assertEquals(a.getString(R.string.discradDialogTitle), Shadows.shadowOf(discard).getTitle().toString());
		discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// 48 / 1.6 = 30 px wide stroke around y = 10
		Bitmap out = next(a, "Next", edited);
		assertEquals(Color.RED, out.getPixel(60, 10));
		assertEquals(Color.RED, out.getPixel(60, 20));
		assertEquals(Color.WHITE, out.getPixel(60, 40));
		// Point (100, 10) lies under both strokes; the later one leaves the edit's white.
		assertEquals(Color.WHITE, out.getPixel(100, 10));
	}

	@Test
	public void blurBrushBlursUnderStroke() throws Exception {
		Uri image = png("blur", 200, 100, Color.BLACK, Color.WHITE);
		BlurBrushActivity a = start(BlurBrushActivity.class, image);
		closeHelp(a, R.string.blurBrushShowHelpTitle);
		stroke(a, image, 20, 10, 180, 10);

		Bitmap out = next(a, "Next", image);
		// The black and white halves meet at x = 100. Under the stroke, the green channel there
		// must lie strictly between 60 and 200, a mix of both halves. Plain black at (60, 10)
		// stays black, and row 50, off the stroke, keeps the hard edge between 99 and 100.
		int edge = Color.green(out.getPixel(100, 10));
		assertTrue("blurred edge " + edge, edge > 60 && edge < 200);
		assertEquals(Color.BLACK, out.getPixel(60, 10));
		assertEquals(Color.BLACK, out.getPixel(99, 50));
		assertEquals(Color.WHITE, out.getPixel(100, 50));
	}
}
