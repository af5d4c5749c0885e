/*
 * Checks the language menu, the stored language and its effect after a restart, the settings read
 * from the language file, and how the configured language falls back to the device locale.
 */
package com.zenrevo.coltellinosvizzero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

// The interface language and the settings of each language.
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {
	/**
	 * The confirmed choice, or null while none has been stored.
	 */
	static String stored(AppDelegate app) {
		return app.getSharedPreferences("abbprefs", Context.MODE_PRIVATE).getString("language", null);
	}

	static void choose(Host h, String answer) {
		RoboMenu menu = new RoboMenu(h.nav);
		h.nav.onCreateOptionsMenu(menu);
		assertEquals("Italian", menu.getItem(0).getTitle());
		assertEquals("English", menu.getItem(1).getTitle());
		// Menu.FIRST picks the first item, Italian.
		h.nav.onOptionsItemSelected(menu.findItem(Menu.FIRST));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(h.nav.getString(R.string.confirmLanguage), shadowOf(dialog).getMessage());
		int button = answer.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
		dialog.getButton(button).performClick();
		// Runs the work that the button click posted.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void languageChosenInTheMenuIsUsedAtTheNextStart() {
		Host h = new Host();
		AppDelegate app = AppDelegate.getAppDelegate();
		choose(h, "no");
		// Declining the dialog stores nothing.
		assertNull(stored(app));
		choose(h, "yes");
		assertEquals("it", stored(app));
		// Ending and recreating the application acts as a restart, so the new Host reads the
		// stored language.
		app.onTerminate();
		app.onCreate();
		Host restarted = new Host();
		assertEquals("Per chi è il coltellino?", WizardNavigationTest.title(restarted));
		assertEquals("file:///android_asset/it/", Host.base(restarted.step()));
		assertEquals("Scelta guidata", restarted.nav.getString(R.string.app_name));
		assertEquals("it", app.getSetting("language"));
	}

	@Test
	public void settingsAnswerFromTheLanguageFile() {
		AppDelegate app = AppDelegate.getAppDelegate();
		assertEquals("en", app.getSetting("language"));
		// A setting absent from the file reads as null.
		assertNull(app.getSetting("missing"));
	}

	@Test
	public void configLanguageIsTheStoredChoiceElseTheDeviceLanguage() {
		AppDelegate app = AppDelegate.getAppDelegate();
		Locale.setDefault(Locale.FRENCH);
		// With no stored choice, a French device falls back to English and an Italian one gives
		// Italian.
		assertEquals(Locale.ENGLISH, app.getConfigLanguage());
		Locale.setDefault(Locale.ITALY);
		assertEquals(Locale.ITALIAN, app.getConfigLanguage());
		assertEquals("it", app.getLanguage());
		// A stored choice wins over the device locale.
		app.setConfigLanguage("en");
		assertEquals(Locale.ENGLISH, app.getConfigLanguage());
		assertEquals("en", app.getLanguage());
	}
}
