/*
 * Base for background jobs. A subclass starts work in beginTask and does it in run. It can record
 * an error or a cancellation and collect messages for items it skipped. Any message sent to
 * mEndThreadHandler runs onEndThread on the thread that constructed the task, because the Handler
 * is created with that thread's looper. onEndThread closes the progress dialog, if one is set, and
 * then calls the optional listener.
 */
package com.bravovex.foldersizechart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public abstract class TaskBase implements Runnable {
	protected Thread mThread = null;
	protected Context mContext = null;
	protected EndThreadListener mEndThreadListener = null;
	protected MyProgressDialog mProgressDialog = null;
	
	/**
	 * Returning false lets a boolean step end with return setError(info).
	 */
	protected boolean setError(MyErrInfo errInfo) {
		mErrInfo = errInfo;
		return false;
	}
	protected boolean setCancelState() {
		// A cancellation is stored as MyErrInfo built with true, replacing any earlier error.
		mErrInfo = new MyErrInfo(true);
		return false;
	}
	
	protected MyErrInfo mErrInfo = null;
	
	// 処理を実行中にスキップされたメッセージを全て格納する
	protected ArrayList<String> mSkippedMsg = new ArrayList<String>();
	
	/**
	 * タスクの終了時コールバック受け口\n
	 * メッセージを受け取るとonEndThreadを呼ぶ
	 */
	protected Handler mEndThreadHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// The message's content is ignored; any message ends the task.
    		onEndThread();
    	}
	};
	
	/**
	 * タスクの終了時イベントを受け取るインターフェース
	 *
	 */
	public interface EndThreadListener {
		public void onEndThread(TaskBase taskBase);
	}
	
	/**
	 * コンストラクタ
	 * @param context 主に所属するActivity
	 * @param endThreadListener 終了時に呼ばれるリスナー、nullでもよい
	 */
	public TaskBase(Context context,
			EndThreadListener endThreadListener) {
		mContext = context;
		mEndThreadListener = endThreadListener;
	}
	
	/**
	 * スレッド処理が終了したら呼ばれる。\n
	 * 必要あればこのメソッドをOverrideする。
	 */ 
	protected void onEndThread() {
		if (mProgressDialog != null)
			mProgressDialog.dismissByMyOrder();

		// Runs after the dialog is dismissed, so the listener sees it already closed.
		if (mEndThreadListener != null) mEndThreadListener.onEndThread(this);
	}
	
	/**
	 * エラー情報を取得する
	 * @return エラー情報
	 */
	public MyErrInfo getErrInfo() { return mErrInfo; }
	
	/**
	 * 処理中にスキップされたメッセージの保持個数を取得する
	 * @return スキップしたメッセージ保持数
	 */
	public int numSkippedMessages() {
		return mSkippedMsg.size();
	}
	
	/**
	 * 処理中にスキップされた全てのメッセージをまとめて取得する
	 * @return 改行で連結した全メッセージ
	 */
	public String getAllSkippedMessages() {
		// Joins with "\n" only between messages, giving "" when nothing was skipped and "x\ny" for
		// "x" and "y".
		String message = "";
		
		for (String msg : mSkippedMsg) {
			if (message.length() > 0) message += "\n";
			message +=msg;
		}
		
		return message;
	};
	
	/**
	 * スレッド処理の開始
	 * 初期化してからbeginTask()をコールするといい
	 */
	public abstract void beginTask();
	
	/**
	 * スレッド処理本体
	 */
	public abstract void run();
	
	/**
	 * 現在スレッドを生存させているか
	 * @return スレッドが生存中ならtrue
	 */
	public boolean isAlive() {
		// False before any thread is assigned to mThread as well as after that thread ends.
		return (mThread == null) ? 
				false : mThread.isAlive();
	}
}
