/*
 * Checks the texture brush against the imported catalogue. The test fills the database first,
 * picks a texture from the list, sizes and tints the brush, strokes along y = 10, then compares
 * the saved pixels.
 */
package com.lanleria.android.imagecommon.brush;

import static com.lanleria.android.imagecommon.brush.BrushRun.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.R;
import com.lanleria.android.imagecommon.brush.activity.TextureBrushActivity;
import com.lanleria.android.imagecommon.database.FillDataBaseActivity;
import com.lanleria.android.photomontage.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L2: texture brush: the textures of the library catalogue, pro-only ones gated, scaled and tinted by the colour. */
@RunWith(RobolectricTestRunner.class)
public class TextureBrushTest {

	/**
	 * Compares red, green and blue within 3 and ignores alpha, with the actual colour in hex as
	 * the failure message.
	 */
	static void assertColor(int expected, int actual) {
		assertEquals(Integer.toHexString(actual), Color.red(expected), Color.red(actual), 3);
		assertEquals(Integer.toHexString(actual), Color.green(expected), Color.green(actual), 3);
		assertEquals(Integer.toHexString(actual), Color.blue(expected), Color.blue(actual), 3);
	}

	@Test
	public void paintsWithChosenTextureScaledAndTinted() throws Exception {
		// the library's own start imports its catalogue (raw/textures.xml under 500000) first
		AppRun.waitFinished(AppRun.start(new Intent(context(), FillDataBaseActivity.class)));
		Uri image = png("texture", 200, 100, Color.WHITE);
		TextureBrushActivity a = start(TextureBrushActivity.class, image);

		click(a, "ShaderButton");
		// Row 2 is pro-only and only brings up the buy offer, so the list is opened again to pick
		// Checks at row 1.
		assertEquals("Dots", pickFromList(2));
		assertEquals(a.getString(R.string.dialogBuyOnMarket), latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(a, "ShaderButton");
		assertEquals("Checks", pickFromList(1));
		click(a, "Shader");
		AlertDialog settings = latestAlert();
		((SeekBar) settings.findViewById(R.id.settingsSizeBar)).setProgress(20);
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PaintBrushTest.pickRed(a);
		stroke(a, image, 20, 10, 180, 10);

		// texture_02: 8 px checks of 287846 / bee6be, twice as big, red added by the tint
		Bitmap out = next(a, "OK", image);
		// The checks are 16 px wide after scaling: x 40 and 72 are 32 apart and share a colour,
		// while x 56 between them has the other. Row 40 lies off the stroke.
		assertColor(0xffff7846, out.getPixel(40, 10));
		assertColor(0xffffe6be, out.getPixel(56, 10));
		assertColor(0xffff7846, out.getPixel(72, 10));
		assertEquals(Color.WHITE, out.getPixel(40, 40));
	}
}
