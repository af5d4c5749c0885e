package com.zenrevo.coltellinosvizzero.library;

import java.util.HashMap;

/**
 * One CalcExpressions row: an operation (+ - * /) and the value it applies.
 */
public class BLCalc 
{
	private HashMap<String,Object> data;
	
	public BLCalc(HashMap<String,Object> hm)
	{
		data = hm;
	}
	
	public String operation()
	{
		return (String)data.get("Operation");
	}
	
	public float value()
	{
		return Float.parseFloat((String)data.get("Value"));
	}
}
