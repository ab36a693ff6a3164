/*
 * Robolectric tests that drive StartActivity through its quality dialog, activation-code menu,
 * upsell dialog, gallery button and video tutorial, and check after each path that the version
 * analyzer still reports a non-pro app. The static helpers share one pattern: act on a view, then
 * idle the main looper so posted work such as dialogs and started activities has happened before
 * the assertions read shadow state. Every test starts from a fresh AppRun.launch().
 */
package com.lanleria.android.photomontage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import com.lanleria.android.common.version.VersionAnalyzerFactory;
import com.lanleria.android.imagecommon.VideoTutorialActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** J8-J11: quality, upgrade, sGallery, video tutorial from the start screen; the app stays free. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenJobsTest {

	/**
	 * Idling after the click runs handlers the click posted, so a dialog it opens or an intent it
	 * starts is visible to the next line.
	 */
	static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles first so a dialog shown from a posted runnable is already the latest one recorded by
	 * the shadow.
	 */
	static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int which) {
		click(dialog.getButton(which));
	}

	/**
	 * Depth-first, pre-order search in child order; returns the first view of the type, or null
	 * when none matches, so a view can be found without knowing its id.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Consumes the next started intent and formats it as action plus data; null means nothing was
	 * started. An intent without data gives e.g. "android.intent.action.VIEW null".
	 */
	static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	static void assertFree(Activity activity) {
		assertFalse(VersionAnalyzerFactory.createVersionAnalizer(activity).isProVersion());
	}

	/**
	 * String.valueOf turns a null title into "null" instead of throwing, so a missing title fails
	 * the comparison cleanly.
	 */
	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void qualityStaysLowForFreeUser() throws Exception {
		StartActivity start = AppRun.launch();
		click(start.findViewById(R.id.hdButton));
		AlertDialog quality = dialog();
		RadioButton high = (RadioButton) quality.findViewById(R.id.radioButtonHigh);
		assertTrue(((RadioButton) quality.findViewById(R.id.radioButtonLow)).isChecked());

		// a free user's pick above Low: the upsell dialog, and Low is kept
		click(high);
		// The upsell dialog is now the latest dialog, but the quality dialog is still held in a
		// variable, so the press below acts on it.
		assertEquals(start.getString(R.string.paidObjectTitle), title(dialog()));
		assertFalse(high.isChecked());
		press(quality, AlertDialog.BUTTON_POSITIVE);
		// After OK with Low kept, the stored values are "1.0" and "1"; these keys are read by name
		// as they stand.
		assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(start).getString("seyScale", null));
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(start).getString("keyScalePosition", null));
		// Reopening the dialog shows Low checked again, so the rejected pick was not persisted.
		click(start.findViewById(R.id.hdButton));
		assertTrue(((RadioButton) dialog().findViewById(R.id.radioButtonLow)).isChecked());
		assertFree(start);

		// a later image loads at Low: display size
		File photo = new File(start.getCacheDir(), "photo.png");
		Bitmap b = Bitmap.createBitmap(1000, 1400, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		// The pick intent is answered with the PNG's file URI; the activity then starts a second
		// intent whose data path is the image it loaded.
		click(start.findViewById(R.id.createUserBrushButton));
		click(dialog().findViewById(R.id.insertImage));
		Intent pick = shadowOf(start).getNextStartedActivity();
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent cut = shadowOf(start).getNextStartedActivity();
		Bitmap loaded = BitmapFactory.decodeFile(cut.getData().getPath());
		// The 1000 by 1400 bitmap comes back with the display's height in pixels, and the blue
		// fill survives the load.
		assertEquals(start.getResources().getDisplayMetrics().heightPixels, loaded.getHeight());
		assertEquals(Color.BLUE, loaded.getPixel(10, 10));
	}

	@Test
	public void upgradeCodesAndStoresLeaveAppFree() {
		StartActivity start = AppRun.launch();
		Menu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		assertEquals(start.getString(R.string.menuInputActivationCode), item.getTitle().toString());
		// Both the empty code and the sixteen-character hex code must give the wrong-code error.
		for (String code : new String[] { "", "0123456789abcdef" }) {
			start.onOptionsItemSelected(item);
			AlertDialog ask = dialog();
			assertEquals(start.getString(R.string.inputActivationCodeTitle), title(ask));
			find(ask.getWindow().getDecorView(), EditText.class).setText(code);
			press(ask, AlertDialog.BUTTON_POSITIVE);
			AlertDialog error = dialog();
			assertEquals(start.getString(R.string.errorDialogTitle), title(error));
			assertEquals(start.getString(R.string.wrongActivationCode), shadowOf(error).getMessage().toString());
			// A rejected code leaves the activationCode preference unset.
			assertNull(PreferenceManager.getDefaultSharedPreferences(start).getString("activationCode", null));
			assertFree(start);
		}

		// GetJar's reward page: the stand-in, unpaid
		ShadowLog.clear();
		click(start.findViewById(R.id.earnFullVersion));
		// The reward page only logs under its own tag; the message ending in "stays unpaid" shows
		// nothing was bought.
		assertTrue(ShadowLog.getLogsForTag("GetJarPage").get(0).msg.contains("stays unpaid"));
		assertFree(start);

		// the upsell dialog's buttons: the paid app, the activation-key app, GetJar
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };
		String[] expected = { "android.intent.action.VIEW market://details?id=com.lanleria.android.imontage.pro",
				"android.intent.action.VIEW market://details?id=com.lanleria.image.activationkey", null };
		// Each pass reopens the quality dialog and picks Super to get a fresh upsell dialog for
		// the next button.
		for (int i = 0; i < buttons.length; i++) {
			click(start.findViewById(R.id.hdButton));
			click(dialog().findViewById(R.id.radioButtonSuper));
			AlertDialog upsell = dialog();
			assertEquals(start.getString(R.string.paidObjectMessage), shadowOf(upsell).getMessage().toString());
			press(upsell, buttons[i]);
			// For the negative button the expected value is null: it starts no activity intent and
			// goes to the reward page instead.
			assertEquals(expected[i], started(start));
			assertFree(start);
		}
	}

	@Test
	public void sGalleryCatalogueOrStorePage() {
		StartActivity start = AppRun.launch();
		click(start.findViewById(R.id.sGalleryButton));
		// With no launcher activity registered for the gallery package, the button falls back to
		// its store page.
		assertEquals("android.intent.action.VIEW market://details?id=com.lanleria.sgallery", started(start));

		// sGallery installed: its launcher activity
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName sGallery = new ComponentName("com.lanleria.sgallery", "com.lanleria.sgallery.SplashActivity");
		// Registering a MAIN/LAUNCHER activity makes the package manager report the gallery
		// installed, so the next click opens its catalogue with the loader and catName extras.
		shadowOf(start.getPackageManager()).addActivityIfNotPresent(sGallery);
		shadowOf(start.getPackageManager()).addIntentFilterForActivity(sGallery, launcher);
		click(start.findViewById(R.id.sGalleryButton));
		Intent catalogue = shadowOf(start).getNextStartedActivity();
		assertEquals("com.lanleria.gallery.base.gui.BatchViewInternetActivity", catalogue.getComponent().getClassName());
		assertEquals("com.lanleria.sgallery", catalogue.getComponent().getPackageName());
		assertEquals("com.lanleria.gallery.base.gui.BatchViewInternetActivity.run", catalogue.getAction());
		assertEquals("imon", catalogue.getStringExtra("loader"));
		assertEquals("iMontage", catalogue.getStringExtra("catName"));
		assertFree(start);
	}

	@Test
	public void videoTutorialShowsPageAndReturns() {
		StartActivity start = AppRun.launch();
		click(start.findViewById(R.id.videoTutorialButton));
		// Peeking leaves the intent queued for AppRun.next and keeps a copy to start a second
		// tutorial later.
		Intent intent = shadowOf(start).peekNextStartedActivity();
		VideoTutorialActivity tutorial = AppRun.next(start);
		WebView web = (WebView) tutorial.findViewById(R.id.webView);
		assertEquals(start.getString(R.string.videoTutorial), shadowOf(web).getLastLoadDataWithBaseURL().data);
		click(tutorial.findViewById(R.id.ok));
		assertTrue(tutorial.isFinishing());

		// A second instance checks that the back key, not only the OK button, finishes the
		// tutorial.
		VideoTutorialActivity again = AppRun.start(intent);
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		assertFree(start);
	}
}
