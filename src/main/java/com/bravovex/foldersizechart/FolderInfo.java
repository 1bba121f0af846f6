package com.bravovex.foldersizechart;

/**
 * Sizes and counts start at -1, meaning not yet calculated.
 */
public class FolderInfo {
	// フォルダーのフルパス
	String	mFullPath = "";
	// フォルダー内の全ファイル容量(Byte単位)
	long	mTotalSize = -1;
	// フォルダー内のファイル数
	long	mNumFiles = -1;
	// フォルダー内のフォルダー数
	long	mNumFolders = -1;

	// コンストラクタ
	public FolderInfo(FolderInfo srcInfo) {
		mFullPath = srcInfo.mFullPath;
		mTotalSize = srcInfo.mTotalSize;
		mNumFiles = srcInfo.mNumFiles;
		mNumFolders = srcInfo.mNumFolders;
	}

	// コンストラクタ
	public FolderInfo(String fullPath) {
		mFullPath = fullPath;
		// Folder paths always end in "/" so prefix comparisons and lookups match consistently;
		// e.g. "/sdcard" becomes "/sdcard/".
		if (!mFullPath.endsWith("/")) mFullPath += "/";
	}
	
	// ＜機能＞  フルパスを取得します。
	// ＜引数＞  void
	// ＜返値＞  String
	public String getFullPath() { return mFullPath; }

	// ＜機能＞  フルパスの先頭部分を変更します。
	// ＜引数＞  String orgName   : 変更対象のフルパス
	//          String newName   : この文字列に変更します
	// ＜返値＞  void
	public void renamePath(String orgName, String newName) {
		// Replaces a leading prefix by length only; e.g. orgName "/a/" and newName "/b/" turn
		// "/a/x/" into "/b/x/". The caller must ensure mFullPath starts with orgName.
		mFullPath = newName + mFullPath.substring(orgName.length());
	}

	// ＜機能＞  フォルダー容量を設定します。
	// ＜引数＞  long length   : 容量(Byte)
	// ＜返値＞  void
	public void setTotalSize(long length) { mTotalSize = length; }

	// ＜機能＞  フォルダー容量を取得します。
	// ＜引数＞  void
	// ＜返値＞  long           : 容量(Byte)
	public long getTotalSize() { return mTotalSize; }
	
	// ＜機能＞  フォルダーのフルパスを比較します。
	// ＜引数＞  String fullPath : 比較対象のフルパス
	// ＜返値＞  int   : 自分が前の場合負値
	//                  同じ場合0
	//                  自分が後の場合は正値.
	public int compareTo(String fullPath) {
		// Plain String order, so "/a/" sorts before "/a/b/" and "/a0/".
		return mFullPath.compareTo(fullPath);
	}
}
