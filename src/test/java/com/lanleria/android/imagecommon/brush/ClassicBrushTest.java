package com.lanleria.android.imagecommon.brush;

import static com.lanleria.android.imagecommon.brush.BrushRun.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import com.lanleria.android.imagecommon.brush.activity.ClassicBrushActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L3: classic brush: a round stamp in the brush colour at every move of the finger. */
@RunWith(RobolectricTestRunner.class)
public class ClassicBrushTest {

	@Test
	public void stampsAlongTheStroke() throws Exception {
		Uri image = png("classic", 200, 100, Color.WHITE);
		ClassicBrushActivity a = start(ClassicBrushActivity.class, image);
		// A straight stroke along image y 10, from x 20 to x 180.
		stroke(a, image, 20, 10, 180, 10);

		// 20 px stamps (default size 20) from each move point, in the default blue
		Bitmap out = next(a, "OK", image);
		// Blue 10 px below the line but white 5 px above it: the stamps reach downwards from the
		// touch points.
		assertEquals(Color.BLUE, out.getPixel(60, 20));
		assertEquals(Color.BLUE, out.getPixel(180, 20));
		assertEquals(Color.WHITE, out.getPixel(60, 5));
		// x 10 lies before the stroke's start at x 20.
		assertEquals(Color.WHITE, out.getPixel(10, 10));
		assertEquals(Color.WHITE, out.getPixel(60, 40));
	}
}
