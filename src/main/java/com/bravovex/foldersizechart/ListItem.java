/*
 * Holds one list row's folder flag, full path, name, size and modification date. A row can be
 * built from a FolderInfo, which is always a folder sized by its computed total. It can also be
 * built from a File, whose size comes from length(). Folder paths are always given a trailing "/"
 * by buildFullPath.
 */
package com.bravovex.foldersizechart;

import java.io.File;
import java.util.Date;

// リストボックス用のオブジェクト
public class ListItem {
	boolean mIsFolder = false;
	String mFullPath = "";
	String mName = "";
	long mSize = -1;
	Date mDate = null;

	// コンストラクタ
	public ListItem(FolderInfo folderInfo) {
		// A FolderInfo always describes a folder, so the flag is set without checking the file
		// system.
		mIsFolder = true;
		File folder = new File(folderInfo.getFullPath());
		mFullPath = buildFullPath(folder);
		mName = folder.getName();
		// FolderInfo starts its total at -1, so this row shows -1 until that folder's total has
		// been set.
		mSize = folderInfo.getTotalSize();
		// File.lastModified returns 0 for a path that does not exist, which gives the epoch as the
		// date.
		mDate = new Date(folder.lastModified());
	}

	// コンストラクタ
	public ListItem(File file) {
		// File size comes from length(), folder size is left unknown.
		mIsFolder = file.isDirectory();
		mFullPath = buildFullPath(file);
		mName = file.getName();
		mSize = (file.isDirectory())? -1 : file.length();
		mDate = new Date(file.lastModified());
	}

	// ＜機能＞  フルパスを取得します。
	// ＜引数＞  File folder
	// ＜返値＞  String       : 整形済みのフルパス
	private String buildFullPath(File folder) {
		String fullPath = folder.getAbsolutePath();
		// isFile is false for folders and also for paths that do not exist, so both get a trailing
		// "/".
		if (folder.isFile()) {
			// ファイルの場合はそのままの値にする
		} else {
			// フォルダーの場合は必ず'/'が最後についているようにする
			if (!fullPath.endsWith("/")) {
				fullPath += "/";
			}
		}
		return fullPath;
	}
	
	public boolean isFolder() { return mIsFolder; }
	public String getFullPath() { return mFullPath; }
	public String getName() { return mName; }
	public long getSize() { return mSize; }
	public Date getDate() { return mDate; }
	/**
	 * Lets a folder row's unknown size (-1) be replaced once its total is known.
	 */
	public void setSize(long size) { mSize = size; }
};
