/*
 * List view for one folder's entries. rebuildListContents replaces the items and installs a new
 * MyFolderListAdapter each time, so initializeFolderListView must have supplied the activity
 * first. onRequestIsDone then either updates one item's size or, for the root or a null info,
 * switches the adapter to its finished state with bars.
 */
package com.bravovex.foldersizechart;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MyFolderListView extends ListView
{
	Activity			mActivity = null;
	String				mRootFolder = null;
	ArrayList<ListItem>	mItems = new ArrayList<ListItem>();

	// コンストラクタ
	public MyFolderListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MyFolderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyFolderListView(Context context)
	{
		super(context);
	}


	// フォルダリストを表示する
	public void initializeFolderListView(Activity activity)
	{
		mActivity = activity;
	}


	public void rebuildListContents(String rootFolder, ArrayList<ListItem> items)
	{
		mRootFolder = rootFolder;
		mItems = items;

		MyFolderListAdapter adapter = new MyFolderListAdapter(mActivity);
		for (ListItem item : mItems)
		{
			adapter.add(item);
		}

		this.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.setAdapter(adapter);
	}


	// フォルダサイズの計算が終了した
	public void onRequestIsDone(FolderInfo info)
	{
		if (info == null || mRootFolder.equals(info.getFullPath()) == true)
		{
			// 全て計算終了
			MyFolderListAdapter adapter = (MyFolderListAdapter)this.getAdapter();
			adapter.setAllDone(true);
			return;
		}

	 	for (ListItem item : mItems)
    	{
    		// Only the first item with the same path is updated; paths not in the list are
    		// ignored.
    		if (info.getFullPath().equals(item.getFullPath()) == true)
    		{
    			item.setSize(info.getTotalSize());
		    	BaseAdapter baseAdapter = (BaseAdapter)this.getAdapter();
    			baseAdapter.notifyDataSetChanged();
    			return;
    		}
    	}
	}


	// 選択されている項目を取得する
	public ListItem getSelectedListItem()
	{
		for (int i = 0; i < super.getCount(); i++)
		{
			if (super.isItemChecked(i) == true)
			{
				// Row positions match indexes in mItems because the adapter was filled from it in
				// order; the first checked row wins.
				return mItems.get(i);
			}
		}

		return null;
	}

}
