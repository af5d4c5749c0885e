package com.zenrevo.coltellinosvizzero.library;

import java.util.HashMap;

/**
 * One value of a box's list: a ListValues row, or {"Value": ...} from the Products query.
 */
public class BLListValue 
{
	private HashMap<String,Object> data;
	
	public BLListValue(HashMap<String,Object> hm)
	{
		data = hm;
	}
	
	private String getSafeString(String key)
	{
		Object obj = data.get(key);
		// A missing value reads as "", so a null Products value matches "<null>" turned into "".
		return (obj == null ? "" : (String)obj);
	}
	
	public void setData(HashMap<String,Object> hm)
	{
		data = hm;
	}
	
	public String value()
	{
		return getSafeString("Value");
	}
	
	public String caption()
	{
		return getSafeString("Caption");
	}
	
	public String url()
	{
		return getSafeString("URL");
	}
	
	public boolean hideValue()
	{
		return getSafeString("HideValue").equals("1");
	}
	
	public String listOrder()
	{
		return getSafeString("ListOrder");
	}
}
