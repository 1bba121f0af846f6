/*
 * Builds the app's standard alert dialogs: a title and message set only when not null, plus
 * buttons whose listener does nothing, so pressing them just closes the dialog. The two static
 * helpers create, show and return a finished dialog: a Yes/No confirmation that runs the caller's
 * listener only on Yes, and an error message with one close button.
 */
package com.bravovex.foldersizechart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyAlertDialogBuilder extends AlertDialog.Builder
{
	@SuppressWarnings("unused")
	private MyAlertDialogBuilder(Context context) {
		super(context);
	}


	public MyAlertDialogBuilder(Context context, String title, String message) {
		super(context);
		// A null title or message leaves that part of the dialog unset.
		if (title != null)
		{
			setTitle(title);
		}
		if (message != null)
		{
			setMessage(message);
		}
	}


	public void setDefaultPositiveButton(String message)
	{
	    // The empty listener still creates the button, and AlertDialog closes itself after any
	    // button press.
	    setPositiveButton(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
	}


	public void setDefaultNegativeButton(String message)
	{
	    setNegativeButton(message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
	}



	/**
	 * 確認用のダイアログ（はい・いいえ）を表示する
	 * @param    activity		メインの Activity
	 * @param    msg			確認メッセージ
	 * @param    listener		はいボタンを選択された際に処理させるリスナー
	 * @return	表示した AlertDialog
	 */
	static public AlertDialog showYesNoMsg(Activity activity, String msg, DialogInterface.OnClickListener listener)
	{
		MyAlertDialogBuilder builder = new MyAlertDialogBuilder(activity, activity.getString(R.string.title_confirm), msg);
	    // Only Yes runs the caller's listener; No just closes the dialog.
	    builder.setPositiveButton(activity.getString(R.string.title_yes), listener);
	    builder.setDefaultNegativeButton(activity.getString(R.string.title_no));
	    builder.setIcon(R.drawable.icon);
	    AlertDialog dlg = builder.create();
	    dlg.show();

	    return    dlg;
	}


	// エラーメッセージを表示させる
	static public AlertDialog showErrMsg(Activity activity, String errMsg)
	{
		MyAlertDialogBuilder builder = new MyAlertDialogBuilder(activity, activity.getString(R.string.title_error), errMsg);
	    builder.setDefaultPositiveButton(activity.getString(R.string.title_close));
    	AlertDialog dlg = builder.create();
    	dlg.show();

    	return    dlg;
	}
}
