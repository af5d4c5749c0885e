/*
 * Holds one step of the history: the box shown, the user's choice on it, and the user variables
 * gathered there. Null variables are dropped, and lookup by name returns the first match or null.
 */
package com.zenrevo.coltellinosvizzero.library;

import java.util.ArrayList;

public class HistoryElement 
{
	public BLBox box;
	public UserChoice userChoice;
	public ArrayList<UserVariable> userVariables;
	
	public HistoryElement()
	{
		userVariables = new ArrayList<UserVariable>(); 
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		this.userVariables.clear();
		this.userVariables = null;
		super.finalize();
	}
	
	public void addUserVariable(UserVariable uv)
	{
		if (uv != null)
			userVariables.add(uv);
	}
	
	public UserVariable userVariableByName(String name)
	{
		UserVariable uv;
		
		for(int i=0; i<userVariables.size(); i++)
		{
			uv = userVariables.get(i);
			if (uv.name.equals(name))
				return uv;
		}
		
		return null;
	}
	
	public void removeUserVariables()
	{
		this.userVariables.clear();
	}
	
}
