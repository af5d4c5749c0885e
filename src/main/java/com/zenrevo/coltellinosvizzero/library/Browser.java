/*
 * Shows one page in a WebView, chosen by the extras of the intent that started it. With the action
 * "info" it reads the current language's info.html from the assets, puts the box's extras in place
 * of its $$$ markers, and loads the text with a base URL in that language's asset folder, so
 * relative images load from there; otherwise it loads the "url" extra.
 */
package com.zenrevo.coltellinosvizzero.library;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the page at the extra "url"; with the action "info", the box's caption, description,
 * images and help from the language's info.html instead.
 */
public class Browser extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("title"));
		
		WebView webView = (WebView)findViewById(R.id.webView);
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		
		if ("info".equals(extras.getString("action"))) {
			String language = ((AppDelegate)getApplicationContext()).getLanguage();
			String html = "";
			try {
				InputStream is = getAssets().open(String.format("%s/info.html", language));
				// The \A delimiter makes next() return the whole stream as one token.
				html = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
				is.close();
			} catch (IOException e) {
				Logger.LogException("Browser", String.format("info.html error:%s", e.getMessage()));
			}
			html = html.replace("$$$caption", extras.getString("box_caption"))
					.replace("$$$description", extras.getString("box_description"))
					.replace("$$$iconimage", extras.getString("box_iconimage"))
					.replace("$$$layoutimage", extras.getString("box_layoutimage"))
					.replace("$$$help", extras.getString("box_help"));
			webView.loadDataWithBaseURL(String.format("file:///android_asset/%s/", language), html, "text/html", "utf-8", null);
		}
		else
			webView.loadUrl(extras.getString("url"));
	}
}
