/*
 * Deletes a file or a whole folder tree on a worker thread while a progress dialog shows each path
 * and can cancel. beginTask shows the dialog and starts the thread; run deletes depth-first,
 * children before their folder, then signals the end handler with 0 whether or not it succeeded.
 */
package com.bravovex.foldersizechart;

import android.content.Context;

import java.io.File;

public class TaskDeleteFileOrFolder extends TaskBase {
	String mFullPath;

	//////////////////////////////////////////////////////////////////////////
	//親スレッドから呼ばれる関数

	public TaskDeleteFileOrFolder(Context context, String fullpath, EndThreadListener listener) {
		super(context, listener);
		mFullPath = fullpath;
	}

	//スレッド実行開始
	public void beginTask() {
		//プログレスダイアログ
    	mProgressDialog = new MyProgressDialog(mContext, 
    			mContext.getString(R.string.title_delete_file_or_folder), 
    			mContext.getString(R.string.msg_wait_a_moment));
    	mProgressDialog.show();

		//スレッド開始
		mThread = new Thread(this);
		mThread.start();
	}

	//////////////////////////////////////////////////////////////////////////
	//スレッド内処理

	public void run() {
		MySleeper sleeper  = new MySleeper(500L);

		File file_or_dir = new File(mFullPath);
		boolean deleted = deleteFileOrFolder(file_or_dir);
		if (deleted) {
			// Only a successful deletion reaches the sleeper; failed or cancelled runs report at
			// once.
			sleeper.sleepIfNeeded();
		}

		//終了
		mEndThreadHandler.sendEmptyMessage(0); //エラーがあってもなくても0で呼ぶ
	}

	//mProgressDialogで経過時間を計測しながらファイル(またはフォルダ)を削除する
	private boolean deleteFileOrFolder(File file_or_dir) {
		if (file_or_dir.isDirectory()) {
			File[] list = file_or_dir.listFiles();
			// listFiles returns null when the folder cannot be read, so deletion stops there.
			if (list == null) {
				String msg = String.format("フォルダ[%s]にアクセスできません。", file_or_dir.getAbsoluteFile());
				return setError(new MyErrInfo(msg));
			}
			for (File f : list) {
				if (! deleteFileOrFolder(f)) {
					return false; //エラーかキャンセルが発生した
				}
			}
		}
		//目的のファイル(またはフォルダ)が空になったので削除する
		String msg = String.format("ファイル[%s]を削除しています...", file_or_dir.getAbsoluteFile());
		// Checked before each entry is deleted, so a cancel takes effect between entries; for
		// folder A holding file b, b is checked and deleted, then A.
		if (! mProgressDialog.shouldContinue(msg)) {
			return setCancelState(); //キャンセルされた
		}

		if (! file_or_dir.delete()) {
			String msg2 = String.format("[%s]が削除できませんでした。", file_or_dir.getAbsoluteFile());
			return setError(new MyErrInfo(msg2));
		}

		return true;
	}
}
