/*
 * Mutable holder for one int index, -1 until set.
 */
package com.bravovex.foldersizechart;

class MyIndex
{
	int		mIndex = -1;


	public MyIndex()
	{
	}


	public void setIndex(int index)
	{
		mIndex = index;
	}


	public int getIndex()
	{
		return    mIndex;
	}
}
