/*
 * Keeps FolderInfo entries ordered by FolderInfo.compareTo against full-path strings, and uses
 * binary search over them to find, insert, extract, rename and delete folders. Paths are
 * normalized to end in "/". The subtree scans assume every entry under a folder follows it
 * contiguously, so they move forward from the folder's index until a path lacks its prefix. Each
 * public method locks the list object itself for its whole search-and-change step. The constructor
 * adopts the caller's list without sorting it, so other holders of that list share both the data
 * and the lock. Deleting or subtracting a size also walks up the parent folders to reduce their
 * totals.
 */
package com.bravovex.foldersizechart;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * FolderInfoのArrayListをフルパスの辞書順でソートする\n
 * クラス自体をthread-safeにはできないが\n
 * 内部では単一オブジェクトを複数のスレッドで扱っても正しい動作が保証できるようにしている\n
 * 
 *
 */
public class SortedFolderInfoList {
	
	/** ソート済みのリスト */
	ArrayList<FolderInfo> mFolders;
	
	/**
	 * コンストラクタ\n
	 * 内部のArrayListを外部オブジェクトと共有するので\n
	 * 連携する必要があるオブジェクトの場合\n
	 * SortedFolderInfoListクラスのメソッド以外での\n
	 * 操作は行わない方がいい\n 
	 * @param srcList コンストラクタ時点でのフルパス文字列の辞書順チェックは行わない
	 */
	public SortedFolderInfoList(ArrayList<FolderInfo> srcList) {
		// A null source gets a fresh empty list; any other list object is used as given, neither
		// copied nor checked for order.
		if (srcList == null) {
			mFolders = new ArrayList<FolderInfo>();
		} else {
			mFolders = srcList;
		}
	}
	
	/**
	 * ソートされたポジションに追加する\n
	 * 同じフルパスオブジェクトが存在した場合は\n
	 * 新しく追加したもので上書きする\n
	 * @param folderInfo 挿入するオブジェクト
	 */
	public void addFolderInfo(FolderInfo folderInfo) {
		// Search and insert run under one lock, so no other call can shift indexes between finding
		// the position and using it.
		synchronized (mFolders) {
			MyIndex ixItem = new MyIndex();
			if (findFolderInfo(folderInfo.getFullPath(), ixItem)) {
				// An entry with an equal path is replaced in its slot, so adding the same path
				// twice keeps one entry.
				mFolders.set(ixItem.getIndex(), folderInfo);
			} else {
				mFolders.add(ixItem.getIndex(), folderInfo);
			}
		}
	}
	
	/**
	 * 該当フルパス名のサイズ情報を返す
	 * @param fullPath フルパスな文字列
	 * @return 存在しなかった場合-1を返す
	 */
	public long getFolderSize(String fullPath) {
		FolderInfo foInf = getFolderInfo(fullPath);
		// -1 signals that no entry exists for the path.
		return ((foInf == null) ? -1 : foInf.getTotalSize());
	}
	
	/**
	 * 該当フルパス名のオブジェクトを返す
	 * @param fullPath フルパスな文字列
	 * @return 一致するオブジェクト
	 */
	public FolderInfo getFolderInfo(String fullPath) {
		// 無駄を省くためフルパス文字列の末尾は必ず"/"になるようにする
		if (!fullPath.endsWith("/")) fullPath += "/";
		
		FolderInfo foInfRet = null;

		// The lookup and the get share one lock, so the found index still refers to the same
		// entry.
		synchronized (mFolders) {
            MyIndex ixItem = new MyIndex();
            if (findFolderInfo(fullPath, ixItem)) {
            	foInfRet = mFolders.get(ixItem.getIndex());
            }
		}
		
		return foInfRet;
	}
	
	/**
	 * 該当フルパス名の子オブジェクトをSortedFolderInfoListオブジェクトにして返す
	 * @param fullPath フルパスな文字列
	 * @return 作成したSortedFolderInfoListオブジェクト
	 */
	public SortedFolderInfoList getChildFoldersInfo(String fullPath) {
		// 無駄を省くためフルパス文字列の末尾は必ず"/"になるようにする
		if (!fullPath.endsWith("/")) fullPath += "/";

		// 戻り値を非nullにし、利用者側のnullチェックを省略したいのであえてnullではなく長さ0なリストにする
		SortedFolderInfoList foInfListRet = new SortedFolderInfoList(null);		

		// The result holds the same FolderInfo objects and covers descendants at every depth, not
		// only direct children. The folder itself is excluded because the scan starts one past its
		// index. For example, from "/a/" it collects "/a/b/" and "/a/b/c/" and stops at "/b/". A
		// missing folder gives an empty list.
		synchronized (mFolders) {
            MyIndex ixItem = new MyIndex();
	    	if (findFolderInfo(fullPath, ixItem)) {
	    		// pathが見つかったので以降startsWithが成立する要素は全て該当フォルダの子オブジェクトになるので抜き出す
				for (int ix = ixItem.getIndex() + 1; ix < mFolders.size(); ix++) {
					if (mFolders.get(ix).getFullPath().startsWith(fullPath)) {
						// Entries arrive already in order, so each search in the new list places
						// the entry at its end.
						foInfListRet.addFolderInfo(mFolders.get(ix));
					} else {
						break;
					}
				}
	    	}
		}
		
		return foInfListRet;
	}
	
