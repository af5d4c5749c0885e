/*
 * Plays the sample wizard through Host and checks the title, buttons, history and variables after
 * each move. Values reach a step through the link its doNext() gives, and a step that can be
 * skipped takes the next queued value by itself.
 */
package com.zenrevo.coltellinosvizzero.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Start, steps, Next, skip, Back and Home on the sample wizard, through the app as it is joined.
@RunWith(RobolectricTestRunner.class)
public class WizardNavigationTest {
	static String title(Host h) {
		return ((TextView)h.nav.findViewById(R.id.tvInfo)).getText().toString();
	}

	static boolean enabled(Host h, int id) {
		return h.nav.findViewById(id).isEnabled();
	}

	@Test
	public void startShowsTheStartingBox() {
		Host h = new Host();
		// Start puts the language's database under the app's data folder.
		File db = new File(h.nav.getApplicationInfo().dataDir, "databases/en/coltellino.sqlite");
		assertTrue(db.exists());
		assertEquals("Who is the knife for?", title(h));
		assertTrue(enabled(h, R.id.ibInfo));
		assertFalse(enabled(h, R.id.ibBack));
		assertFalse(enabled(h, R.id.ibHome));
		// Send stays hidden on the starting box.
		assertEquals(View.INVISIBLE, h.nav.findViewById(R.id.ibSend).getVisibility());
	}

	@Test
	public void stepPageShowsTheBoxAndTheValuesStillPossible() {
		Host h = new Host();
		String start = Host.page(h.step());
		assertTrue(start.contains("<img src=\"layout.png\"/>"));
		// The starting box is a radio list with its first value checked.
		assertTrue(start.contains("value=\"Adult\" id=\"Adult\" checked /><label for=\"Adult\">An adult</label>"));
		h.next("Adult");
		String page = Host.page(h.step());
		assertEquals("file:///android_asset/en/", Host.base(h.step()));
		assertTrue(page.contains("<h2>What will you use it for?</h2>\n<p>Pick the main use.</p>"));
		assertTrue(page.contains("<img src=\"icon.png\"/>"));
		assertTrue(page.contains("<option value=\"Camping\" selected >Camping and hiking</option>\n\r<option value=\"City\"  >Every day in town</option>"));
		assertTrue(page.contains("function doNext() { doCmd('next',document.getElementById('menu').value); }"));
	}

	@Test
	public void nextRecordsTheChoiceAndShowsTheLinkedChild() {
		Host h = new Host().next("Adult");
		assertEquals("What will you use it for?", title(h));
		UserChoice uc = h.wizard().history.get(0).userChoice;
		assertEquals("user", uc.sqlField);
		// The starting box is unbound, so the choice is recorded under its variable name and also
		// sets that variable.
		assertTrue(uc.unbound);
		assertArrayEquals(new String[] {"Adult"}, uc.selectedValues);
		assertEquals("Adult", h.wizard().userVariableValueWithName("user"));
		assertTrue(enabled(h, R.id.ibBack) && enabled(h, R.id.ibHome) && enabled(h, R.id.ibNext));
		// Info turns off once the first step is done.
		assertFalse(enabled(h, R.id.ibInfo));
	}

	@Test
	public void nextWithoutAValueOnABoundBoxStays() {
		Host h = new Host().next("Adult", "Camping", "");
		assertEquals("Which colours do you like?", title(h));
		// An empty value leaves the bound colours step on screen and the history at three entries.
		assertEquals(3, h.wizard().history.size());
	}

	@Test
	public void nextThatNoChildAcceptsShowsTheError() {
		// The value given to the constructor is left for the hidden shop step.
		Host h = new Host("Lugano").next("Adult", "Camping", "Red", "true", "Plain");
		// The calc step is shown, not skipped: it is no selection among list values.
		assertEquals("Your budget in euro?", title(h));
		// No doNext() was loaded, so the step waits for a value.
		assertNull(shadowOf(h.step()).getLastLoadedUrl());
		// No number for the calc: the step stays.
		h.next("");
		assertEquals("Your budget in euro?", title(h));
		h.next("10");
		// A budget of 10 leads to no child, so a toast says so and the step stays.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No box found for the next step."));
		// The step stays with Back and Next on, and a new value goes on.
		assertTrue(enabled(h, R.id.ibBack) && enabled(h, R.id.ibNext));
		h.next("50");
		// A budget of 50 reaches the result.
		assertEquals("Your knife", title(h));
	}

	@Test
	public void skipPassesTheHiddenBoxOnceItsPageHasLoaded() {
		// Red|Black is one param that splits into two values; no value is queued for the hidden
		// step.
		Host h = new Host().next("Adult", "Camping", "Red|Black", "true");
		StepController hidden = h.step();
		assertEquals("Shop", hidden.getBox().caption());
		// The hidden step ran doNext() and waits on the empty queue.
		assertEquals(Host.DO_NEXT, shadowOf(hidden).getLastLoadedUrl());
		h.values.add("Lugano");
		// follow() sends Lugano as the shop step's value.
		h.follow();
		assertEquals("Which blade?", title(h));
		assertEquals("Lugano", h.wizard().userVariableValueWithName("shop"));
		assertArrayEquals(new String[] {"Red", "Black"}, h.wizard().history.get(2).userChoice.selectedValues);
		// The switch answered true is recorded as si.
		assertArrayEquals(new String[] {"si"}, h.wizard().history.get(3).userChoice.selectedValues);
	}

	@Test
	public void backGoesOneStepBackAndOverTheSkippedBox() {
		Host h = new Host("Lugano").next("Adult", "Camping", "Red", "true");
		h.tap(R.id.ibBack);
		assertEquals("Do you need scissors?", title(h));
		// Back from the blade step passes over the skipped shop box to box 4 and clears the shop
		// variable.
		assertEquals(4, h.wizard().currentBox.boxId());
		assertEquals(4, h.wizard().history.size());
		assertEquals("", h.wizard().userVariableValueWithName("shop"));
		assertTrue(enabled(h, R.id.ibBack) && enabled(h, R.id.ibHome) && enabled(h, R.id.ibNext));
	}

	@Test
	public void homeReturnsToTheStartAndForgetsTheLaterSteps() {
		Host h = new Host("Lugano").next("Adult", "Camping", "Red", "true", "Plain");
		h.tap(R.id.ibHome);
		assertEquals("Who is the knife for?", title(h));
		assertEquals(1, h.wizard().history.size());
		// Home leaves a single view in the flipper.
		assertEquals(1, ((ViewFlipper)h.nav.findViewById(R.id.view)).getChildCount());
		assertFalse(enabled(h, R.id.ibBack) || enabled(h, R.id.ibHome));
		// A new choice on the starting box replaces the variable it set before.
		h.next("Young");
		// A different answer leads to a different second step.
		assertEquals("Safety first", title(h));
		assertEquals("Young", h.wizard().userVariableValueWithName("user"));
	}
}
