/*
 * Checks under Robolectric that the video splash screen, given a main activity class in its
 * intent, waits for the user rather than a timer, and on a tap starts that class and finishes
 * itself.
 */
package com.lanleria.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.lanleria.android.common.ui.BaseSplashActivity;
import com.lanleria.android.common.ui.VideoSplashActivity;
import com.lanleria.android.photomontage.StartActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L18: the video splash waits for a tap, then starts the main screen it was given. */
@RunWith(RobolectricTestRunner.class)
public class VideoSplashTest {

	@Test
	public void tapStartsTheMainScreen() {
		// The main screen travels as a class in the extra keyed by BaseSplashActivity's constant,
		// and the splash starts whatever class is put here.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSplashActivity.class)
				.putExtra(BaseSplashActivity.MAIN_ACTIVITY_CLASS_PARAM, StartActivity.class);
		VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class, intent).setup().get();
		// Five simulated seconds pass with nothing started, which shows the splash does not move
		// on by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash).peekNextStartedActivity());

		splash.findViewById(R.id.splashLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