	/**
	 * 該当フルパス名が存在するかどうか検索する\n
	 * 見つかった場合はそのインデックスが返る\n
	 * @param fullPath フルパスな文字列
	 * @param idxFound フルパスが見つかった場合、フルパスが存在するインデックス値が返るOut引数\n
	 * 存在しなかった場合、もしそのオブジェクトが挿入されるインデックス位置が返る\n
	 * @return 見つかった場合true
	 */
	private boolean findFolderInfo(String fullPath, MyIndex idxFound) {
		// 2分探索
		int ixLeft = 0;
		// Runs without its own lock; every caller already holds the lock on mFolders, and
		// recalcParentFolderSize is reached only from such locked sections.
		int ixRight = mFolders.size() - 1;
		// Example with entries "/a/", "/c/" and key "/b/": mid 0 compares lower, so ixLeft becomes
		// 1; mid 1 compares higher, so ixRight becomes 0 and the loop ends with insertion index 1.
		// For an empty list ixRight starts at -1, giving index 0.
		while (ixLeft <= ixRight) {
			int ixMid = (ixLeft + ixRight) / 2;
			// compareTo is called on the stored entry with the key string, so a positive result
			// means the entry sorts after the key.
			int match = mFolders.get(ixMid).compareTo(fullPath);
			if (match > 0) {
				// 中央の要素の方が比較文字より後(大きい)
				ixRight = ixMid - 1;
			} else if (match < 0) {
				// 中央の要素の方が比較文字より前(小さい)
				ixLeft = ixMid + 1;
			} else {
				// 完全一致
				idxFound.setIndex(ixMid);
				return true;
			}
		}
		// 見つからなかった場合、ループ終了後のixRightはキーより小さい最後の要素なので
		// 1つ足したものがキーを挿入すべきインデックスになる
		idxFound.setIndex(ixRight + 1);
		return false;
	}
	
	/**
	 * 全オブジェクトを削除する
	 */
	public void clearAll() {
		// Clears the adopted list object itself, so any other holder of that list sees it emptied
		// too.
		synchronized (mFolders) {
			mFolders.clear();
		}
	}
	
	/**
	 * 該当フルパスにある全てのオブジェクトのフルパスを変更する
	 * @param orgDirName 変更前のフルパス
	 * @param newDirName 変更後のフルパス
	 */
	public void renameFoldersName(String orgDirName, String newDirName) {
		// 無駄を省くためフルパス文字列の末尾は必ず"/"になるようにする
		if (!orgDirName.endsWith("/")) orgDirName += "/";
		if (!newDirName.endsWith("/")) newDirName += "/";

		synchronized (mFolders) {
			MyIndex ixItem = new MyIndex();
			
			// Only the folder and the contiguous run of entries under it get the new prefix. The
			// whole list is then re-sorted because the new prefix can move that run, for example
			// renaming "/a/" to "/z/" moves its subtree past "/b/". An absent old path changes
			// nothing.
			if (findFolderInfo(orgDirName, ixItem)) {
				// 該当ディレクトリが見つかった場合、そこから始まる要素のフルパス文字列の変更開始
				for (int ix = ixItem.getIndex(); ix < mFolders.size(); ix++) {
					FolderInfo foInf = mFolders.get(ix);
					if (foInf.getFullPath().startsWith(orgDirName)) {
						foInf.renamePath(orgDirName, newDirName);
					} else {
						break;
					}
				}
				// 新しい名前で辞書順が変わるので並べ直す
				Collections.sort(mFolders, (a, b) -> a.compareTo(b.getFullPath()));
			}
		}
	}
	
