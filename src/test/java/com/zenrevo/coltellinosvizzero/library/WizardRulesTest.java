/*
 * Tests, below the screens, the rules that decide which box comes next, which Products rows and
 * list values remain, how a calc box computes, how a query string is split and which steps may be
 * skipped. Helpers build history elements, boxes and links from plain strings.
 */
package com.zenrevo.coltellinosvizzero.library;

import static com.zenrevo.coltellinosvizzero.library.Host.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules that Next, skip and the Products filter rest on.
@RunWith(RobolectricTestRunner.class)
public class WizardRulesTest {
	/**
	 * A history element holding only a choice of those values under the field.
	 */
	static HistoryElement choice(String field, boolean unbound, String... values) {
		HistoryElement he = new HistoryElement();
		he.userChoice = new UserChoice();
		he.userChoice.sqlField = field;
		he.userChoice.unbound = unbound;
		he.userChoice.selectedValues = values;
		return he;
	}

	/**
	 * Box 2 with one link per three strings: field, operation, value.
	 */
	static BLBox linked(String... links) {
		BLBox box = new BLBox(row("BoxId", "2", "BoxType", "1", "Visible", "0"));
		for (int i = 0; i < links.length; i += 3)
			box.addLink(new BLLink(row("Field", links[i], "Operation", links[i + 1], "Value", links[i + 2])));
		return box;
	}

	static ArrayList<HistoryElement> history(HistoryElement... elements) {
		return new ArrayList<HistoryElement>(Arrays.asList(elements));
	}

	@Test
	public void linkOperatorsHoldTogetherOverTheHistory() {
		ArrayList<HistoryElement> h = history(choice("Colore", false, "Red", "Black"), choice("budget", true, "30"));
		// A box with no links is linkable even with no history.
		assertTrue(linked().isLinkableWithHistory(null));
		// Equal holds when any selected value matches; NotEqual fails when any does, as Red does
		// here.
		assertTrue(linked("Colore", "Equal", "Black").isLinkableWithHistory(h));
		assertFalse(linked("Colore", "Equal", "Blue").isLinkableWithHistory(h));
		assertFalse(linked("Colore", "NotEqual", "Red").isLinkableWithHistory(h));
		assertTrue(linked("Colore", "NotEqual", "Blue").isLinkableWithHistory(h));
		// Numbers compare the chosen 30 against the link value: 30 < 31 holds, 30 < 30 does not.
		assertTrue(linked("budget", "<", "31").isLinkableWithHistory(h));
		assertFalse(linked("budget", "<", "30").isLinkableWithHistory(h));
		assertTrue(linked("budget", "<=", "30").isLinkableWithHistory(h));
		assertFalse(linked("budget", ">", "30").isLinkableWithHistory(h));
		assertTrue(linked("budget", ">=", "30").isLinkableWithHistory(h));
		// AND: every link must hold; a link on a field never chosen, or an empty one, sets no condition.
		assertFalse(linked("Colore", "Equal", "Red", "budget", ">", "40").isLinkableWithHistory(h));
		assertTrue(linked("Colore", "Equal", "Red", "Uso", "Equal", "Work", "", "", "").isLinkableWithHistory(h));
	}

	@Test
	public void productFilterFollowsTheBoundChoices() {
		WizardManager wizard = AppDelegate.getAppDelegate().getWizardManager();
		wizard.history = history(choice("Nome", false, "Explorer's Friend"), choice("user", true, "Young"));
		// The bound Nome choice picks the row with Prezzo 44, though the unbound user choice is in
		// the history too.
		assertEquals("44", ((HashMap<?,?>)wizard.productValues().get(0)).get("Prezzo"));
		// A <null> choice is checked against a null Lama; the first row left is Card.
		wizard.history = history(choice("Lama", false, "<null>"), choice("Forbici", false, "no", "si"));
		assertEquals("Card", ((HashMap<?,?>)wizard.productValues().get(0)).get("Nome"));
		wizard.history = history(choice("Uso", false, "Work"), choice("Colore", false, "Blue", "Black"));
		BLBox colours = new BLBox(row("BoxId", "3", "BoxType", "2", "SQLField", "Colore"));
		wizard.loadListValuesForBox(colours);
		// The remaining colours come back with the first one selected.
		assertEquals("<option value=\"Black\" selected >Black</option>\n\r<option value=\"Blue\"  >Blue</option>\n\r", colours.comboValues());
		// A null Products value takes the caption of the "<null>" list value, and its value.
		wizard.history = history(choice("Uso", false, "City"), choice("Colore", false, "Red"), choice("Forbici", false, "si"));
		BLBox blades = new BLBox(row("BoxId", "6", "BoxType", "5", "SQLField", "Lama"));
		wizard.loadListValuesForBox(blades);
		assertEquals("No blade", blades.listValueForValue("<null>").caption());
		assertEquals(3, blades.numberOfListValues());
		// A ListValues row with a URL gives its caption and URL to the value of a box's SQL field.
		AppDelegate app = AppDelegate.getAppDelegate();
		// The sample database is changed in place, read-write, and closed before the next query.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getSqliteDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update ListValues set URL = ? where Value = ?", new Object[] {"https://www.example.com/city", "City"});
		db.close();
		// With an empty history no choice narrows the values.
		wizard.history = history();
		BLBox uses = new BLBox(row("BoxId", "2", "BoxType", "6", "SQLField", "Uso"));
		wizard.loadListValuesForBox(uses);
		assertTrue(uses.listValuesAsLinks().contains("<li><a href=\"https://www.example.com/city\">Every day in town</a></li>"));
		// Values given as arguments are bound to the query's placeholders.
		assertEquals("Urban 11", ((HashMap<?,?>)app.listQuery("select Nome from Products where Uso = ? and Prezzo = ?", new String[] {"City", "44"}).get(0)).get("Nome"));
	}

