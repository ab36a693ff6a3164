package com.lanleria.android.imagecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import com.lanleria.android.imagecommon.colormatrix.activity.PostFilterActivity;
import com.lanleria.android.imagecommon.colormatrix.effects.ConvertToBlackAndWhite;
import com.lanleria.android.imagecommon.colormatrix.effects.ConvertToNegative;
import com.lanleria.android.imagecommon.colormatrix.effects.ConvertToSepia;
import com.lanleria.android.imagecommon.colormatrix.effects.IEffect;
import com.lanleria.android.imagecommon.colormatrix.effects.SetBlue;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrast;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrastScaleOnly;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrastTranslateOnly;
import com.lanleria.android.imagecommon.colormatrix.effects.SetGreen;
import com.lanleria.android.imagecommon.colormatrix.effects.SetRed;
import com.lanleria.android.photomontage.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L14: the colour effects screen previews the chosen effect and writes it into the image. */
@RunWith(RobolectricTestRunner.class)
public class PostFilterTest {

	static final int ORANGE = Color.rgb(200, 100, 50);

	@Test
	public void chosenEffectIsWrittenIntoTheImage() {
		Uri image = Images.png(RuntimeEnvironment.getApplication(), "effect.png", 200, 200, ORANGE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostFilterActivity.class).setData(image);
		PostFilterActivity screen = Robolectric.buildActivity(PostFilterActivity.class, intent).setup().get();

		// the gallery shows the ten effects (original first) with their previews
		Gallery gallery = (Gallery) screen.findViewById(R.id.gallery);
		assertEquals(10, gallery.getAdapter().getCount());
		ImageView negativeItem = (ImageView) gallery.getAdapter().getView(3, null, gallery);
		assertEquals(R.drawable.m_3_enstrophe, shadowOf(negativeItem.getDrawable()).getCreatedFromResId());

		// choose the negative, full intensity: the preview shows it
		gallery.performItemClick(negativeItem, 3, 3);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.sb_brightbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.setProgress(255);
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		screen.getWindow().getDecorView().draw(new Canvas(frame));
		assertTrue(Images.near(frame.getPixel(160, 235), Color.rgb(55, 155, 205), 3));

		screen.findViewById(R.id.doneButton).performClick();
		screen.findViewById(R.id.fpBtnOK).performClick();
		AppRun.waitFinished(screen);
		assertEquals(2, shadowOf(screen).getResultCode());
		assertEquals(image, shadowOf(screen).getResultIntent().getData());
		Bitmap out = Images.read(image);
		assertEquals(200, out.getWidth());
		assertTrue(Images.near(out.getPixel(100, 100), Color.rgb(55, 155, 205), 3));
	}

	static int apply(IEffect effect, float intensity) {
		Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		source.eraseColor(ORANGE);
		Bitmap result = effect.applyOnBitmap(source, intensity, 1f);
		assertTrue(Images.near(source.getPixel(1, 1), ORANGE, 0)); // the source is kept
		return result.getPixel(1, 1);
	}

	@Test
	public void eachEffectChangesThePixelsAsNamed() {
		Context c = RuntimeEnvironment.getApplication();
		int sepia = apply(new ConvertToSepia(c, 0), 255);
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		assertTrue(Images.near(sepia, Color.rgb(121, 108, 86), 4));
		int grey = apply(new ConvertToBlackAndWhite(c, 0), 255);
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
		assertTrue(Images.near(apply(new ConvertToNegative(c, 0), 255), Color.rgb(55, 155, 205), 2));
		// half intensity: half way from the image to the negative
		assertTrue(Images.near(apply(new ConvertToNegative(c, 0), 128), Color.rgb(127, 127, 127), 3));
		assertTrue(Images.near(apply(new SetContrast(c, 0), 255), Color.rgb(255, 72, 0), 3));
		assertTrue(Images.near(apply(new SetContrastTranslateOnly(c, 0), 255), Color.rgb(255, 227, 177), 3));
		assertTrue(Images.near(apply(new SetContrastScaleOnly(c, 0), 255), Color.rgb(255, 200, 100), 3));
		assertTrue(Images.near(apply(new SetRed(c, 0), 255), Color.rgb(200, 0, 0), 2));
		assertTrue(Images.near(apply(new SetGreen(c, 0), 255), Color.rgb(0, 100, 0), 2));
		assertTrue(Images.near(apply(new SetBlue(c, 0), 255), Color.rgb(0, 0, 50), 2));
	}
}
