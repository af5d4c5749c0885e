package com.zenrevo.coltellinosvizzero.library;

import android.text.TextUtils;

public class Common 
{
	// A page that shows the PDF whose URL fills the %s.
	public static final String DOCS_GOOGLE_COM = "https://docs.google.com/viewer?embedded=true&url=%s";
	
	public static boolean isEmpty(String s)
	{
		return TextUtils.isEmpty(s);
	}
}
