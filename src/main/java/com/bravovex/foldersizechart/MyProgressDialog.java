/*
 * Spinner dialog that a long task polls through shouldContinue: Cancel sets a flag under the
 * dialog's lock, and the next poll returns false. Progress text is stored under the same lock and
 * applied through mHandler on the thread that created the dialog. dismiss does nothing, so only
 * dismissByMyOrder closes it.
 */
package com.bravovex.foldersizechart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class MyProgressDialog extends ProgressDialog implements DialogInterface.OnClickListener, MyCanceller
{
	private String		mProgressMessage = "";
	private boolean		mUserWantCancel = false;

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that constructs
	 * the dialog.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg)
        {
        	setMessage(mProgressMessage);
        }
    };


    // コンストラクタ
	public MyProgressDialog(Context context, String title, String initMsg)
	{
		super(context);
		mProgressMessage = initMsg;

		setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル", this);
		setTitle(title);
		setMessage(initMsg);
		setCancelable(true);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}


	// アプリから勝手にダイアログを消せない
	@Override
    public void dismiss(){
	}


	// アプリ側から呼び出されるとダイアログを消す
	public void dismissByMyOrder(){
		super.dismiss();
	}


    /**
     * キャンセルボタンを選択された
     */
	public void onClick(DialogInterface dialog, int which)
	{
		cancelTheTask();
	}


	// 処理の取消を要求する
	private void cancelTheTask()
	{
		synchronized (this)
		{
			mUserWantCancel = true;
		    mProgressMessage = "処理を取消中です。\nしばらくお待ちください。";
			setMessage(mProgressMessage);
		}
	}


	@Override
	public boolean shouldContinue(String msg)
	{
		synchronized (this)
		{
			if (mUserWantCancel == true)
			{
				return false;
			}

			// A null message keeps the previous text but still triggers a refresh.
			if (msg != null)
			{
				mProgressMessage = msg;
			}
		}

		mHandler.sendEmptyMessage(0);
		return true;
	}
}
