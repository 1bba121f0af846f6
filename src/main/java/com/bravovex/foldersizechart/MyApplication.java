/*
 * Keeps the application context in a static field so code without a Context, such as MyErrInfo,
 * can read resources.
 */
package com.bravovex.foldersizechart;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application
{
	static private Context mContext = null;


	public void onCreate()
	{
		mContext = getApplicationContext();
	}


	/**
	 * Returns null until onCreate has run.
	 */
	static public Context getAppContext()
	{
		return mContext;
	}
}
