package com.zenrevo.coltellinosvizzero.library;

/**
 * A named value recorded on a step, shown in the pages as $name$.
 */
public class UserVariable 
{
	public String name;
	public String value;
}
