/*
 * Pads an operation to a minimum duration counted from construction. Example: minimum 500 ms with
 * 200 ms elapsed sleeps 300 ms; an interrupt ends the sleep early.
 */
package com.bravovex.foldersizechart;

public class MySleeper
{
	long		mMinElapse = 0;
	long		mBeginTime = 0;

	public MySleeper(long minElapse) {
		mMinElapse = minElapse;
		mBeginTime = System.currentTimeMillis();
	}


	public void sleepIfNeeded()
	{
		long now = System.currentTimeMillis();
		if ((now - mBeginTime) < mMinElapse)
		{
			try {
				Thread.sleep(mMinElapse - (now - mBeginTime));
			} catch (InterruptedException e) {
			}
		}
	}
}
