package com.zenrevo.coltellinosvizzero.library;

/**
 * The choice made on one box: its values, and the field they are recorded under (the box's
 * SQLField, or its VariableName when the choice is unbound).
 */
public class UserChoice 
{
	public int boxId;
	public String sqlField;
	public boolean unbound;
	public String[] selectedValues;
}
