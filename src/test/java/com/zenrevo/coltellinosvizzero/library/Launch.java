/*
 * Runs the app in Robolectric as a command-line walk: the values of the choose property are
 * queued, and each one taps Back or Home or is given to Next, after which the screen's title,
 * button states, any toast and the page are printed.
 */
package com.zenrevo.coltellinosvizzero.library;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does and prints each screen: mvn -q test -Dtest=Launch
 * [-Dchoose=a,b,...], where each value is a choice made with Next, and back and home tap
 * those buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		String choose = System.getProperty("choose", "");
		// The values are queued before the first page loads, so a starting step that skips takes
		// the first one.
		Host host = new Host(choose.isEmpty() ? new String[0] : choose.split(","));
		print(host);
		String word;
		while ((word = host.values.poll()) != null) {
			System.out.println("> " + word);
			if (word.equals("back"))
				host.tap(R.id.ibBack);
			else if (word.equals("home"))
				host.tap(R.id.ibHome);
			else if (host.nav.findViewById(R.id.ibNext).isEnabled())
				host.next(word);
			else
				System.out.println("Next is disabled");
			print(host);
		}
	}

	private static void print(Host host) {
		System.out.println("== " + ((TextView)host.nav.findViewById(R.id.tvInfo)).getText());
		String buttons = "";
		for (int id : new int[] {R.id.ibHome, R.id.ibInfo, R.id.ibBack, R.id.ibNext}) {
			View v = host.nav.findViewById(id);
			// The entry name loses its first two characters, so ibNext prints as Next.
			buttons += host.nav.getResources().getResourceEntryName(id).substring(2) + (v.isEnabled() ? ": on  " : ": off  ");
		}
		boolean send = host.nav.findViewById(R.id.ibSend).getVisibility() == View.VISIBLE;
		System.out.println(buttons + "Send: " + (send ? "shown" : "hidden"));
		// A toast shown earlier is printed again with every later screen.
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println(Host.page(host.step()));
	}
}
