/*
 * Exercises the paint brush screen and its parts through the BrushRun helpers, with pickRed and
 * tap feeding touches to the colour picker. The main test paints, switches modes, toggles the
 * panels and declines discarding before it saves. The other tests cover leaving an untouched
 * image, an unreadable Uri, drawing while the save runs, the settings dialog's preview bitmap,
 * mode copies and the colour dialog. TextureBrushTest also calls pickRed.
 */
package com.lanleria.android.imagecommon.brush;

import static com.lanleria.android.imagecommon.brush.BrushRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.brush.activity.ClassicBrushActivity;
import com.lanleria.android.imagecommon.brush.activity.PaintBrushActivity;
import com.lanleria.android.imagecommon.brush.activity.TextureBrushActivity;
import com.lanleria.android.imagecommon.brush.paintmod.BlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.EraseBlurMod;
import com.lanleria.android.imagecommon.brush.paintmod.PaintModeObject;
import com.lanleria.android.imagecommon.graphics.dialog.ColorSettingsDialog;
import com.lanleria.android.photomontage.AppRun;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		// One picker row in pixels is 56 dp times the density. At density 1 the two taps land at y
		// 28 on the left end of the hue strip, and at y 140, 10 px in from the right edge.
		float row = 56 * a.getResources().getDisplayMetrics().density;
		tap(v, 0, row / 2);
		tap(v, v.getWidth() - 10, 2 * row + row / 2);
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one time, so the view sees a tap with no move; idle then runs what the
		// tap posted.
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
		// Row 0 is pro-only: picking it opens the buy offer instead of switching modes, so the
		// list is opened again to pick Erase at row 2.
		assertEquals("Blur", pickFromList(0));
		assertEquals(a.getString(R.string.dialogBuyOnMarket), latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(a, "PaintModButton");
		assertEquals("Erase", pickFromList(2));
		stroke(a, image, 100, 0, 100, 99);

		click(a, "Panels");
		assertEquals(View.INVISIBLE, a.findViewById(R.id.PaintBrushTopPanel).getVisibility());
		click(a, "Panels");
		// Cancel after edits asks first; the negative answer keeps the screen open for the save.
		click(a, "Cancel");
		AlertDialog discard = latestAlert();
		assertEquals(a.getString(R.string.discradDialogTitle), shadowOf(discard).getTitle().toString());
		discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Bitmap out = next(a, "OK", image);
		int c = out.getPixel(60, 10);
		assertEquals(255, Color.red(c));
		// Tolerance 8 covers rounding in the alpha blend. Point (100, 10) lies on the erase stroke
		// down x = 100 and must be white again.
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
		// Without edits, Cancel finishes at once and no dialog is ever created.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void unreadableImageClosesTheScreen() {
		Uri missing = Uri.fromFile(new File("/nonexistent.png"));
		for (Class<? extends Activity> screen : java.util.Arrays.asList(PaintBrushActivity.class,
				TextureBrushActivity.class, ClassicBrushActivity.class)) {
			// create alone is enough: each screen must already be finishing when it cannot decode
			// the missing file, and destroy ends the controller before the next screen is built.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent(context(), screen).setData(missing)).create();
			assertTrue(screen.getSimpleName(), c.get().isFinishing());
			c.destroy();
		}
	}

	@Test
	public void screenStillDrawsWhileNextSaves() throws Exception {
		Uri image = png("saving", 200, 100, Color.WHITE);
		PaintBrushActivity a = start(PaintBrushActivity.class, image);
		stroke(a, image, 20, 10, 180, 10);
		// Clicks OK directly instead of calling next, which would wait for the screen to finish.
		// The loop polls for result code 2 for up to 10 s.
		find(a.getWindow().getDecorView(), "OK").performClick();
		for (long end = System.currentTimeMillis() + 10000; shadowOf(a).getResultCode() != 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		// the save has run; the screen, not yet closed, draws a frame
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		AppRun.waitFinished(a);
	}

	@Test
	public void brushSettingsBackRestoresAndOkRecyclesAfterClosing() throws Exception {
		PaintBrushActivity a = start(PaintBrushActivity.class, png("settings", 200, 100, Color.WHITE));
		click(a, "Brush");
		AlertDialog settings = latestAlert();
		Bitmap preview = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.artBrushSettingsBrushImage)).getDrawable()).getBitmap();
		((SeekBar) settings.findViewById(R.id.settingsSizeBar)).setProgress(48);
		// Backing out must recycle the preview and drop the size change, so the reopened dialog
		// shows the default 20.
		settings.onBackPressed();
		idle();
		assertTrue(preview.isRecycled());
		click(a, "Brush");
		settings = latestAlert();
		assertEquals(20, ((SeekBar) settings.findViewById(R.id.settingsSizeBar)).getProgress());
		preview = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.artBrushSettingsBrushImage)).getDrawable()).getBitmap();
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs only the positive button's task, so the check sees the state right after it: the
		// preview may be recycled only once the dialog is gone.
		shadowOf(android.os.Looper.getMainLooper()).runOneTask(); // the button's own action
		assertTrue("preview recycled while shown", !settings.isShowing() || !preview.isRecycled());
		idle();
	}

	@Test
	public void modeCopiesKeepTheirModeAndScale() {
		// A copy at scale 0.5 stays a BlurMod and keeps size and stroke width 20. A scale of 0.01
		// still leaves EraseBlurMod a spread of 1. setBrushParametrs takes the stroke width from
		// its first argument.
		PaintModeObject blur = new BlurMod().copy(0.5f);
		assertTrue(blur instanceof BlurMod);
		assertEquals("Blur", blur.getModeTitle());
		assertEquals(20, blur.getSettingsBrush_size());
		assertEquals(20f, blur.getPaint().getStrokeWidth(), 0f);
		assertEquals(1, new EraseBlurMod(new EraseBlurMod(), 0.01f).getSettingsBrush_spread());
		PaintModeObject plain = new PaintModeObject();
		plain.setBrushParametrs(12, 1, 1, 1);
		assertEquals(12f, plain.getPaint().getStrokeWidth(), 0f);
	}

	@Test
	public void colourDialogKeepsTheCustomColour() throws Exception {
		PaintBrushActivity a = start(PaintBrushActivity.class, png("colour", 200, 100, Color.WHITE));
		ColorSettingsDialog colours = new ColorSettingsDialog(a, Color.WHITE);
		colours.showSettings();
		// Uses the same taps as pickRed, on the picker opened by the custom colour button of a
		// dialog built directly; its getColor must then report red.
		latestAlert().findViewById(R.id.buttonCustomColor).performClick();
		idle();
		View v = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		float row = 56 * a.getResources().getDisplayMetrics().density;
		tap(v, 0, row / 2);
		tap(v, v.getWidth() - 10, 2 * row + row / 2);
		assertEquals(Color.RED, colours.getColor());
	}
}
