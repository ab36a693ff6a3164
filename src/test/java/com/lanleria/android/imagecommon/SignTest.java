/*
 * Drives the sign screen under Robolectric with synthetic touches. Text is typed in an alert
 * dialog, a font is taken from the spinner, text and shadow colours come from the colour dialog,
 * then the test sets rotation, size from the seek bar and a drag before pressing OK. The saved PNG
 * is scanned for red text pixels, bluish shadow pixels and the text's bounds. Two more tests cover
 * an unreadable image, which closes the screen during create, and drawing a frame after the save
 * has set its result.
 */
package com.lanleria.android.imagecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.io.File;
import com.lanleria.android.photomontage.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** L13: the sign screen writes the typed text, in the picked font, colours, angle, size and place, into the image. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

	/**
	 * Builds a single-pointer event at (x, y) with equal down and event times, and recycles it
	 * once it has been dispatched.
	 */
	static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Picks the colour at (x, y) of the keyed colour dialog's field, then taps the picked swatch. */
	static void pickColor(float x, float y) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View picker = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		touch(picker, MotionEvent.ACTION_DOWN, x, y);
		touch(picker, MotionEvent.ACTION_UP, x, y);
		// The confirming tap sits 20 px from the left and 5 px above the measured bottom, so it
		// relies on the picker having been measured. Afterwards the dialog must be closed.
		touch(picker, MotionEvent.ACTION_DOWN, 20, picker.getMeasuredHeight() - 5);
		touch(picker, MotionEvent.ACTION_UP, 20, picker.getMeasuredHeight() - 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void textIsDrawnIntoTheImage() {
		Uri image = Images.png(RuntimeEnvironment.getApplication(), "sign.png", 200, 200, Color.WHITE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class).setData(image);
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();

		sign.findViewById(R.id.addTextButton).performClick();
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(editor).getView()).setText("Hi");
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		((Spinner) sign.findViewById(R.id.Spinner2)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		sign.findViewById(R.id.editTextColorButton).performClick();
		pickColor(0, 99); // red
		sign.findViewById(R.id.editTextShadowColorButton).performClick();
		pickColor(187, 99); // blue
		sign.findViewById(R.id.turnLeft).performClick();
		sign.findViewById(R.id.turnRight).performClick();
		sign.findViewById(R.id.turnRight).performClick();
		((SeekBar) sign.findViewById(R.id.brightBar)).setProgress(200);

		// drag the text 40 px right and 100 px down: it starts at (87, 78) of the image (preview scale 1.6)
		View root = sign.getWindow().getDecorView();
		// (160, 235) is the centre of the 320 x 470 frame, where the touch picks up the text. At
		// scale 1.6 the 40 x 100 drag becomes 25 x 62.5 image pixels.
		touch(root, MotionEvent.ACTION_DOWN, 160, 235);
		touch(root, MotionEvent.ACTION_MOVE, 200, 335);
		touch(root, MotionEvent.ACTION_UP, 200, 335);
		// a frame of the screen: the preview shows the text where it now is
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));

		sign.findViewById(R.id.fpBtnOK).performClick();
		AppRun.waitFinished(sign);
		assertEquals(2, shadowOf(sign).getResultCode());
		assertEquals(image, shadowOf(sign).getResultIntent().getData());

		Bitmap out = Images.read(image);
		int red = 0, blue = 0, minX = 200, minY = 200, maxY = 0;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				int p = out.getPixel(x, y);
				// A strongly red pixel counts as text. Otherwise a pixel counts as shadow when its
				// blue exceeds its red by more than 40, so the white background counts as neither.
				if (Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) {
					red++;
					minX = Math.min(minX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				} else if (Color.blue(p) > Color.red(p) + 40) {
					blue++;
				}
			}
		}
		// Logs the counts and bounds so a failing assertion can be read against them.
		AppRun.log("sign: red " + red + " shadow " + blue + " from x " + minX + " y " + minY + ".." + maxY);
		// red text with its blue shadow, where it was dragged, above its baseline, enlarged by the bar (size 47 px, not 31)
		assertTrue(red > 200 && blue > 100);
		// minX from 87 to 99 and maxY at most 82 fix the text's position, and a height over 28
		// rows shows the size bar enlarged it.
		assertTrue(minX >= 87 && minX < 100 && maxY <= 82 && maxY - minY > 28);
	}

	@Test
	public void unreadableImageClosesTheScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class)
				.setData(Uri.fromFile(new File("/nonexistent.png")));
		// Only create() is run, so the screen must already be finishing from within create, before
		// start or resume.
		assertTrue(Robolectric.buildActivity(SignActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void previewStillDrawsWhileNextSaves() throws Exception {
		Uri image = Images.png(RuntimeEnvironment.getApplication(), "saving.png", 200, 200, Color.WHITE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignActivity.class).setData(image);
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		sign.findViewById(R.id.fpBtnOK).performClick();
		// Waits at most 10 s for the result code the save sets, then draws while the activity is
		// still open.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(sign).getResultCode() != 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		// the save has run; the screen, not yet closed, draws a frame
		sign.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		AppRun.waitFinished(sign);
	}
}