	/**
	 * 該当する全てのオブジェクトを削除する\n
	 * その後ルートフォルダまで遡ってフォルダサイズの再計算も行う
	 * @param dirName 削除対象オブジェクトのフルパス
	 */
	public void deleteFoldersInfo(String dirName) {
		// 無駄を省くためフルパス文字列の末尾は必ず"/"になるようにする
		if (!dirName.endsWith("/")) dirName += "/";

		synchronized (mFolders) {
			MyIndex ixItem = new MyIndex();
			
			if (findFolderInfo(dirName, ixItem)) {
				// 該当するフォルダのオブジェクトが存在する
				int ixRootOfChilds = ixItem.getIndex();
				// The folder's own total is read before removal, because that entry is removed in
				// the loop and the amount is then subtracted from each listed ancestor.
				long orgSize = mFolders.get(ixRootOfChilds).getTotalSize();
				int ix = ixRootOfChilds;
				while (ix < mFolders.size()) {
					FolderInfo foInf = mFolders.get(ix);
					if (foInf.getFullPath().startsWith(dirName)) {
						// 子オブジェクトなので全て削除する
						// removeによって次に処理する対象がインデックス値 ix に入ってくるので ix は進めない
						mFolders.remove(ix);
					} else {
						// 子要素全てを削除し終わった
						break;
					}
				}
				// With "/a/b/" holding 300 bytes, deleting it lowers "/a/" and every further
				// listed ancestor by 300; a total of zero or less leaves the ancestors unchanged.
				if (0 < orgSize) {
					// 該当フォルダのサイズがもし存在して0より大きければ親フォルダそれぞれを削除したフォルダの分だけ小さくする
					recalcParentFolderSize(dirName, orgSize);
				}
			}
		}
	}
	
	/**
	 * 指定したフルパスオブジェクトの合計サイズから指定バイト数分減算し\n
	 * そこから親フォルダのサイズ値についても再計算し減算を実行する
	 * @param dirName 減算を行う対象フルパスフォルダ
	 * @param subSize 減算するバイト数
	 */
	public void subtractFoldersSize(String dirName, long subSize) {
		// 無駄を省くためフルパス文字列の末尾は必ず"/"になるようにする
		if (!dirName.endsWith("/")) dirName += "/";
		
		synchronized (mFolders) {
			MyIndex ixItem = new MyIndex();
			
			if (findFolderInfo(dirName, ixItem)) {
				// 自フォルダのサイズを減算、再計算
				FolderInfo foInf = mFolders.get(ixItem.getIndex());
				long orgSize = foInf.getTotalSize();
				// Nothing changes unless the folder's current total is positive. Then the folder
				// and each listed ancestor drop by subSize: with "/a/b/" at 500 and subSize 200,
				// "/a/b/" becomes 300 and "/a/" drops by 200.
				if (0 < orgSize) {
					foInf.setTotalSize(orgSize - subSize);
					// 親フォルダをそれぞれ再計算
					recalcParentFolderSize(dirName, subSize);
				}
			}
		}
	}
	
	/**
	 * 再帰的に親フォルダのサイズを再計算する\n
	 * ルートフォルダまで達するかリストに無いフォルダに達するまで行う
	 * @param dirName 再計算を行いたい親フォルダのフルパス名
	 * @param orgSize 親フォルダから減算するサイズ
	 * @return ルートフォルダに達したらfalse、リストに無い親フォルダに達したらtrue
	 */
	private boolean recalcParentFolderSize(String dirName, long orgSize) {
		// File drops the trailing slash, so "/a/b/" has parent "/a", which gets "/" added back to
		// match the stored form. "/" has no parent, which ends the walk.
		File f = new File(dirName);
		// 親フォルダオブジェクトから親フォルダのフルパスを得る
		String dirParent = f.getParent();
		if (dirParent == null) {
			// ルートフォルダは親フォルダが無いのでnullの可能性があるはず
			return false;
		}
		// 無駄を省くためフルパス文字列の末尾は必ず"/"になるようにする
		if (!dirParent.endsWith("/")) dirParent += "/";
		
		// 親フォルダのサイズを求める、リストに無いフォルダが出現したらtrueを返す
		MyIndex ixItem = new MyIndex();
		// The walk stops at the first ancestor missing from the list, so ancestors above such a
		// gap are not adjusted.
		if (!findFolderInfo(dirParent, ixItem)) {
			return true;
		}
		FolderInfo foInf = mFolders.get(ixItem.getIndex());
		long newSize = foInf.getTotalSize();
		// Only ancestors with a non-negative total are reduced, but the walk continues upward past
		// the others.
		if (0 <= newSize) {
			newSize -= orgSize;
			foInf.setTotalSize(newSize);
		}
		
		// さらに再帰的に親フォルダを処理する
		return recalcParentFolderSize(dirParent, orgSize);
	}
}
