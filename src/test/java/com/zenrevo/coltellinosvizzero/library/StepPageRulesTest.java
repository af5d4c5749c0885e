/*
 * Checks the markup StepController gives each box type in place of $$$control, and how placeFields
 * and placeVariables fill a page from the product and the variables a history picked. Each test
 * sets one box or one history and compares the text produced.
 */
package com.zenrevo.coltellinosvizzero.library;

import static com.zenrevo.coltellinosvizzero.library.Host.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules a step's page rests on: each control's markup, fields, variables, showif and hideif.
@RunWith(RobolectricTestRunner.class)
public class StepPageRulesTest {
	private StepController step;

	@Before
	public void setUp() {
		// A fresh step for each test, so a box set in one test does not carry over.
		step = new StepController(AppDelegate.getAppDelegate());
	}

	// The control of a box with that id, type and Visible, and list values given as value, caption.
	String control(String id, String type, String visible, String... values) {
		BLBox box = new BLBox(row("BoxId", id, "BoxType", type, "Visible", visible, "HTMLFile", "own.html"));
		// URLs run u0, u2, u4 with the value's index in the arguments, and only the value h is
		// hidden.
		for (int i = 0; i < values.length; i += 2)
			box.addListValue(new BLListValue(row("Value", values[i], "Caption", values[i + 1], "URL", "u" + i, "HideValue", values[i].equals("h") ? "1" : "0")));
		step.setBox(box);
		return step.placeControl("<p>$$$control</p>");
	}

	@Test
	public void selectionControlsListTheValues() {
		// In a combo the first option is selected, and an empty caption shows the value instead.
		assertEquals("<p><div class=\"box-combo\">\n<select name=\"menu\" id=\"menu\" style=\"width: 280px;\"><option value=\"a\" selected >A</option>\n\r<option value=\"b\"  >b</option>\n\r</select><br /></div>"
				+ "<script language=\"javascript\">function doNext() { doCmd('next',document.getElementById('menu').value); } </script></p>", control("20", "1", "0", "a", "A", "b", ""));
		String multi = control("20", "2", "0", "a", "A", "b", "B");
		assertTrue(multi.contains("<select name=\"menu\" id=\"menu\" style=\"width: 280px;\" multiple><option value=\"a\" selected >A</option>"));
		// The multiple select's doNext() joins the selected values with a bar.
		assertTrue(multi.contains("param = param + x.options[i].value + \"|\";"));
		String radio = control("20", "4", "0", "h", "Hidden", "a", "", "b", "B");
		// Radios leave out the hidden value and check the first one shown.
		assertFalse(radio.contains("Hidden"));
		assertTrue(radio.contains("<input type=\"radio\" name=\"radio\" value=\"a\" id=\"a\" checked /><label for=\"a\">a</label>"));
		assertTrue(radio.contains("<input type=\"radio\" name=\"radio\" value=\"b\" id=\"b\"  /><label for=\"b\">B</label>"));
		// Type 5 gives the same markup as type 4.
		assertEquals(radio, control("20", "5", "0", "h", "Hidden", "a", "", "b", "B"));
		assertTrue(control("20", "3", "0", "no", "Off", "si", "On").contains("class=\"{labelOn: 'On', labelOff: 'Off'}\""));
		// The captions of no and si name the switch labels; without values the labels are OFF and
		// ON.
		assertTrue(control("20", "3", "0").contains("class=\"{labelOn: 'ON', labelOff: 'OFF'}\""));
		// One value with Visible 2 is shown as a label whose hidden input doNext() sends.
		assertEquals("<p><label>A</label><input type=\"hidden\" name=\"hid\" id=\"hid\" value=\"a\"><script language=\"javascript\">function doNext() { doCmd('next',document.getElementById('hid').value); } </script></p>",
				control("20", "1", "2", "a", "A"));
	}

	@Test
	public void otherControlsFollowTheBoxType() {
		String doNext = "<script language=\"javascript\">function doNext() { doCmd('next',''); } </script>";
		assertEquals("<p><ul><li><a href=\"u0\">A</a></li></ul></p>", control("9", "6", "0", "a", "A"));
		// Box 1 also gets a doNext() that sends an empty value, while boxes 9 and 8 get none.
		assertEquals("<p><ul></ul>" + doNext + "</p>", control("1", "6", "0"));
		// The calc box is a text field whose value doNext() sends.
		assertEquals("<p><input type='text' name='calc' id='calc' value=''><script language=\"javascript\">function doNext() { doCmd('next',document.getElementById('calc').value); } </script></p>", control("7", "7", "0"));
		// Type 8 has no control of its own.
		assertEquals("<p></p>", control("8", "8", "0"));
		assertEquals("<p>" + doNext + "</p>", control("1", "8", "0"));
	}

	// The product Card chosen, and the variable user set to the value.
	static void chose(String user) {
		HistoryElement he = WizardRulesTest.choice("Nome", false, "Card");
		he.addUserVariable(new UserVariable());
		he.userVariables.get(0).name = "user";
		he.userVariables.get(0).value = user;
		// The history holds just this one element.
		AppDelegate.getAppDelegate().getWizardManager().history = WizardRulesTest.history(he);
	}

	@Test
	public void fieldsAndVariablesFillThePage() {
		chose("<Ann & Bo>");
		String page = step.placeVariables(step.placeFields("$$Nome$$ $$Prezzo$$ [$$Missing$$] $user$ [$none$]"));
		// A field reads the chosen product's column, a missing field or variable gives nothing,
		// and a variable's value is HTML-escaped.
		assertEquals("Card 25 [] &lt;Ann &amp; Bo&gt; []", page);
	}

	@Test
	public void showifAndHideifKeepOrDropTheirContent() {
		chose("Adult");
		String page = step.placeFields("<div><script language=\"javascript\">if (a && b) go('?x=1&' + 'param=2');</script>"
				+ "<showif field=\"Forbici\" values=\"no, si\">S1</showif><showif field=\"Forbici\" values=\"no\">S2</showif>"
				+ "<showif field=\"Lama\" values=\"&lt;null&gt;\">S3</showif><showif field=\"Uso\" values=\"City\"></showif>"
				+ "<hideif field=\"Colore\" values=\"Red\">H1</hideif><hideif field=\"Colore\" values=\"Blue\">H2</hideif>"
				+ "<showif variable=\"user\" values=\"Adult\">V1</showif><showif variable=\"user\" values=\"Young\">V2</showif>"
				+ "<hideif variable=\"user\" values=\"Adult\">V3</hideif><hideif variable=\"user\" values=\"Young\">V4</hideif>"
				+ "<showif variable=\"none\" values=\"&lt;null&gt;\">V5</showif></div>");
		// Script text keeps its & and && untouched. A showif stays when one of its comma-separated
		// values matches, &lt;null&gt; matches a null field or an unset variable, and a hideif
		// drops its content on a match; here S2, H1, V2 and V3 go.
		assertEquals("<div><script language=\"javascript\">if (a && b) go('?x=1&' + 'param=2');</script>S1S3H2V1V4V5</div>", page);
	}
}
