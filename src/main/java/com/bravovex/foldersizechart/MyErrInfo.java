/*
 * Carries a task's outcome: an error with a message and an optional HTTP status, or a
 * cancellation. The error constructors set the error flag; the cancel constructor sets only the
 * cancelled flag, to its argument. MainActivity.onEndThread treats an info with neither flag as
 * success.
 */
package com.bravovex.foldersizechart;

import android.content.Context;

public class MyErrInfo
{
	boolean    mIsCancelled = false;
	boolean    mIsError = false;
	String     mErrMsg = "";
	int        mHttpStatus = 0;

	// エラー
	public MyErrInfo(Exception e, String title)
	{
		mIsError = true;

		// Class name, a newline, then getMessage(), which shows as the text null when the
		// exception has no message.
		String msg = e.getClass().getSimpleName() + "\n";
		msg += e.getMessage();

		if (title == null || title.length() == 0)
		{
			mErrMsg = msg;
			return;
		}

	 	// Needs MyApplication.onCreate to have run; an empty or null title skips this lookup.
	 	Context context = MyApplication.getAppContext();
		mErrMsg = title + context.getString(R.string.msg_title_detail) + msg;

		return;
	}


	public MyErrInfo(String err)
	{
		mIsError = true;
	 	mErrMsg = err;
	}


	// HTTP エラー
	public MyErrInfo(String err, int httpStatus)
	{
		mIsError = true;
	 	mErrMsg = err;
	 	mHttpStatus = httpStatus;
	}


	// 中断
	public MyErrInfo(boolean isCancelled)
	{
		mIsCancelled = isCancelled;
	}


	public MyErrInfo(Exception e)
	{
		this(e, "");
	}


	public boolean    isError()
	{
		return mIsError;
	}


	public boolean    isCancelled()
	{
		return mIsCancelled;
	}


	public String    getErrMsg()
	{
		return mErrMsg;
	}


	public int    getHttpErrorStatus()
	{
		return mHttpStatus;
	}


	// 情報の編集
	public void    setHttpErrorStatus(int status)
	{
		mHttpStatus = status;
	}
}
