/*
 * Tests the colour effects screen and its effects against a solid orange of RGB (200, 100, 50).
 * The screen test picks an effect in the gallery, then checks the preview at the centre of a drawn
 * frame and the file written on OK. The other tests call effects directly on small bitmaps, where
 * the expected pixels are plain arithmetic on the orange. The last tests cover an overlay read
 * from a database row, and the sparkle and snow effects on large and small striped images.
 */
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
import com.lanleria.android.imagecommon.colormatrix.effects.MagicEffect;
import com.lanleria.android.imagecommon.colormatrix.effects.OverlayEffect;
import com.lanleria.android.imagecommon.colormatrix.effects.SetBlue;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrast;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrastScaleOnly;
import com.lanleria.android.imagecommon.colormatrix.effects.SetContrastTranslateOnly;
import com.lanleria.android.imagecommon.colormatrix.effects.SetGreen;
import com.lanleria.android.imagecommon.colormatrix.effects.SetRed;
import com.lanleria.android.imagecommon.colormatrix.effects.SnowEffect;
import com.lanleria.android.imagecommon.database.IMagicDbAdapter;
import com.lanleria.android.photomontage.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L14: the colour effects screen previews the chosen effect and writes it into the image. */
@RunWith(RobolectricTestRunner.class)
public class PostFilterTest {

	/**
	 * No channel is 0 or 255, so inverting, scaling and shifting each move every channel visibly.
	 */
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
		// Item 3 is the negative, and its thumbnail is checked by the drawable resource it was
		// made from.
		assertEquals(R.drawable.m_3_enstrophe, shadowOf(negativeItem.getDrawable()).getCreatedFromResId());

		// choose the negative, full intensity: the preview shows it
		gallery.performItemClick(negativeItem, 3, 3);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.sb_brightbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.setProgress(255);
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		screen.getWindow().getDecorView().draw(new Canvas(frame));
		// (160, 235) is the centre of the 320 x 470 frame. The negative of (200, 100, 50) is 255
		// minus each channel, which gives (55, 155, 205).
		assertTrue(Images.near(frame.getPixel(160, 235), Color.rgb(55, 155, 205), 3));

