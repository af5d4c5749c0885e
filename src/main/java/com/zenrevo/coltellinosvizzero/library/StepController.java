/*
 * Shows one wizard step, a BLBox, as a page in this WebView and turns the page's link navigations
 * into wizard actions. When the view is attached, onAttachedToWindow reads a template from the
 * assets folder for the current language. It fills the template with loadHTML, placeControl,
 * placeData, placeFields and placeVariables, in that order, and then loads it with openHTML. The
 * generated page defines doNext, which passes the user's input to doCmd. Navigations arrive in
 * shouldOverrideUrlLoading, which parses the query with dictionaryFromQuery and records choices
 * and variables in the wizard manager before asking the nav controller for the next step. setBox
 * has to be called before the view is attached, because box is only read there.
 */
package com.zenrevo.coltellinosvizzero.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

@SuppressLint("DefaultLocale")
public class StepController extends WebView {

	/**
	 * The step being shown; set from outside through setBox and read by every placeholder method
	 * and by the navigation handler.
	 */
	private BLBox box = null;
	private AppDelegate app = null;
	/**
	 * Kept only for embeddedImages, which reads assets through it rather than through app.
	 */
	private Context mContext = null;
	
	public StepController(Context context) {
		super(context);
		
		this.mContext = context;
		
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setSupportZoom(true);
		
		this.setWebViewClient(new WebViewClient() {
		    // Returning true means this handler dealt with the URL; returning false lets the
		    // WebView load it. http and https links go to the nav controller, and a path ending in
		    // .pdf is first inserted into the Common.DOCS_GOOGLE_COM format. Any other URL is read
		    // as a command from its query.
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        boolean result = true;
		    	try {
		    		URL curl = new URL(url);

		    		Logger.LogMessage("StepController",String.format("RelativePath:%s", url));
		    		Logger.LogMessage("StepController",String.format("Query:%s", curl.getQuery()));
		    		
		    		if (url.startsWith("http://") || url.startsWith("https://")) {
		    			String cmd =curl.getFile().toLowerCase(); 
		    			if (cmd.endsWith(".pdf")) {
		    				String docs = Common.DOCS_GOOGLE_COM;
		    				String pdfurl = String.format(docs, url);
		    				app.getNavController().openSiteString(pdfurl, false);
		    			}
		    			else {
		    				app.getNavController().openSiteString(url, false);
		    			}
		    			return result;
		    		}
	    		
		    		Map<String,Object> dict = dictionaryFromQuery(curl.getQuery());
		    		String cmd ="";
		    		if (dict.containsKey("cmd"))
		    			cmd = (String)dict.get("cmd");
		    		
		    		if (cmd.equals("next")) {
		    			Logger.LogMessage("StepController","We should show the next step and save our choices if any");
		    			// "param" holds the split array built by dictionaryFromQuery. A query of
		    			// "param=|" yields a zero-length array, because split drops trailing empty
		    			// strings.
		    			String params[] = (String[])dict.get("param");
		    			if (params.length==0) {
		    				Logger.LogException("StepController", "Error: returned zero values as parameters. Something is wrong with the datasource.");
		    			}
		    			// On/off box: normalize values to "si"/"no"
		    			if (box.boxType() == 3) {
		    				for (int i=0; i<params.length; i++) {
		    					String value = params[i];
		    					if (value.equals("true") || value.equals("si"))
		    						value = "si";
		    					else
		    						value = "no";
		    					params[i]=value;
		    				}
		    			}

		    			boolean canGo=false;
		    			
		    			// A step with no SQL field always advances. A bound step advances only
		    			// when its first value is non-empty, for example "" from an unchosen radio
		    			// group.
		    			if (TextUtils.isEmpty(box.sqlField()))
		    				canGo=true;
		    			else {
		    				if (!TextUtils.isEmpty(params[0])) //Exists an option selected
		    					canGo=true;
		    			}
		    			
		    			if (canGo==true) {
			    			UserChoice uc = new UserChoice();
			    			uc.boxId = box.boxId();
			    			uc.sqlField = box.sqlField();
		    				// With no SQL field the choice is stored under the box's variable name
		    				// and marked unbound, so it can still be looked up later.
		    				if (Common.isEmpty(uc.sqlField)) {
		    					uc.unbound=true;
		    					uc.sqlField = box.variableName();
		    				}
		    				else
		    					uc.unbound=false;
			    			uc.selectedValues = params;
			    			app.getWizardManager().addUserChoice(uc);
						
			    			if (!Common.isEmpty(box.variableName())) {
			    				UserVariable uv = new UserVariable();
			    				uv.name = box.variableName();
			    				uv.value = params[0];
			    				// For a type 7 box the typed text is passed through calcResult,
			    				// and the result is stored instead of the raw input.
			    				if (box.boxType() == 7) 
			    					uv.value = box.calcResult(uv.value);
			    				app.getWizardManager().addUserVariable(uv);
			    			}
						
			    			app.getNavController().nextStep(box);
		    			}
		    			else
		    				result = false;
		    		}
		    		else
		    		if (cmd.equals("browser")) {
		    			Logger.LogMessage("StepController","We should open the browser now");
		    			String params[] = (String[])dict.get("param");
		    			if (params.length==0) {
		    				Logger.LogMessage("StepController", "Error: returned zero values as parameters. We expect a parameter containing the URL or the local page.");
		    			}
		    			else {
		    				String page = params[0];
		    				// The true flag here differs from the false used for http links and
		    				// for openSite.
		    				app.getNavController().openSiteString(page,true);
		    			}
		    		}
		    		else {
		    			
		    			// URLs that are neither http(s) nor a known command are loaded into this
		    			// same view, with the same PDF rewrite as above.
		    			String cmd1 = curl.getFile();
		    			cmd1= cmd1.toLowerCase();
		    			
		    			if (cmd1.endsWith(".pdf")) {
		    				String docs = Common.DOCS_GOOGLE_COM;
		    				String pdfurl = String.format(docs, url);
		    				view.loadUrl(pdfurl);
		    			} else {
		    				view.loadUrl(url);
		    			}
		    		}
		    		
		    	} catch (MalformedURLException e) {
		    		Logger.LogException("StepController",String.format("URL error:%s", e.getMessage()));
		    		result = false;
		    	} catch (NumberFormatException e) {
		    		// A value that is no number for a calc or a numeric link: the step stays.
		    		Logger.LogException("StepController",String.format("Number error:%s", e.getMessage()));
		    	} 

		        return result;

		    }
		
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        Logger.LogException("StepController",String.format("%d | %s | %s",errorCode,description,failingUrl));
		    }

		    // Runs after every page load, including the step's own template, so the nav controller
		    // can re-check its next-step state each time.
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	app.getNavController().checkNextStep();
		    	
		    }
		});

		this.app = AppDelegate.getAppDelegate(); 
	}

	/**
	 * Builds and loads the step page each time the view is attached. Box type 8 supplies its own
	 * template file, and every other type shares box.html.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (box != null) {
			String html;
			// Box type 8 uses its own template
			if (box.boxType() == 8) {
				html = loadHTML(box.htmlFile());
			}
			else
				html = loadHTML("box.html");
			html = placeControl(html);
			html = placeData(html);
			// placeFields has to run before placeVariables. Otherwise the single-dollar pattern
			// would match the inner "$CODE$" of a "$$CODE$$" field tag and leave stray dollar
			// signs around it.
			html = placeFields(html);
			html = placeVariables(html);
			Logger.LogMessage("StepController", String.format("%s",html));
			openHTML(html);		
		}
		// Hides the next button on the last step or when the box asks for it, even though the page
		// may still define doNext.
		if (box != null && (app.getWizardManager().isLastStep() || box.hideNextButton())) {
			app.getNavController().disableNextButton();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setBox(BLBox b) {
		box = b;
	}
	
	public BLBox getBox() {
		return box;
	}
	/**
	 * Reads assets/<language>/<filename> into a String using the platform default charset. It
	 * returns "" when opening or reading fails, so the placeholder methods then receive empty
	 * content.
	 */
	private String stringWithContentsOfFile(String filename) {
		String s = "";
		try {
		    InputStream is = app.getAssets().open(String.format("%s/%s", app.getLanguage(), filename));
		    int size = is.available();

		    byte[] buffer = new byte[size];

		    is.read(buffer);

		    is.close();

		    s = new String(buffer);
		} catch (IOException e) {
		    Logger.LogException("StepController",String.format("Filename:%s error:%s",filename, e.getMessage()));
		    s = "";
		}
	    
		return s;
	}
	
	public String loadHTML(String filename) {
        Logger.LogMessage("StepController", String.format("Filename:%s", filename)); 

	    return this.stringWithContentsOfFile(filename);
	}
	
	/**
	 * The base URL points at the language asset folder, so relative references in templates, such
	 * as jquery.min.js or images, resolve next to box.html.
	 */
	public void openHTML(String content) {
		this.loadDataWithBaseURL(String.format("file:///android_asset/%s/",app.getLanguage()), content, "text/html", "utf-8", null);
	}
	
	/**
	 * Splits on '&' and then '='. A key without '=' gets "", and any text after a second '=' is
	 * dropped. Only "param" is stored as an array: literal '+' is escaped first so it survives
	 * decoding, and the result is split on '|'. Example: "cmd=next&param=a%7Cb+c" gives cmd "next"
	 * and param ["a", "b+c"]. Other values are decoded normally, so '+' becomes a space.
	 */
	public HashMap<String,Object> dictionaryFromQuery(String query) {
		HashMap<String,Object> d = new HashMap<String,Object>();

		if (query != null) {
			String[] params = query.split("\\&");
			for (String param : params) {
				String couple[] = param.split("\\=");
				if (couple.length<2)
					couple = new String[] {couple[0],""};
				if (couple[0].equals("param")) {
					try {
						String val = couple[1];
						if (val.contains("+"))
							val = val.replace("+", "%2B");
						d.put(couple[0],URLDecoder.decode(val, "UTF-8").split("\\|"));
					} catch (UnsupportedEncodingException e) {
						Logger.LogException("StepController",String.format("dictionaryFromQuery: %s", e.getMessage()));
					}
				} else {
					try {
						d.put(couple[0],URLDecoder.decode(couple[1], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						Logger.LogException("StepController",String.format("dictionaryFromQuery: %s", e.getMessage()));
					}
				}
			}
		}

		return d;
	}

	/**
	 * Runs the page's doNext, which exists only when placeControl emitted one for this box type;
	 * otherwise the call does nothing on the page.
	 */
	public void simulateNext() {
		this.loadUrl("javascript:doNext();");
	}
	
	public void openSite(String urlSTR) {
		app.getNavController().openSiteString(urlSTR, false);
	}
	
	/**
	 * Builds the input control for the box type, together with a doNext script that reads its
	 * value, and puts both in place of $$$control. Types 4 and 5 both render radio buttons. Type 2
	 * joins the selected options with '|', which dictionaryFromQuery splits back into an array.
	 * Types 6 and 8 define doNext only when the box has children, and an unknown type inserts
	 * nothing.
	 */
	public String placeControl(String content) {

    String repString = "";

		// && binds tighter than ||. This branch is taken for visible 2 with exactly one list
		// value, or for visible 0 with one list value of which none is visible.
		if (box.visible() == 2 && box.numberOfListValues()==1 || box.visible() == 0 && box.numberOfListValues()==1 && box.numberOfVisibleListValues()==0) {
		    //Abbiamo un unico box di informazioni...
		    String formatString = "%s<script language=\"javascript\">function doNext() { doCmd('next',document.getElementById('hid').value); } </script>";
		    
		    repString = String.format(formatString,box.listValuesAsLabels());
		}
		else if (box.boxType() == 1) {
			String formatString = "<div class=\"box-combo\">\n<select name=\"menu\" id=\"menu\" style=\"width: 280px;\">%s</select><br /></div><script language=\"javascript\">function doNext() { doCmd('next',document.getElementById('menu').value); } </script>";
			String comboString = box.comboValues();

			repString = String.format(formatString,comboString);
		}
		else if (box.boxType() == 5) {
			String formatString = "%s\n<script language=\"javascript\">function doNext() {\nvar els = document.getElementsByName('radio');\nvar value = '';\nfor(var n=0, len=els.length; n<len; n++){\nel = els[n];\nif (el.checked == true) {\nvalue = el.value;\n}\n}\ndoCmd('next',value);\n}\n</script>";
			String radioString = box.radioValues();

			repString = String.format(formatString,radioString);
		}
		else if (box.boxType() == 2) {
			String formatString = "<div class=\"box-multi\"><select name=\"menu\" id=\"menu\" style=\"width: 280px;\" multiple>%s</select><br />\n</div>\n<script language=\"javascript\">\nfunction doNext() {\nvar param = \"\";\nvar count = 0;\nvar i = 0;\nvar x = document.getElementById('menu');\nfor(i=0 ; i < x.length ; i++) {\nif(x.options[i].selected) {\n//document.write(\"a:\"+x.options[i].value+\"<br />\");\nparam = param + x.options[i].value + \"|\";\n//document.write(\"p:\"+param+\"<br />\");\ncount++;\n}\n}\nif (count > 0) {\nparam = param.substr(0, param.length-1);\n}\n//document.write(\"param:\"+param+\"<br />\");\ndoCmd('next',param);\n}\n</script>";
			String comboString = box.comboValues();

			repString = String.format(formatString,comboString);
		}
		else if (box.boxType() == 3) {
			String formatString = "<script type=\"text/javascript\" src=\"jquery.min.js\"></script>\n<script type=\"text/javascript\" src=\"jquery.ibutton.js\"></script>\n<script type=\"text/javascript\" src=\"jquery.metadata.js\"></script>\n<link type=\"text/css\" href=\"jquery.ibutton.css\" rel=\"stylesheet\" media=\"all\" />\n<div class=\"div-onoff\"><!--<label for =\"onoff\">%s</label>-->\n<input type=\"checkbox\" name=\"onoff\" id=\"onoff\" value=\"%s\" class=\"{labelOn: '%s', labelOff: '%s'}\" />\n</div><script language=\"javascript\">function doNext() { doCmd('next',document.getElementById('onoff').checked); }</script>\n<script type=\"text/javascript\">\n$(document).ready(function (){\n$(\":checkbox\").iButton();\n});\n</script>\n";
			// The first %s fills the label inside an HTML comment, and the checkbox value is
			// always "1"; doNext sends checked, so the page sends "true" or "false".
			repString = String.format(formatString, box.caption(), "1", box.onValue(), box.offValue());
		}
		else if (box.boxType() == 4) {
			String formatString = "%s\n<script language=\"javascript\">function doNext() {\nvar els = document.getElementsByName('radio');\nvar value = '';\nfor(var n=0, len=els.length; n<len; n++){\nel = els[n];\nif (el.checked == true) {\nvalue = el.value;\n}\n}\ndoCmd('next',value);\n}\n</script>";
			String radioString = box.radioValues();

			repString = String.format(formatString,radioString);
		}
		else if (box.boxType() == 6) {
			String formatString = "%s%s";
			String scriptString = "";

			String listValues = box.listValuesAsLinks();

			if (app.getWizardManager().boxHasChildren(box)==true) 
				scriptString = "<script language=\"javascript\">function doNext() { doCmd('next',''); } </script>";

			repString = String.format(formatString,listValues,scriptString);
		}
		else if (box.boxType() == 7) {
			repString = "<input type='text' name='calc' id='calc' value=''><script language=\"javascript\">function doNext() { doCmd('next',document.getElementById('calc').value); } </script>";
		}
		else if (box.boxType() == 8) {
			if (app.getWizardManager().boxHasChildren(box)==true)
				repString = "<script language=\"javascript\">function doNext() { doCmd('next',''); } </script>";
		}

		// A template without the tag only raises an error message; the unchanged content is still
		// returned and loaded.
		if (content.indexOf("$$$control") == -1) {
			app.showError(String.format("Missing $$$control tag in template: %s", box.htmlFile()));
		}
		String s = content.replace("$$$control", repString);

		return s;
	}

	/**
	 * Replaces every occurrence of the four $$$ placeholders with the box's caption, description,
	 * icon image and layout image, logging each value.
	 */
	public String placeData(String content) {

		String repString = box.caption();
        Logger.LogMessage("StepController", String.format("Caption:%s", repString));
		String s = content.replace("$$$caption", repString);

		repString = box.description();
        Logger.LogMessage("StepController", String.format("Description:%s", repString));
        s = s.replace("$$$description", repString);

        repString = box.iconImage();
        Logger.LogMessage("StepController", String.format("IconImage:%s", repString));
        s = s.replace("$$$iconimage", repString);

        repString = box.layoutImage();
        Logger.LogMessage("StepController", String.format("LayoutImage:%s", repString));
        s = s.replace("$$$layoutimage", repString);

		return s;
	}
	
	
	
	/**
	 * Replaces each $$CODE$$ with that field's value from the first product row, or with "" when
	 * the field is missing or there are no rows. Then, if the page has showif or hideif tags, it
	 * evaluates them against the same row and against the user variables.
	 */
	public String placeFields(String content) {
		if (!Common.isEmpty(content)) {
			ArrayList<Object> values = app.getWizardManager().productValues();
			String s = content;
			HashMap<String,Object> d=new HashMap<String,Object>();
			if (!values.isEmpty()) {
				d = (HashMap<String,Object>)values.get(0);
			}
			String regexString = "\\$\\$([a-zA-Z0-9_]+)\\$\\$";
		    Pattern regex = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
		    Matcher matches = regex.matcher(content);
		    while (matches.find()) {
		    	String wholeString = matches.group();
		    	String codeString = matches.group(1);
		    	String repString = (String)d.get(codeString);
		    	if (repString!=null)
		    		s = s.replace(wholeString, repString);
		    	else
		    		s = s.replace(wholeString, "");
		    }
		    String match = s.toLowerCase();
		    if (match.contains("<showif") || match.contains("<hideif")) {
		    	
		    	// The XML parser keeps the tag names as written, so the upper-case selectors below
		    	// depend on Jsoup's case-insensitive matching.
		    	Document doc = Jsoup.parse(s,"",Parser.xmlParser());
		    	Elements scripts = doc.select("SCRIPT[language]");
		    	// Maps each script body, as Jsoup serializes it, to that body with HTML entities
		    	// decoded by Html.fromHtml. After outerHtml the map puts the decoded form back, so
		    	// operators such as < in the scripts come out as plain characters.
		    	Map<String,String> replaceJS = new Hashtable<String,String>();
		    	for (Element e : scripts) {
		    		String contentString = Html.fromHtml(e.html()).toString();
		    		replaceJS.put(e.html(),contentString);
		    	}
		    	Elements showif_fields = doc.select("SHOWIF[field]");
		    	// Keeps a showif's children, dropping only the tag itself, when the field value
		    	// equals one of the comma-separated values. "<null>" matches a missing or empty
		    	// value. The tag is also removed when its content is empty. Example: values="red,
		    	// blue" with the field set to blue unwraps the tag.
		    	for (Element e : showif_fields) {
		    		String fieldString = e.attr("field");
		    		String valuesString = e.attr("values");
		    		String contentString = e.html();
		    		String realValue = (String)d.get(fieldString);
		    		boolean bRemove = true;
		    		String vals[]=valuesString.split(",");
		    		for (String v : vals) {
		    			v = v.trim();
		    			if (v.equals(realValue) || (v.equals("<null>") && Common.isEmpty(realValue))) {
		    				if (!Common.isEmpty(contentString)) {
		    					e.unwrap();
		    					bRemove=false;
		    				}
		    				break;
		    			}
		    		}
	    			if (bRemove) {
	    				e.empty();
	    				e.remove();
	    			}
		    	}
		    	
		    	Elements hideif_fields = doc.select("HIDEIF[field]");
		    	// The inverse of showif: a match removes the element and its content, and no match
		    	// unwraps it so the content stays.
		    	for (Element e : hideif_fields) {
		    		String fieldString = e.attr("field");
		    		String valuesString = e.attr("values");
		    		String realValue = (String)d.get(fieldString);
		    		boolean bUnwrap = true;
		    		String vals[]=valuesString.split(",");
		    		for (String v : vals) {
		    			v = v.trim();
		    			if (v.equals(realValue) || (v.equals("<null>") && Common.isEmpty(realValue))) {
		    				e.empty();
		    				e.remove();
		    				bUnwrap=false;
		    				break;
		    			}
		    		}
		    		if (bUnwrap==true)
		    			e.unwrap();
		    	}

		    	Elements showif_variables = doc.select("SHOWIF[variable]");
		    	// The same two rules again, with values taken from the user variables the wizard
		    	// manager has stored instead of from the product row.
		    	for (Element e : showif_variables) {
		    		String fieldString = e.attr("variable");
		    		String valuesString = e.attr("values");
		    		String contentString = e.html();
		    		String realValue = AppDelegate.getAppDelegate().getWizardManager().userVariableValueWithName(fieldString);
		    		boolean bRemove = true;
		    		String vals[]=valuesString.split(",");
		    		for (String v : vals) {
		    			v = v.trim();
		    			if (v.equals(realValue) || (v.equals("<null>") && Common.isEmpty(realValue))) {
		    				if (!Common.isEmpty(contentString)) {
		    					e.unwrap();
		    					bRemove=false;
		    				}
		    				break;
		    			}
		    		}
	    			if (bRemove) {
	    				e.empty();
	    				e.remove();
	    			}
		    	}
		    	
		    	Elements hideif_variables = doc.select("HIDEIF[variable]");
		    	for (Element e : hideif_variables) {
		    		String fieldString = e.attr("variable");
		    		String valuesString = e.attr("values");
		    		String realValue = AppDelegate.getAppDelegate().getWizardManager().userVariableValueWithName(fieldString);
		    		boolean bUnwrap = true;
		    		String vals[]=valuesString.split(",");
		    		for (String v : vals) {
		    			v = v.trim();
		    			if (v.equals(realValue) || (v.equals("<null>") && Common.isEmpty(realValue))) {
		    				e.empty();
		    				e.remove();
		    				bUnwrap=false;
		    				break;
		    			}
		    		}
		    		if (bUnwrap==true)
		    			e.unwrap();
		    	}

		    	s = doc.outerHtml();
		    	for (String key : replaceJS.keySet())
		    		s = s.replace(key, replaceJS.get(key));
		    }

			content= s;
		}
		return content;
	}

	/**
	 * Replaces each $NAME$ with the user variable of that name, HTML-escaped with htmlEncode so
	 * the value cannot add markup. Replace covers every occurrence, so a repeated tag is handled
	 * on its first match.
	 */
	public String placeVariables(String content) {
		if (!Common.isEmpty(content)) {
			String s = content;
			String regexString = "\\$([a-zA-Z0-9_]+)\\$";
		    Pattern regex = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
		    Matcher matches = regex.matcher(content);
		    while (matches.find()) {
		    	String wholeString = matches.group();
		    	String codeString = matches.group(1);
		    	String repString = app.getWizardManager().userVariableValueWithName(codeString);
		    	if (repString != null)
		    		repString = TextUtils.htmlEncode(repString);
		    	s = s.replace(wholeString, repString);
		    }
			content= s;
		}
		return content;
	}

	
	/**
	 * Inlines every img whose src can be opened from the language asset folder as a base64 data
	 * URI labelled image/png. Images that cannot be read keep their original src.
	 */
	public String embeddedImages(String content) {
		if (!Common.isEmpty(content)) {
			String s = content;
	    	Document doc = Jsoup.parse(s,"",Parser.xmlParser());
	    	Elements images = doc.select("img[src]");
	    	for (Element e : images) {
	    		String src = e.attr("src");
	    		if (!Common.isEmpty(src)) {
	    			try {
					    InputStream is = mContext.getAssets().open(String.format("%s/%s", app.getLanguage(), src));
					    int size = is.available();
					    byte[] buffer = new byte[size];
					    is.read(buffer);
					    is.close();
					    e.attr("src", "data:image/png;base64,"+Base64.encodeToString(buffer, Base64.DEFAULT));
	    			}
	    			catch (IOException  ex) {
	    			}
	    		}
	    	}
	    	s = doc.outerHtml();
	    	content= s;
	    }
		return content;
	}

}
