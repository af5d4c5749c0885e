/*
 * Writes to the Android log under tag "ABB", prefixing the caller name; messages go at debug
 * level, exceptions at error level.
 */
package com.zenrevo.coltellinosvizzero.library;

import android.util.Log;

public class Logger 
{
	public static void LogMessage(String from, String msg)
	{
		String fullMsg = from + ": " + msg;
		Log.d("ABB", fullMsg);
	}
	
	public static void LogException(String from, String msg)
	{
		String fullMsg = from + ": " + msg;
		Log.e("ABB", fullMsg);
	}

}
