/*
 * Drives the Info button, a step's link handling and openSite through the joined app, then checks
 * what Browser was started with and what its WebView loaded.
 */
package com.zenrevo.coltellinosvizzero.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

// The Info screen and the links of a page, shown by Browser.
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/**
	 * Builds Browser from a started intent, checks that the intent targets Browser and that its
	 * title extra became the activity title, and returns the WebView's shadow.
	 */
	static ShadowWebView open(Intent i) {
		assertEquals(Browser.class.getName(), i.getComponent().getClassName());
		Browser b = Robolectric.buildActivity(Browser.class, i).setup().get();
		assertEquals(i.getStringExtra("title"), b.getTitle());
		return shadowOf((WebView)b.findViewById(R.id.webView));
	}

	/**
	 * Each call consumes the navigation screen's next started intent.
	 */
	static String started(Host h) {
		return open(shadowOf(h.nav).getNextStartedActivity()).getLastLoadedUrl();
	}

	@Test
	public void infoShowsTheBoxAndItsHelp() {
		Host h = new Host();
		h.tap(R.id.ibInfo);
		ShadowWebView browser = open(shadowOf(h.nav).getNextStartedActivity());
		// The info page resolves its images from the English asset folder.
		assertEquals("file:///android_asset/en/", browser.getLastLoadDataWithBaseURL().baseUrl);
		String page = browser.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<img src=\"icon.png\"/>\n<h2>Who is the knife for?</h2>\n<p>Pick who will use it.</p>"));
		assertTrue(page.contains("<p>The answer chooses the questions that follow"));
		assertTrue(page.contains("<img src=\"layout.png\"/>"));
		h.next("Adult");
		// Info is off once the wizard has left the starting box.
		assertFalse(h.nav.findViewById(R.id.ibInfo).isEnabled());
	}

	@Test
	public void linksOpenInBrowserOrInTheStep() {
		Host h = new Host().next("Young");
		StepController s = h.step();
		assertTrue(Host.page(s).contains("<li><a href=\"?cmd=browser&param=rules.html\">Rules at home</a></li>"));
		WebViewClient client = shadowOf(s).getWebViewClient();
		// True means the step does not load the web link itself; Browser opens it.
		assertTrue(client.shouldOverrideUrlLoading(s, "https://www.example.com/"));
		assertEquals("https://www.example.com/", started(h));
		client.shouldOverrideUrlLoading(s, "https://www.example.com/safety.pdf");
		// A PDF link is opened through the viewer page, with the PDF's URL appended.
		assertEquals("https://docs.google.com/viewer?embedded=true&url=https://www.example.com/safety.pdf", started(h));
		client.shouldOverrideUrlLoading(s, "file:///android_asset/en/?cmd=browser&param=rules.html");
		// A browser command opens its param, a file of the language folder, in Browser.
		assertEquals("file:///android_asset/en/rules.html", started(h));
		client.shouldOverrideUrlLoading(s, "file:///android_asset/en/rules.html");
		// A plain asset link starts nothing and loads in the step itself.
		assertNull(shadowOf(h.nav).getNextStartedActivity());
		assertEquals("file:///android_asset/en/rules.html", shadowOf(s).getLastLoadedUrl());
	}

	@Test
	public void openSiteShowsTheLanguageHomePage() throws Exception {
		Host h = new Host();
		h.nav.openSite();
		assertEquals("file:///android_asset/en/home.html", started(h));
		// Opening throws when the asset is absent, so these lines fail the test unless both pages
		// are packaged.
		h.nav.getAssets().open("en/home.html").close();
		h.nav.getAssets().open("en/rules.html").close();
	}
}
