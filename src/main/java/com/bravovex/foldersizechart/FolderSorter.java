/*
 * Sorts list items with a comparator chosen from mSortBy, while mSortAscent (+1 or -1) multiplies
 * the result to flip the direction. The sort kind is kept in the "settings" shared preferences
 * under "SortBy" and read back in the constructor. setSortOrder resets the direction (size
 * descending, the others ascending) and saves the kind. setAscent only changes the direction in
 * memory. Name and time sorts put folders before files when ascending, and equal keys fall back to
 * a Japanese collator on names.
 */
package com.bravovex.foldersizechart;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FolderSorter {
	// ソートの種類
	public static final int SORT_BY_NAME = 0;
	public static final int SORT_BY_SIZE = 1;
	public static final int SORT_BY_TIME = 2;

	// ソート順の管理
	int		mSortBy = SORT_BY_NAME;
	/**
	 * Multiplier applied to comparator results: 1 keeps ascending order, -1 reverses it.
	 */
	int		mSortAscent = 1;
	Context	mContext;

	public FolderSorter(Context context) {
		mContext = context;

		// 設定読込
		SharedPreferences pref = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Falls back to SORT_BY_NAME when nothing has been stored yet.
		int num = pref.getInt("SortBy", mSortBy);
		// Going through setSortOrder also resets mSortAscent from the kind and writes the value
		// back, so a direction chosen earlier with setAscent is not restored.
		setSortOrder(num);
	}
	
	// ＜機能＞  ListItemの配列をソートします。
	// ＜引数＞  ArrayList<ListItem> listItems	: ソート対象のリストアイテム
	// ＜返値＞  ArrayList<ListItem>			: ソート済みのリスト
	public ArrayList<ListItem> sortListItems(ArrayList<ListItem> listItems) {
		Comparator<ListItem> com;
		switch(mSortBy) {
		case SORT_BY_NAME:
			com = new Comparator<ListItem>() {
				@Override
				public int compare(ListItem object1, ListItem object2) {
					int retval = 0;
					// Folder-versus-file is decided before names, and the multiplier flips it too:
					// with mSortAscent -1, a file against a folder gives 1 * -1 = -1, so files
					// come first.
					if (!object1.isFolder() && object2.isFolder()) {
						retval = 1 * mSortAscent;
					} else if (object1.isFolder() && !object2.isFolder()) {
						retval = -1 * mSortAscent;
					} else {
						// Items of the same kind are ordered by locale-aware name comparison, not
						// by raw character codes.
						Collator c = Collator.getInstance(Locale.JAPANESE);
						retval = c.compare(object1.getName(),object2.getName()) * mSortAscent;
					}
					return retval;
				}
			};
			break;
		case SORT_BY_SIZE:
			com = new Comparator<ListItem>() {
				@Override
				public int compare(ListItem object1, ListItem object2) {
					int retval = 0;
					if (object1.getSize() > object2.getSize()) {
						retval = 1 * mSortAscent;
					} else if (object1.getSize() < object2.getSize()) {
						retval = -1 * mSortAscent;
					} else {
						Collator c = Collator.getInstance(Locale.JAPANESE);
						// This name tie-break is not multiplied by mSortAscent, so items of equal
						// size stay in name order whichever way sizes run.
						retval = c.compare(object1.getName(),object2.getName());
					}
					return retval;
				}
			};
			break;
		case SORT_BY_TIME:
			com = new Comparator<ListItem>() {
				@Override
				public int compare(ListItem object1, ListItem object2) {
					int retval = 0;
					if (!object1.isFolder() && object2.isFolder()) {
						retval = 1 * mSortAscent;
					} else if (object1.isFolder() && !object2.isFolder()) {
						retval = -1 * mSortAscent;
					} else if (object1.getDate().getTime() > object2.getDate().getTime()) {
						retval = 1 * mSortAscent;
					} else if (object1.getDate().getTime() < object2.getDate().getTime()) {
						retval = -1 * mSortAscent;
					} else {
						Collator c = Collator.getInstance(Locale.JAPANESE);
						retval = c.compare(object1.getName(),object2.getName());
					}
					return retval;
				}
			};
			break;
		default:
			// An unknown sort kind leaves the list in its incoming order.
			return listItems;
		}
		// Sorts the given list in place, so the returned reference is the same list the caller
		// passed in.
		Collections.sort(listItems, com);
		return listItems;
	}

	// ＜機能＞  ソート順を取得します。
	// ＜引数＞  void
	// ＜返値＞  int				: 現在の並び順
	public int getSortOrder() {
		return mSortBy;
	}

	// ＜機能＞  ソート順を設定します。
	// ＜引数＞  int newSortBy		: 変更後の並び順
	// ＜返値＞  void
	public void setSortOrder(int newSortBy) {
		mSortBy = newSortBy;
		// Size sorting starts descending, so largest comes first: sizes 10 and 20 compare as -1 *
		// -1 = 1, placing 20 before 10.
		mSortAscent = (mSortBy == SORT_BY_SIZE)? -1 : 1;
		
		// 設定保存
		SharedPreferences pref = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putInt("SortBy", mSortBy);
		// commit writes the preference synchronously before returning.
		e.commit();
	}

	// ＜機能＞  昇順ソートの場合にtrueを返します。
	// ＜引数＞  void
	// ＜返値＞  boolean
	public boolean isAscent() {
		return (mSortAscent > 0);
	}

	// ＜機能＞  昇順ソートの場合にtrueを指定します。
	// ＜引数＞  boolean ascent		: ソート順
	// ＜返値＞  void
	public void setAscent(boolean ascent) {
		// Only the in-memory direction changes; nothing is written to preferences.
		mSortAscent = (ascent)? 1 : -1;
	}
}
