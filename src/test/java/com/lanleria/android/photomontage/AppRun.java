package com.lanleria.android.photomontage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as Android would: the launcher's intent, started activities, their results. */
public class AppRun {

	/** Starts the activity named by the intent, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The component's class name picks the activity class. The unchecked cast trusts the
			// caller's T.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs the lifecycle through to resumed and visible.
			ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			// This is rethrown unchecked so callers need not declare it, and it fails the test.
			throw new AssertionError(e);
		}
	}

	/** The next activity the given one started, started in turn. */
	public static <T extends Activity> T next(Activity from) {
		// This call consumes the intent, so the next call returns the following started activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getName(), intent);
		return start(intent);
	}

	/** Lets the main looper and the AsyncTask threads run until the activity finishes. */
	public static void waitFinished(Activity activity) {
		// A real-time cap of 30 s. idle() runs only the main looper, so the sleep gives worker
		// threads time.
		long end = System.currentTimeMillis() + 30000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The loop also ends on timeout, so the activity is checked again here.
		if (!activity.isFinishing()) {
			throw new AssertionError(activity.getClass().getName() + " did not finish");
		}
	}

	/** Hands the finished activity's result back to the one that started it for result. */
	public static void returnResult(Activity caller, Activity finished) {
		// The finished activity's own intent stands for the request the caller made.
		Intent started = finished.getIntent();
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Runs what the caller posts while handling the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launcher -> splash -> StartActivity -> catalogue import -> the start screen. */
	public static StartActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity", launcher);
		Activity splash = start(launcher);
		log("screen: " + splash.getClass().getName());
		// 2 s of looper time lets the splash's delayed start fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StartActivity startActivity = next(splash);
		log("screen: " + startActivity.getClass().getName());
		// StartActivity starts the catalogue import as soon as it is set up.
		Activity fill = next(startActivity);
		log("screen: " + fill.getClass().getName());
		waitFinished(fill);
		returnResult(startActivity, fill);
		return startActivity;
	}

	public static void log(String line) {
		System.out.println(line);
	}
}
