/*
 * Walks the sample wizard to its result page, sends it and reads the attachment back through the
 * content provider, then checks that the Back key ends the process.
 */
package com.zenrevo.coltellinosvizzero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

// Sending the result by mail, and leaving with the Back key.
@RunWith(RobolectricTestRunner.class)
public class MailAndExitTest {
	@Test
	public void sendMailsTheResultPage() throws Exception {
		// The value given to the constructor waits in the queue for the hidden step that skips,
		// since each value given to next goes in front of it.
		Host h = new Host("Lugano").next("Adult", "Camping", "Red", "true", "Plain", "50");
		String result = Host.page(h.step());
		assertTrue(result.contains("<h3>Explorer's Friend</h3>\n<p>Price: 44 euro</p>\n<p>With scissors.</p>"));
		assertTrue(result.contains("For: Adult. Budget: 47.500000 CHF."));
		assertEquals(View.VISIBLE, h.nav.findViewById(R.id.ibSend).getVisibility());

		// Running AsyncTask work on the calling thread makes the background part finish during the
		// tap; idling the main looper then runs what it posts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		h.tap(R.id.ibSend);
		ProgressDialog dialog = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertEquals("Preparing the attachment…", shadowOf(dialog).getMessage());
		ShadowLooper.idleMainLooper();

		Intent chooser = shadowOf(h.nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent rides inside the chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals("Product wizard", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Here is the knife the wizard chose for you"));
		// The private file reaches the mail app through ResultProvider, with read permission.
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.parse("content://com.zenrevo.a648.result/com.zenrevo.a648_result.html"), uri);
		// The grant lets the chosen mail app read the private file.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading through the resolver goes through ResultProvider.openFile.
		String mail = new String(h.nav.getContentResolver().openInputStream(uri).readAllBytes(), "UTF-8");
		// The mailed copy embeds its images as base64 data URIs.
		assertTrue(mail.contains("<img src=\"data:image/png;base64,"));
		assertTrue(mail.contains("<h3>Explorer's Friend</h3>"));
		assertTrue(mail.contains("For: Adult. Budget: 47.500000 CHF."));
		assertTrue(mail.contains("<p>The knife that fits your answers.</p>"));
	}

	@Test
	public void backKeyEndsTheApp() {
		Host h = new Host();
		assertTrue(h.nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Robolectric's ShadowProcess records the kill of the app's own pid.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