	@Test
	public void queryParamsDecodeAndSplit() {
		StepController step = new StepController(AppDelegate.getAppDelegate());
		// %7C decodes to the bar that splits the values; a plus stays a plus while %20 becomes a
		// space.
		HashMap<String,Object> d = step.dictionaryFromQuery("cmd=next&param=a%7Cb+c%20d");
		assertEquals("next", d.get("cmd"));
		assertArrayEquals(new String[] {"a", "b+c d"}, (String[])d.get("param"));
		// An empty param, or one with no equals sign, gives one empty value.
		assertArrayEquals(new String[] {""}, (String[])step.dictionaryFromQuery("cmd=next&param=").get("param"));
		assertArrayEquals(new String[] {""}, (String[])step.dictionaryFromQuery("param").get("param"));
		// A null query gives an empty map.
		assertTrue(step.dictionaryFromQuery(null).isEmpty());
	}

	@Test
	public void calcAppliesItsExpressionsInOrder() {
		BLBox box = new BLBox(row("BoxId", "7", "BoxType", "7"));
		box.addCalc(new BLCalc(row("Operation", "+", "Value", "2")));
		box.addCalc(new BLCalc(row("Operation", "*", "Value", "3")));
		// 10 + 2 = 12, then * 3 = 36; the % row leaves 36 unchanged.
		box.addCalc(new BLCalc(row("Operation", "%", "Value", "5")));
		assertEquals("36.000000", box.calcResult("10"));
		box.addCalc(new BLCalc(row("Operation", "-", "Value", "6")));
		box.addCalc(new BLCalc(row("Operation", "/", "Value", "4")));
		// 36 - 6 = 30, then / 4 = 7.5; results print with six decimals.
		assertEquals("7.500000", box.calcResult("10"));
	}

	@Test
	public void canSkipStepRules() {
		NavController nav = new Host().nav;
		// A link list with Visible 1 is skipped.
		assertTrue(nav.canSkipStep(values("6", "1")));
		// Visible 2 with a single value is skipped, with two it is not; a link list with Visible 2
		// is not.
		assertTrue(nav.canSkipStep(values("1", "2", "a")));
		assertFalse(nav.canSkipStep(values("1", "2", "a", "b")));
		assertFalse(nav.canSkipStep(values("6", "2", "a")));
		// A radio list with Visible 0 is skipped when it shows no value, with none at all or only
		// a hidden one, but not with a shown value.
		assertTrue(nav.canSkipStep(values("4", "0")));
		assertFalse(nav.canSkipStep(values("4", "0", "a")));
		BLBox hiddenOnly = values("5", "0");
		hiddenOnly.addListValue(new BLListValue(row("Value", "a", "HideValue", "1")));
		assertTrue(nav.canSkipStep(hiddenOnly));
		// A link list or a calc box with Visible 0 is not skipped.
		assertFalse(nav.canSkipStep(values("6", "0")));
		assertFalse(nav.canSkipStep(values("7", "0")));
	}

	// A box of the type, with Visible and the list values given.
	static BLBox values(String type, String visible, String... values) {
		// Box 20 with each value as a bare Value row.
		BLBox box = new BLBox(row("BoxId", "20", "BoxType", type, "Visible", visible));
		for (String v : values)
			box.addListValue(new BLListValue(row("Value", v)));
		return box;
	}
}
