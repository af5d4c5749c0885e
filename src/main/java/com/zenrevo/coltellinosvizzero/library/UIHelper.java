package com.zenrevo.coltellinosvizzero.library;

import android.os.Process;

public class UIHelper 
{
	/**
	 * Ends the app's own process; killSafely first runs the pending finalizers.
	 */
	public static void killApp(boolean killSafely)
	{
		Logger.LogMessage("UIHelper", "killApp");
		if (killSafely)
			System.runFinalization();
		Process.killProcess(Process.myPid());
	}
}
