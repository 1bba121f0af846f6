package com.bravovex.foldersizechart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Arrays;

/**
 * Computes folder sizes on a worker thread and reports results through Handlers, so Listener
 * callbacks always arrive on the thread that created this object.
 */
public class FolderDatabase implements Runnable {
	// ######################################################
	// インタフェース

	public interface Listener {
		// ＜機能＞  スレッドにより取得したデータ１つ分を通知します。
		// ＜引数＞  String fullPath   : 取得したデータのフルパス
		// ＜返値＞  void
		void onRequestIsDone(String fullPath);

		// ＜機能＞  スレッド終了時に１回呼び出されます。
		// ＜引数＞  FolderDatabase sender	: 自分自身の参照
		// ＜返値＞  void
		void onEndThread(FolderDatabase sender);
	}

	// ######################################################
	// メンバ変数
	// ----------------------------------------------------
	// 要求したデータのフルパス
	String mRequested = null;
	
	// コールバックインタフェース
	Listener mListener = null;
	
	// 処理をキャンセルするためのフラグ
	boolean mCanceled = false;

	// エラー情報
	MyErrInfo mErrInfo = null;

	// スレッドに関する変数
	Thread	mThread = null;
	
	// 取得済みのフォルダー構成データ
	SortedFolderInfoList mFolders = new SortedFolderInfoList(null);
	
	
	// 要求単位で完了時に呼び出されるハンドラ
	final Handler mRequestDoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onRequestIsDone(msg);
		}
	};

	// スレッド終了時に１回呼び出されるハンドラ
	final Handler mThreadEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onEndThread(msg);
		}
	};


	// ######################################################
	// クラスの初期化
	// ----------------------------------------------------

	// ＜機能＞  インスタンス生成時に呼び出されます。
	// ＜引数＞  FolderDatabase.Listener listener : コールバックリスナー
	// ＜返値＞  void
	public FolderDatabase(Listener listener) {
		mListener = listener;
	}

	// ＜機能＞  全てのフォルダー情報をクリアします。
	// ＜引数＞  void
	// ＜返値＞  void
	public void clearAll() {
		stopCalculation();
		mFolders.clearAll();
	}

	// ＜機能＞  スレッドを起動してフォルダーの合計サイズ計算を開始します。
	//          この関数はメインスレッドから実行されます。
	// ＜引数＞  String rootFolder : 計算対象のフォルダー名
	// ＜返値＞  void
	public void requestCalculation(String rootFolder) {
		// 演算中なら一旦中止する
		stopCalculation();
		// 演算開始
		mRequested = (rootFolder.endsWith("/")) ? rootFolder : rootFolder + "/" ;			// フルパス組み立て
		// A single worker at a time: stopCalculation above joins any earlier thread before this
		// field is replaced.
		mThread = new Thread(this);
		mThread.start();
	}
	
	// ＜機能＞  フォルダー構成データを削除します。
	// ＜引数＞  String fullPath : 削除対象のフルパス
	// ＜返値＞  void
	public void deleteFoldersInfo(String fullPath) {
		// Stopping first keeps the worker from writing into mFolders while it is changed; a
		// calculation that was running is then restarted from the same request.
		boolean wasRunning = stopCalculation();	// 計算中なら停止する
		mFolders.deleteFoldersInfo(fullPath);
		if (wasRunning) requestCalculation(mRequested);	// 停止した場合はレジュームする
	}

	// ＜機能＞  フォルダー構成データのフォルダー名を変更します。
	//          変更中に他のデータが更新されないようスレッドを停止させます
	// ＜引数＞  String orgPath  : 変更対象のフルパス
	//          String newPath  : 変更後のフルパス
	// ＜返値＞  void
	public void renameFoldersName(String orgPath, String newPath) {
		boolean wasRunning = stopCalculation();	// 計算中なら停止する
		mFolders.renameFoldersName(orgPath, newPath);
		if (wasRunning) requestCalculation(mRequested);	// 停止した場合はレジュームする
	}

	// ＜機能＞  フォルダー構成データから指定フォルダーのサイズを減じます。
	// ＜引数＞  String fullPath   : 削除対象のフルパス
	//          long deletedSize  : 削除対象の容量
	// ＜返値＞  void
	public void subtractFoldersSize(String fullPath, long deletedSize) {
		boolean wasRunning = stopCalculation();	// 計算中なら停止する
		mFolders.subtractFoldersSize(fullPath, deletedSize);
		if (wasRunning) requestCalculation(mRequested);	// 停止した場合はレジュームする
	}
	
	// ＜機能＞  計算中のスレッドを停止します。
	// ＜引数＞  void
	// ＜返値＞  boolean           : スレッドが実行中の場合true
	public boolean stopCalculation() {
		boolean running = false;
		if (mThread == null) return running;
		// 演算中なら一旦中止する
		if (mThread.isAlive()) {
			// The worker polls this flag once per directory entry, so join returns after the
			// current file or subfolder check, not instantly.
			mCanceled = true;	// キャンセル要求
			running = true;
			// スレッドが停止されるまで待つ
			try {
				// Blocks the calling (main) thread until the worker exits; a slow listFiles call
				// delays the UI for that long.
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A stopped worker's end message must not clear the worker that is started next.
		mThreadEndHandler.removeMessages(0);
		// Clears the error too, so isError reports only the latest run.
		mThread = null;
		mErrInfo = null;
		mCanceled = false;
		return running;
	}
	

	// =============================================================
	// ↓↓↓ここから下はバックグランドスレッドで動作する関数
	// -------------------------------------------------------------

	// ＜機能＞  フォルダーの合計サイズを計算します。
	//          スレッドのmainから呼び出されます。
	// ＜引数＞  void
	// ＜返値＞  void
	@Override
	public void run() {
		// スレッドの処理優先順位を設定
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		// 要求されたフォルダーと/を順に探索する
		String path = mRequested;
		// Scans the requested folder, then "/" once; if the request was already "/", the loop ends
		// after one pass. Folders already measured are reused from mFolders on the second pass.
		for(;;) {
			// 指定のフォルダーを再帰的に解析
			FolderInfo rootFolderInfo = new FolderInfo(path);
			if (calculateFolderSize(new File(path), rootFolderInfo, 0)) {
				sendRequestDoneMsg(path);
			} else {
				break;	// キャンセルまたはエラー
			}
			if ("/".equals(path)) break;
			path = "/";
		}

		// スレッド終了通知
		mThreadEndHandler.sendEmptyMessage(0);
	}

	// ＜機能＞  フォルダーの合計サイズを再帰的に算出します。
	//          この関数はバックグランドスレッドから呼び出されます。
	//          スレッドをキャンセルした場合はfalseを返します。
	// ＜引数＞  File folder       : 検索対象のフォルダー
	//          FolderInfo parent : 親フォルダーの情報
	//          int level         : 再帰のレベル
	// ＜返値＞  boolean           : 完了した場合はtrue
	private boolean calculateFolderSize(File folder, FolderInfo parent, int level) {
		// listFiles returns null for unreadable folders and for non-directories; unreadable ones
		// count as empty, other nulls abort the run with an error.
		File [] files = folder.listFiles();
		if (files == null) {
			if (!folder.canRead()) {
				files = new File[0];
			} else {
				return setError("error");
			}
		} else if (!isSupportedFolder(parent.getFullPath())) {
			// /sys/ and /proc/ are recorded with size 0 instead of walked.
			files = new File[0];
		}
		
		// 配列の中に格納されているデータをソートする
		Arrays.sort(files);

		long totalSize = 0;
		for (File file : files) {
			// 計算をキャンセルするか
			if (mCanceled) return false;

			if (file.isFile()) {
				// ファイルの場合はサイズを加算
				totalSize += file.length();

			} else if (file.isDirectory()) {
				// フォルダーの場合は再帰的に取得
				long size = mFolders.getFolderSize(file.getAbsolutePath());
				// A negative size means no stored entry, so only unknown folders are walked
				// recursively.
				if (0 <= size) {
					totalSize += size;
				} else {
					FolderInfo folderInfo = new FolderInfo(file.getAbsolutePath());
					if (!calculateFolderSize(file, folderInfo, level+1)) {
						return false;
					}
					totalSize += folderInfo.getTotalSize();
				}
				
				// 直下のフォルダーのレベルにいる場合、処理の終了を通知する
				if (level == 0 && mRequested.equals(parent.getFullPath())) {
					sendRequestDoneMsg(file.getAbsolutePath() + "/");
				}
			}
		}
		// フォルダーの容量をデータベースに設定する
		parent.setTotalSize(totalSize);
		// Only completed folders are stored; a cancelled or failed subtree leaves no partial size
		// behind.
		registerToDatabase(parent);

		return true;
	}

	// ＜機能＞  フォルダー内のサイズをデータベースに設定する
	// ＜引数＞  FolderInfo folderInfo   : 対象フォルダーの情報
	// ＜返値＞  void
	private void registerToDatabase(FolderInfo folderInfo) {
		mFolders.addFolderInfo(folderInfo);
	}
	
	
	// =============================================================
	// ↓↓↓ここから下は外部からのアクセス関数
	// -------------------------------------------------------------

	// ＜機能＞  指定フォルダーのフォルダー情報を取得します。
	// ＜引数＞  String fullPath   : 検索対象のフォルダー
	// ＜返値＞  FolderInfo        : 取得したフォルダー情報
	public FolderInfo getFolderInfo(String fullPath) {
		return mFolders.getFolderInfo(fullPath);
	}

	// ＜機能＞  指定フォルダーから１層下位のフォルダー情報を取得します。
	// ＜引数＞  String fullPath   : 検索対象のフォルダー
	// ＜返値＞  SortedFolderInfoList : 取得したフォルダー情報
	public SortedFolderInfoList getChildFoldersInfo(String fullPath) {
		return mFolders.getChildFoldersInfo(fullPath);
	}

	
	// =============================================================
	// ↓↓↓ここから下はスレッド終了時に呼び出される関数
	// -------------------------------------------------------------

	// ＜機能＞  メインスレッド内で呼び出すためのハンドラを起動する。
	// ＜引数＞  String fullPath   : 完了したデータのフルパス
	// ＜返値＞  void
	private void sendRequestDoneMsg(String fullPath) {
		// 送信データ
		Bundle	data = new Bundle();
		data.putString("FullPath", fullPath );
		
		// 送信
		Message msg = new Message();
		msg.setData(data);
		mRequestDoneHandler.sendMessage(msg);
	}
	
	// ＜機能＞  スレッドにより取得したデータ１つ分を通知します。
	// ＜引数＞  Message msg       : 取得したデータのフルパスを含むメッセージ
	// ＜返値＞  void
	private void onRequestIsDone(Message msg) {
		Bundle data = msg.getData();
		String fullPath = data.getString("FullPath");
		mListener.onRequestIsDone(fullPath);
	}

	// ＜機能＞  スレッド終了時に１回呼び出されます。
	// ＜引数＞  Message msg    : 未使用
	// ＜返値＞  void
	private void onEndThread(Message msg) {
		mListener.onEndThread(this);
		// Runs on the main thread after the worker posted its last message; stopCalculation
		// removes that message, so only the current worker is cleared here.
		mThread = null;
	}

	// ＜機能＞  エラー情報を設定します。
	// ＜引数＞  String errMsg     : エラーメッセージ
	// ＜返値＞  boolean           : 常にfalse
	private boolean setError(String errMsg) {
		mErrInfo = new MyErrInfo(errMsg);
		return false;
	}


	// =============================================================
	// ↓↓↓ステータスを取得する関数
	// -------------------------------------------------------------
	// ＜機能＞  エラー発生状態を取得します。
	// ＜引数＞  void
	// ＜返値＞  boolean : エラー時にtrue
	public boolean isError() {
		return (mErrInfo != null);
	}
	
	// ＜機能＞  エラー発生情報を取得します。
	// ＜引数＞  void
	// ＜返値＞  MyErrInfo : エラー発生情報
	public MyErrInfo getErrInfo() {
		return mErrInfo;
	}
	
	// ＜機能＞  キャンセル要求を取得します。
	// ＜引数＞  void
	// ＜返値＞  boolean : キャンセル要求時にtrue
	public boolean isCanceled() {
		return mCanceled;
	}
	
	// ＜機能＞  中身を探索する対象のフォルダーかを取得します。
	// ＜引数＞  String fullPath   : 親フォルダー
	// ＜返値＞  boolean           : /sys/ と /proc/ 以外はtrue
	public static boolean isSupportedFolder(String fullPath) {
		// Exact match with trailing slash only; "/proc" without the slash or a subfolder like
		// "/proc/1/" is still walked.
		if (fullPath.equals("/sys/") || fullPath.equals("/proc/")) {
			return false;
		} else {
			return true;
		}
	}

}
