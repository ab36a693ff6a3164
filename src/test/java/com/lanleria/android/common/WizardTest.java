/*
 * Starts the sample wizard from its XML resource and walks its pages through the buttons, reading
 * each page's text from what its WebView was last loaded with. The first test covers Next, the Ok
 * action with its returning result, and Close. The second checks that source text wrapped across
 * lines stays separated by whitespace.
 */
package com.lanleria.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import com.lanleria.android.common.wizard.WizardActivity;
import com.lanleria.android.photomontage.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** L17: the example wizard (res/xml/wizard_sample.xml, assets/wizard/) page by page: next, ok, close. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

	static String shown(Activity wizard) {
		// Reads the HTML the page last passed to loadDataWithBaseURL, so it only sees content
		// loaded that way.
		return shadowOf((WebView) wizard.findViewById(R.id.wizardView)).getLastLoadDataWithBaseURL().data;
	}

	static Button button(Activity wizard, int id) {
		return (Button) wizard.findViewById(id);
	}

	static WizardActivity run(Activity caller) {
		WizardActivity.runFromXML(caller, R.xml.wizard_sample);
		// The wizard is not built directly: runFromXML starts it from the caller, and AppRun.next
		// hands back the activity started that way.
		return AppRun.next(caller);
	}

	@Test
	public void pagesOfTheExampleWizard() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		WizardActivity wizard = run(caller);

		// page 1: text with the string resource filled in, Next and Close
		assertTrue(shown(wizard).contains("Welcome to iMontage free"));
		assertFalse(shown(wizard).contains("??"));
		assertEquals(View.INVISIBLE, button(wizard, R.id.wizardOk).getVisibility());
		assertEquals("Close", button(wizard, R.id.wizardClose).getText().toString());
		button(wizard, R.id.wizardNext).performClick();

		// page 2: Ok starts the page's action, its return ends the wizard
		assertTrue(shown(wizard).contains("opens the location settings"));
		assertEquals(View.INVISIBLE, button(wizard, R.id.wizardNext).getVisibility());
		assertEquals("Turn on GPS", button(wizard, R.id.wizardOk).getText().toString());
		button(wizard, R.id.wizardOk).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(wizard).getNextStartedActivityForResult();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
		assertFalse(wizard.isFinishing());
		// A cancelled result is enough to finish the wizard, so it ends on the return itself and
		// not on the result code.
		shadowOf(wizard).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(wizard.isFinishing());

		// Close ends it at once
		wizard = run(caller);
		button(wizard, R.id.wizardClose).performClick();
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void textWrappedAcrossLinesKeepsItsWordsApart() {
		WizardActivity wizard = run(Robolectric.buildActivity(Activity.class).setup().get());
		// (?s) lets the pattern span line breaks, and \s+ needs at least one whitespace character,
		// so "them" and "on" run together into one word would fail.
		assertTrue(shown(wizard).matches("(?s).*place them\\s+on new backgrounds.*"));
	}
}
