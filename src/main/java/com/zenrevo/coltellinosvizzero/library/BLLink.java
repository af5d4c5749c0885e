package com.zenrevo.coltellinosvizzero.library;

import java.util.HashMap;

/**
 * One LinkExpressions row: the condition (field, operation, value) a choice must meet for the
 * box to be reached.
 */
public class BLLink 
{
	private HashMap<String,Object> data;
	
	public BLLink(HashMap<String,Object> hm)
	{
		data = hm;
	}
	
	private String getSafeString(String key)
	{
		Object obj = data.get(key);
		return (obj == null ? "" : (String)obj);
	}
	
	public String field()
	{
		return getSafeString("Field");
	}
	
	public String operation()
	{
		return getSafeString("Operation");
	}
	
	public String value()
	{
		return getSafeString("Value");
	}
	
	public boolean isEmptyLink()
	{
		// A link without a field sets no condition.
		return Common.isEmpty(field());
	}
}