		screen.findViewById(R.id.doneButton).performClick();
		screen.findViewById(R.id.fpBtnOK).performClick();
		AppRun.waitFinished(screen);
		// Result code 2 and the same Uri coming back, followed by the negative read from that
		// file, show the effect was written over the input image.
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
		// Each effect must return its result without writing into the source bitmap.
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
		// The expected colour is each channel plus 127, clamped: 200 saturates at 255, 100 gives
		// 227 and 50 gives 177.
		assertTrue(Images.near(apply(new SetContrastTranslateOnly(c, 0), 255), Color.rgb(255, 227, 177), 3));
		// The expected colour is each channel doubled and clamped: 400 becomes 255, then 200 and
		// 100.
		assertTrue(Images.near(apply(new SetContrastScaleOnly(c, 0), 255), Color.rgb(255, 200, 100), 3));
		// Each single-channel effect keeps its own channel and sets the other two to zero.
		assertTrue(Images.near(apply(new SetRed(c, 0), 255), Color.rgb(200, 0, 0), 2));
		assertTrue(Images.near(apply(new SetGreen(c, 0), 255), Color.rgb(0, 100, 0), 2));
		assertTrue(Images.near(apply(new SetBlue(c, 0), 255), Color.rgb(0, 0, 50), 2));
	}

	static int shownPixel(PostFilterActivity screen) {
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		screen.getWindow().getDecorView().draw(new Canvas(frame));
		return frame.getPixel(160, 235);
	}

	@Test
	public void scaleFromTheCallerShowsTheImage() {
		Uri image = Images.png(RuntimeEnvironment.getApplication(), "scaled.png", 200, 200, ORANGE);
		// The extra "c" carries the caller's scale, and the centre pixel must still be orange at
		// that scale.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostFilterActivity.class).setData(image).putExtra("c", 1.6f);
		PostFilterActivity screen = Robolectric.buildActivity(PostFilterActivity.class, intent).setup().get();
		assertTrue(Images.near(shownPixel(screen), ORANGE, 3));
	}

	@Test
	public void imageStaysShownWhileNextSaves() throws Exception {
		Uri image = Images.png(RuntimeEnvironment.getApplication(), "next.png", 200, 200, ORANGE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostFilterActivity.class).setData(image);
		PostFilterActivity screen = Robolectric.buildActivity(PostFilterActivity.class, intent).setup().get();
		screen.findViewById(R.id.fpBtnOK).performClick();
		// Polls for up to 1500 x 20 ms, which is 30 s, for the result code the save sets, then
		// draws a frame before the screen finishes.
		for (int i = 0; i < 1500 && shadowOf(screen).getResultCode() != 2; i++) {
			Thread.sleep(20); // the worker has written the image, the main thread has not yet finished the screen
		}
		assertEquals(2, shadowOf(screen).getResultCode());
		assertTrue(Images.near(shownPixel(screen), ORANGE, 3));
	}

	@Test
	public void overlayEffectFromTheDatabaseDraws() {
		Context c = RuntimeEnvironment.getApplication();
		IMagicDbAdapter db = new IMagicDbAdapter(c).open();
		// Creates a catalogue row whose two image fields both name drawable b_1_1. OverlayEffect
		// then loads its picture by the returned row id.
		long id = db.createTodo("1", "overlay", "", "0", R.drawable.b_1_1 + "", R.drawable.b_1_1 + "", "1", "1", "1", "1");
		db.close();
		Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A read-only copy is passed as the source while the canvas draws into the original frame.
		new OverlayEffect(c, id).draw(new Canvas(frame), frame.copy(Bitmap.Config.ARGB_8888, false), 1f, 255);
		assertTrue(Images.near(frame.getPixel(1, 1), Color.rgb(120, 180, 235), 2)); // the sky background
	}

	/** One pixel wide black and white stripes: an edge everywhere. */
	static Bitmap stripes(int size) {
		int[] pixels = new int[size * size];
		for (int i = 0; i < pixels.length; i++) {
			// With an even size, each row starts at an even index, so every row begins black and
			// the columns alternate to form vertical stripes. An odd size would give a
			// checkerboard.
			pixels[i] = i % 2 == 0 ? Color.BLACK : Color.WHITE;
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}

	static int changed(Bitmap before, Bitmap after) {
		// Counts the pixels whose packed ARGB values differ, so both bitmaps must have the
		// dimensions of before.
		int n = 0, size = before.getWidth() * before.getHeight();
		int[] a = new int[size], b = new int[size];
		before.getPixels(a, 0, before.getWidth(), 0, 0, before.getWidth(), before.getHeight());
		after.getPixels(b, 0, before.getWidth(), 0, 0, before.getWidth(), before.getHeight());
		for (int i = 0; i < size; i++) {
			n += a[i] != b[i] ? 1 : 0;
		}
		return n;
	}

	@Test
	public void sparklesAndSnowShowAtTheImagesScale() {
		Context c = RuntimeEnvironment.getApplication();
		Bitmap photo = stripes(1700); // 2.9 megapixels
		assertTrue(changed(photo, new MagicEffect(c).applyOnBitmap(photo, 255, 1f)) > 0);
		assertTrue(changed(photo, new SnowEffect(c).applyOnBitmap(photo.copy(Bitmap.Config.ARGB_8888, false), 255, 1f)) > 0);
		// 47 sparkles of the 16 px image, each drawn 32 px big at scale 0.5
		Bitmap small = stripes(400);
		// 47 x 16 x 16 is 12,032 pixels, so changing more than that shows the sparkles covered
		// more than 16 px squares.
		assertTrue(changed(small, new MagicEffect(c).applyOnBitmap(small, 255, 0.5f)) > 47 * 16 * 16);
	}
}
