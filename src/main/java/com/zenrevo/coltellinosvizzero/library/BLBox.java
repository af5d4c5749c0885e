/*
 * Wraps one box's attribute map, read by string keys such as BoxId, BoxType and Caption, together
 * with its outgoing links, list values and calculation steps. Attribute values are expected to be
 * Strings, cast and parsed when asked for. List values are re-sorted with BLListValueComparator on
 * every add, so each HTML renderer and each "first item" rule follows that order. The two
 * isLinkable methods decide whether this box can follow the user's answers. One checks only the
 * latest UserChoice; the other combines checks over the whole history.
 */
package com.zenrevo.coltellinosvizzero.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BLBox 
{
	/**
	 * Attribute map supplied by the caller and kept by reference; values are cast to String on
	 * read.
	 */
	private HashMap<String,Object> data;
	private ArrayList<BLLink> links;
	private ArrayList<BLListValue> listValues;
	private ArrayList<BLCalc> calcExpressions;
	
	public BLBox(HashMap<String,Object> hm)
	{
		data = hm;
		this.links = new ArrayList<BLLink>();
		this.listValues = new ArrayList<BLListValue>();
		this.calcExpressions = new ArrayList<BLCalc>();
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// Only links and listValues are cleared here.
		this.links.clear();
		this.listValues.clear();
		this.links = null;
		this.listValues = null;
		super.finalize();
	}
	
	private String getSafeString(String key)
	{
		Object obj = data.get(key);
		// A missing key gives "". A non-String value throws ClassCastException.
		return (obj == null ? "" : (String)obj);
	}
	
	public boolean hasId(String uid)
	{
		/*
		 * Returns true if the box has the same id as the one passed as input, false otherwise
		 */
		String boxId = (String)data.get("BoxId");
				
		// Requires a BoxId entry; without one this throws NullPointerException.
		return boxId.equals(uid);
	}
	
	public boolean linkExists(BLLink link)
	{
		// indexOf matches by equals, so duplicates are judged by BLLink's own equality.
		return (links.indexOf(link) > -1);
	}
	
	public void addLink(BLLink link)
	{
		if (!(this.linkExists(link)))
			links.add(link);
	}
	
	public boolean hasParent()
	{
		return !(getSafeString("ParentBoxId").equals(""));
	}
	
	public int boxType()
	{
		return Integer.parseInt((String)data.get("BoxType"));
	}
	
	public String htmlFile()
	{
		/*
		 * Strips the backslashes from the HTMLFile attribute
		 */
		String val = (String)data.get("HTMLFile");
		
		// Reads the map directly, so an absent HTMLFile throws rather than giving "".
		val = val.replace("\\", "");
				
		return val;	
	}
	
	public boolean calcExists(BLCalc calc)
	{
		return (calcExpressions.indexOf(calc) > -1);
	}
	
	public void addCalc(BLCalc calc)
	{
		if (!(this.calcExists(calc)))
			calcExpressions.add(calc);
	}
	
	public int boxId()
	{
		return Integer.parseInt((String)data.get("BoxId"));
	}
	
	public String sqlField()
	{
		return getSafeString("SQLField");
	}
	
	/**
	 * Builds one option per list value in sorted order, marking only the first as selected and
	 * showing the value when the caption is empty. Example: values ("a","") then ("b","Bee") give
	 * option a selected with text a, then option b with text Bee. Each line ends in "\n\r".
	 */
	public String comboValues()
	{
		String formatString = "<option value=\"%s\" %s >%s</option>\n\r"; 
		String res = "";
		String s;
		BLListValue v;
		boolean bFirst = true;
		String selected;
		
		for(int i=0; i < listValues.size(); i++)
		{
			v = listValues.get(i);
			String caption = v.caption();
			
			if (bFirst)
			{
				selected = "selected";
				bFirst = false;
			}
			else
			{
				selected = "";
			}
				
			
			if (caption.equals(""))
				s = String.format(formatString, v.value(), selected, v.value());
			else
				s = String.format(formatString, v.value(), selected, v.caption());
			res = res + s;
		}
		
		return res;
	}
	
	public String radioValues()
	{
		String formatString = "<tr><td class=\"riga-radio\"><input type=\"radio\" name=\"radio\" value=\"%s\" id=\"%s\" %s /><label for=\"%s\">%s</label></td></tr>\n"; 
		String res = "<table class=\"box-radio\">";
		String s;
		BLListValue v;
		boolean bFirst = true;
		String checked;
		
		for(int i=0; i < listValues.size(); i++)
		{
			v = listValues.get(i);
			// Hidden values are skipped. bFirst is cleared only inside this branch, so the checked
			// mark goes to the first visible value.
			if (!(v.hideValue()))
			{
				String caption = v.caption();
				
				if (bFirst)
				{
					checked = "checked";
					bFirst = false;
				}
				else
				{
					checked = "";
				}
					
				
				if (caption.equals(""))
					s = String.format(formatString, v.value(), v.value(), checked, v.value(), v.value());
				else
					s = String.format(formatString, v.value(), v.value(), checked, v.value(), v.caption());
				res = res + s;
			}
		}
		
		res = res + "</table>";
		
		return res;
	}
	
	/**
	 * Unlike radioValues, this includes hidden values and pre-checks none.
	 */
	public String checkGroupValues()
	{
		String formatString = "<tr><td><label><input type=\"checkbox\" name=\"check\" value=\"%s\" id=\"%s\">%s</label></td></tr>\n"; 
		String res = "<table>";
		String s;
		BLListValue v;
		
		for(int i=0; i < listValues.size(); i++)
		{
			v = listValues.get(i);
						
			if (v.caption().equals(""))
				s = String.format(formatString, v.value(), v.value(), v.value());
			else
				s = String.format(formatString, v.value(), v.value(), v.caption());
			res = res + s;
			
		}
		
		res = res + "</table>";
		
		return res;
	}
	
	public String offValue()
	{
		String res = "OFF";
		
		// Falls back to "OFF" only when no value equals "no". A matching value with an empty
		// caption returns "".
		BLListValue lv = listValueForValue("no");
		if (lv != null)
			res = lv.caption();
		
		return res;	
	}
	
	public String onValue()
	{
		String res = "ON";
		
		BLListValue lv = listValueForValue("si");
		if (lv != null)
			res = lv.caption();
		
		return res;		
	}


	private void orderListValue()
	{
		
		BLListValueComparator comparator = new BLListValueComparator();
		Collections.sort(listValues, comparator);
	}
	
	public void addListValue(BLListValue l)
	{
		// The list is sorted after each single add, so n additions perform n sorts.
		listValues.add(l);
		orderListValue();
	}
	
	public int parentBoxId()
	{
		// 0 stands for no parent; a non-numeric ParentBoxId throws NumberFormatException.
		return (hasParent() ? Integer.parseInt(getSafeString("ParentBoxId")) : 0);
	}
	
	public boolean isLinkableWithUserChoice(UserChoice uc)
	{
		/*
		 * returns true if the box is linkable with the last UserChoice recorded, without searching through the history
		 */
		
		if (uc == null)
		{
			return false;
		}
		
		BLLink l;
		
		// No links means the box can always follow, but only after the null check above.
		if(links.size() == 0)
		{
			Logger.LogMessage("BLBox", "isLinkableWithUserChoice: No link expressions between these nodes");
			return true;
		}
		
		// Stops at the first decisive link. An empty link gives true; a link on another field
		// gives false. On a matching field, the result is true if any selected value meets the
		// operation; otherwise the loop moves to the next link. Example: link Volt "<" 230 against
		// Volt ["400","110"]: 400 fails, 110 passes, so the result is true.
		for(int i=0; i < links.size(); i++)
		{
			l = links.get(i);
			Logger.LogMessage("BLBox", String.format("isLinkableWithUserChoice: Evaluating link field:%s operation:%s value:%s", l.field(), l.operation(), l.value()));
			Logger.LogMessage("BLBox", String.format("isLinkableWithUserChoice: Checking against uc with sqlField:%s", uc.sqlField));
			
			// This loop only logs the selected values.
			for(int j=0; j < uc.selectedValues.length; j++)
		    {
				String s = uc.selectedValues[j];
				Logger.LogMessage("BLBox", String.format("isLinkableWithUserChoice: uc value:%s", s));
			
			}
		
			if (l.isEmptyLink())
			{
				return true;
			}
			
			if (l.field().equals(uc.sqlField))
			{
				if (l.operation().equals("Equal"))
				{
								
					for(int k=0; k < uc.selectedValues.length; k++)
				    {
						String s = uc.selectedValues[k];
						if (l.value().equals(s))
						{
							return true;
						}
					}
				}
					
				if (l.operation().equals("NotEqual"))
				{
					
					// NotEqual succeeds as soon as any one selected value differs, even if another
					// value equals the link value.
					for(int k=0; k < uc.selectedValues.length; k++)
				    {
						String s = uc.selectedValues[k];
						if (!(l.value().equals(s)))
						{
							
							return true;
						}
					}
				}
					
				if (l.operation().equals("<"))
				{
					// Both the link value and each selected value must parse as floats, or
					// NumberFormatException propagates.
					float cmpTo = Float.parseFloat(l.value());
					 
					for(int k=0; k < uc.selectedValues.length; k++)
				    {
						String s = uc.selectedValues[k];
						float cmpFrom = Float.parseFloat(s);
						if (cmpFrom < cmpTo)
						{
							return true;
						}
					}
				}
					
				if (l.operation().equals("<="))
				{
					float cmpTo = Float.parseFloat(l.value());
					 
					for(int k=0; k < uc.selectedValues.length; k++)
				    {
						String s = uc.selectedValues[k];
						float cmpFrom = Float.parseFloat(s);
						if (cmpFrom <= cmpTo)
						{
							return true;
						}
					}
					
				}

				
				if (l.operation().equals(">"))
				{
					float cmpTo = Float.parseFloat(l.value());
					 
					for(int k=0; k < uc.selectedValues.length; k++)
				    {
						String s = uc.selectedValues[k];
						float cmpFrom = Float.parseFloat(s);
						if (cmpFrom > cmpTo)
						{
							return true;
						}
					}			
				}
				
				if (l.operation().equals(">="))
				{
					float cmpTo = Float.parseFloat(l.value());
					 
					for(int k=0; k < uc.selectedValues.length; k++)
				    {
						String s = uc.selectedValues[k];
						float cmpFrom = Float.parseFloat(s);
						if (cmpFrom >= cmpTo)
						{
							return true;
						}
					}			
				}
				
			}
			else
			{
				// a link on a different field makes the box not linkable
				return false;
			}
			
		}
		
		return false;
	}
	
	public String caption()
	{
		return getSafeString("Caption");
	}
	
	public String description()
	{
		return getSafeString("Description");
	}
	
	public String iconImage()
	{
		String val = getSafeString("IconImage");
		val = val.replace("\\", "");
		
		return val;
	}
	
	public String layoutImage()
	{
		String val = getSafeString("LayoutImage");
		val = val.replace("\\", "");
		
		return val;
	}
	
	public String variableName()
	{
		return getSafeString("VariableName");
	}
	
	/**
	 * Applies the steps strictly left to right with no precedence; an unknown operation leaves f
	 * unchanged. Example: "10" with +2 then *3 gives 36, printed as "36.000000". %f uses the
	 * default locale, so with Italian active it prints "36,000000". Dividing by 0 yields Infinity
	 * or NaN.
	 */
	public String calcResult(String value)
	{
		float f = Float.parseFloat(value);
		BLCalc c;
		
		for(int i=0; i<calcExpressions.size(); i++)
		{
			c = calcExpressions.get(i);
			if (c.operation().equals("+"))
			{
				f = f + c.value();
			}
			
			if (c.operation().equals("-"))
			{
				f = f - c.value();
			}
			
			if (c.operation().equals("*"))
			{
				f = f * c.value();
			}
			
			if (c.operation().equals("/"))
			{
				f = f / c.value();
			}
		}
		
		return String.format("%f", f);
	}
	
	public String listValuesAsLinks()
	{
		String res = "<ul>";
		BLListValue lv;
		
		for(int i=0; i<listValues.size(); i++)
		{
			lv = listValues.get(i);
			// Includes hidden values as well.
			res = res + String.format("<li><a href=\"%s\">%s</a></li>", lv.url(), lv.caption());
		}
		
		res = res + "</ul>";
					
		return res;
	}
	
	/**
	 * Returns the first match in sorted order, or null when none matches.
	 */
	public BLListValue listValueForValue(String value)
	{
		BLListValue lv;
		BLListValue res = null;
		
		for(int i=0; i<listValues.size(); i++)
		{
			lv = listValues.get(i);
			if (lv.value().equals(value))
			{
				res = lv;
				break;
			}
		}
		
		return res;
	}
	
	public void removeAllListValues()
	{
		listValues.clear();
	}
	
	public String help()
	{
		return getSafeString("Help");
	}
	
	public int visible()
	{
		// A missing Visible attribute becomes "", which makes parseInt throw.
		return Integer.parseInt(getSafeString("Visible"));
	}
	
	public int numberOfListValues()
	{
		return listValues.size();
	}
	
	public int numberOfVisibleListValues()
	{
		BLListValue lv;
		int count = 0;
		
		for(int i=0; i<listValues.size(); i++)
		{
			lv = listValues.get(i);
			if (!lv.hideValue()) count++;
		}
		
		return count;
	}
	
	public String listValuesAsLabels()
	{
		String res = "";
		String s;
		BLListValue lv;
		
		// Every value emits a hidden input with the same name and id "hid".
		String formatString = "<label>%s</label><input type=\"hidden\" name=\"hid\" id=\"hid\" value=\"%s\">";
		
		for(int i=0; i<listValues.size(); i++)
		{
			lv = listValues.get(i);
			if (lv.caption().equals(""))
				s = String.format(formatString, lv.value(), lv.value());
			else
				s = String.format(formatString, lv.caption(), lv.value());
			res = res + s;
		}
		
		return res;
	}
	
	public boolean isUserSelectionBox()
	{
		boolean res;
		int val = boxType();
		
		// Types 1–5 need a user selection; type 6, type 7 (a typed number) and any other value do not.
		switch (val)
		{
			case 1:
				res = true;
				break;
			case 2:
				res = true;
				break;
			case 3:
				res = true;
				break;
			case 4:
				res = true;
				break;
			case 5:
				res = true;
				break;
			case 6:
				res = false;
				break;
			case 7:
				res = false;
				break;
			default:
				res = false;
				break;
		}
		return res;
	}
	
	public boolean isResult()
	{
		boolean bResult = false;
		String boxResult = getSafeString("Result");
		// Only the exact string "1" counts; absence gives "".
		if (boxResult.equals("1"))
		{
			bResult = true;
		}
		
		return bResult;
	}
	
	public boolean hideNextButton()
	{
		boolean bResult = false;
		String hideNextButton = getSafeString("HideNextButton");
		if (hideNextButton.equals("1"))
		{
			bResult = true;
		}
		
		return bResult;
	}
	
	public boolean isLinkableWithHistory(ArrayList<HistoryElement> history)
	{
		/*
		 * returns true if the box is linkable with the UserChoices recorded in the history array
		 * uses AND condition between the links
		 */
		
		if(links.size() == 0)
		{
			Logger.LogMessage("BLBox", "isLinkableWithHistory: No link expressions between these nodes");
			return true;
		}
		
		if(history == null)
		{
			return false;
		}
		
		boolean res = true;
		boolean r;
		BLLink l;
		UserChoice uc;
		
		// ANDs a check over every pair of non-empty link and history element whose field matches;
		// non-matching pairs do not change the result. If no element carries the link's field, the
		// box stays linkable. Each element must have a non-null userChoice. Example: link Volt
		// ">=" 100 over history Volt ["230"], Phase ["3"] gives true; adding Volt ["50"] makes it
		// false.
		for(int i=0; i < links.size(); i++)
		{
			l = links.get(i);
			Logger.LogMessage("BLBox", String.format("isLinkableWithHistory: Evaluating link field:%s operation:%s value:%s", l.field(), l.operation(), l.value()));
			
			for (HistoryElement he : history) 
			{
				uc = he.userChoice;
				Logger.LogMessage("BLBox", String.format("isLinkableWithHistory: Checking against uc with sqlField:%s", uc.sqlField));
				
				for(int j=0; j < uc.selectedValues.length; j++)
			    {
					String s = uc.selectedValues[j];
					Logger.LogMessage("BLBox", String.format("isLinkableWithHistory: uc value:%s", s));
				
				}
				
				if (l.isEmptyLink())
				{
					continue;
				}
				
				if (l.field().equals(uc.sqlField))
				{
					if (l.operation().equals("Equal"))
					{
						// Equal needs at least one matching selection, so an empty selection
						// fails.
						r = false;
						
						for(int k=0; k < uc.selectedValues.length; k++)
					    {
							String s = uc.selectedValues[k];
							if (l.value().equals(s))
							{
								r = true;
							}
						}
						
						// The non-short-circuit & keeps every later pair evaluated and logged once
						// res is false.
						res = res & r;
					}
					
					if (l.operation().equals("NotEqual"))
					{
						r = true;
						
						for(int k=0; k < uc.selectedValues.length; k++)
					    {
							String s = uc.selectedValues[k];
							if (l.value().equals(s))
							{
								r = false;
							}
						}
						
						res = res & r;
					}
					
					if (l.operation().equals("<"))
					{
						// The ordering checks require every selected value to pass, so an empty
						// selection passes.
						r = true;
						float cmpTo = Float.parseFloat(l.value());
						 
						for(int k=0; k < uc.selectedValues.length; k++)
					    {
							String s = uc.selectedValues[k];
							float cmpFrom = Float.parseFloat(s);
							if (cmpFrom >= cmpTo)
							{
								r = false;
							}
						}
						
						res = res & r;
					}
					
					if (l.operation().equals("<="))
					{
						r = true;
						float cmpTo = Float.parseFloat(l.value());
						 
						for(int k=0; k < uc.selectedValues.length; k++)
					    {
							String s = uc.selectedValues[k];
							float cmpFrom = Float.parseFloat(s);
							if (cmpFrom > cmpTo)
							{
								r = false;
							}
						}
						
						res = res & r;
					}
					
					if (l.operation().equals(">"))
					{
						r = true;
						float cmpTo = Float.parseFloat(l.value());
						 
						for(int k=0; k < uc.selectedValues.length; k++)
					    {
							String s = uc.selectedValues[k];
							float cmpFrom = Float.parseFloat(s);
							if (cmpFrom <= cmpTo)
							{
								r = false;
							}
						}
						
						res = res & r;
					}
					
					if (l.operation().equals(">="))
					{
						r = true;
						float cmpTo = Float.parseFloat(l.value());
						 
						for(int k=0; k < uc.selectedValues.length; k++)
					    {
							String s = uc.selectedValues[k];
							float cmpFrom = Float.parseFloat(s);
							if (cmpFrom < cmpTo)
							{
								r = false;
							}
						}
						
						res = res & r;
					}
				}
			}
		}
		
		return res;
	}
}
