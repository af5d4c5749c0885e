package com.zenrevo.coltellinosvizzero.library;

import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;

/**
 * The host's part of a run that Robolectric's WebView does not do: it finishes a page's load
 * and, where the page runs doNext(), follows the link doCmd('next', value) gives, taking the
 * values in turn.
 */
class Host {
	static final String DO_NEXT = "javascript:doNext();";
	final NavController nav = Robolectric.buildActivity(NavController.class).setup().get();
	final Deque<String> values = new ArrayDeque<String>();
	private final Set<StepController> loaded = new HashSet<StepController>();

	Host(String... choices) {
		values.addAll(Arrays.asList(choices));
		finishLoad();
	}

	StepController step() {
		return nav.currentStepController();
	}

	WizardManager wizard() {
		return AppDelegate.getAppDelegate().getWizardManager();
	}

	void tap(int id) {
		nav.findViewById(id).performClick();
		finishLoad();
	}

	// A tap on Next, then the link of the page's doNext() with each value given.
	Host next(String... choices) {
		for (String value : choices) {
			values.addFirst(value);
			tap(R.id.ibNext);
			follow();
		}
		return this;
	}

	void follow() {
		StepController s = step();
		if (values.isEmpty() || !DO_NEXT.equals(shadowOf(s).getLastLoadedUrl()))
			return;
		String param = URLEncoder.encode(values.poll(), StandardCharsets.UTF_8).replace("+", "%20");
		shadowOf(s).getWebViewClient().shouldOverrideUrlLoading(s, base(s) + "?cmd=next&param=" + param);
		finishLoad();
	}

	// Ends the load of the page on screen, once; a step that the app skips then runs doNext().
	void finishLoad() {
		StepController s = step();
		if (loaded.add(s)) {
			shadowOf(s).getWebViewClient().onPageFinished(s, base(s));
			follow();
		}
	}

	// A database row: column, value, column, value...
	static HashMap<String,Object> row(String... pairs) {
		HashMap<String,Object> row = new HashMap<String,Object>();
		for (int i = 0; i < pairs.length; i += 2)
			row.put(pairs[i], pairs[i + 1]);
		return row;
	}

	static String base(StepController s) {
		return shadowOf(s).getLastLoadDataWithBaseURL().baseUrl;
	}

	static String page(StepController s) {
		return shadowOf(s).getLastLoadDataWithBaseURL().data;
	}
}
