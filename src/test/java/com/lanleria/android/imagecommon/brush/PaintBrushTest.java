package com.lanleria.android.imagecommon.brush;

import static com.lanleria.android.imagecommon.brush.BrushRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.brush.activity.PaintBrushActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** L1: paint brush started by a caller with an image Uri: colour, brush settings, modes, panels, discard, next. */
@RunWith(RobolectricTestRunner.class)
public class PaintBrushTest {

	/** Opens the colour picker and taps red on its hue strip, then the new colour panel (rows 48 + 8 dp). */
	static void pickRed(PaintBrushActivity a) {
		click(a, "chooseColorButton");
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		View v = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		float row = 56 * a.getResources().getDisplayMetrics().density;
		tap(v, 0, row / 2);
		tap(v, v.getWidth() - 10, 2 * row + row / 2);
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void paintsStrokeInChosenColourSizeAndMode() throws Exception {
		Uri image = png("paint", 200, 100, Color.WHITE);
		PaintBrushActivity a = start(PaintBrushActivity.class, image);

		pickRed(a);
		click(a, "Brush");
		AlertDialog settings = latestAlert();
		((SeekBar) settings.findViewById(R.id.settingsSizeBar)).setProgress(48);
		((SeekBar) settings.findViewById(R.id.settingsTransparencyBar)).setProgress(128);
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		stroke(a, image, 20, 10, 180, 10);

		// modes: a pro-only mode offers the full version, Erase wipes the stroke
		click(a, "PaintModButton");
		assertEquals("Blur", pickFromList(0));
		assertEquals(a.getString(R.string.dialogBuyOnMarket), latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(a, "PaintModButton");
		assertEquals("Erase", pickFromList(2));
		stroke(a, image, 100, 0, 100, 99);

		click(a, "Panels");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.PaintBrushTopPanel).getVisibility());
		click(a, "Panels");
		click(a, "Cancel");
		AlertDialog discard = latestAlert();
		assertEquals(a.getString(R.string.discradDialogTitle), shadowOf(discard).getTitle().toString());
		discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Bitmap out = next(a, "OK", image);
		int c = out.getPixel(60, 10);
		assertEquals(255, Color.red(c));
		assertEquals(127, Color.green(c), 8);
		assertEquals(c, out.getPixel(60, 20));
		assertEquals(Color.WHITE, out.getPixel(60, 40));
		assertEquals(Color.WHITE, out.getPixel(100, 10));
	}

	@Test
	public void backWithoutChangesLeavesWithoutAsking() throws Exception {
		PaintBrushActivity a = start(PaintBrushActivity.class, png("untouched", 200, 100, Color.WHITE));
		click(a, "Cancel");
		assertTrue(a.isFinishing());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
