/*
 * Drives the promo page's JavaScript bridge from Java. The test finds the object registered under
 * "Android", calls its sendInfo on a separate thread as the WebView would, then drains the main
 * looper so the activity's reaction runs. A code the test expects to be right activates the
 * Facebook content and shows a dialog whose OK closes the page. A wrong code shows another
 * message, and a blank one closes the page at once.
 */
package com.lanleria.android.common.facebookcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.lanleria.android.common.R;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** L16: the promo page's script hands the typed code to the app, which unlocks the Facebook content for a right one. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	static FacebookActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookActivity.class);
		return Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
	}

	/** What the page's checkCode() does: Android.sendInfo(code), reaching Java on the WebView's JavaBridge thread. */
	static void pageSends(FacebookActivity page, String code) throws Exception {
		WebView webView = (WebView) page.findViewById(R.id.webView);
		Object bridge = shadowOf(webView).getJavascriptInterface("Android");
		Method sendInfo = bridge.getClass().getMethod("sendInfo", String.class);
		assertTrue(sendInfo.isAnnotationPresent(JavascriptInterface.class)); // only such methods are reachable from JS
		// The call runs on its own thread, named like the WebView's bridge thread, so the activity
		// must pass its UI work to the main thread as it would on a device.
		Thread javaBridge = new Thread(() -> {
			try {
				sendInfo.invoke(bridge, code);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}, "JavaBridge");
		javaBridge.start();
		// join waits for sendInfo to return, and only then does idling the main looper run
		// whatever it posted.
		javaBridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the newest alert dialog, checks its message against the given string resource and
	 * presses its positive button, after which the page must be finishing.
	 */
	static void assertDialogClosesPage(FacebookActivity page, int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void rightCodeUnlocksFacebookContent() throws Exception {
		FacebookActivity page = open();
		WebView webView = (WebView) page.findViewById(R.id.webView);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Android.sendInfo("));
		assertFalse(FacebookContentHelper.isActiveFacebookContent(page));

		pageSends(page, "732-261-737");
		assertTrue(FacebookContentHelper.isActiveFacebookContent(page));
		assertDialogClosesPage(page, R.string.correctCodeMessage);
	}

	@Test
	public void wrongCodeSaysSoAndEmptyCodeCloses() throws Exception {
		FacebookActivity page = open();
		pageSends(page, "123-456-789");
		assertDialogClosesPage(page, R.string.wrongCodeMessage);

		page = open();
		// A blank code gets no dialog and leaves the content locked.
		pageSends(page, " ");
		assertTrue(page.isFinishing());
		assertFalse(FacebookContentHelper.isActiveFacebookContent(page));
	}
}
