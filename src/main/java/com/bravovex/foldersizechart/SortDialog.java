/*
 * Lets the user choose one of three sort orders for a shared FolderSorter through radio buttons.
 * The constructor checks the radio matching the sorter's current order. Clicking a radio reads the
 * group's checked id and dismisses the dialog. Only when the order differs does it write the new
 * order into the sorter and call the listener. The sorter is changed in place, so the caller sees
 * the new order through its own reference or through getFolderSorter.
 */
package com.bravovex.foldersizechart;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

public class SortDialog extends Dialog implements View.OnClickListener {
	
	Context mContext;
	FolderSorter mSorter;
	Listener mListener;
	
	public SortDialog(Context context, FolderSorter sorter, Listener listener) {
		super(context);
		mContext = context;
		mSorter = sorter;
		mListener = listener;
		
		setContentView(R.layout.sort_dialog);
		setTitle(mContext.getString(R.string.title_sort_order));
		// Any other value leaves no radio checked.
		switch (mSorter.getSortOrder()) {
		case FolderSorter.SORT_BY_NAME:
			// 名前順を選択
			selectRadio(R.id.radioGroup, R.id.radioByName);
			break;
		case FolderSorter.SORT_BY_SIZE:
			// サイズ順を選択
			selectRadio(R.id.radioGroup, R.id.radioBySize);
			break;
		case FolderSorter.SORT_BY_TIME:
			// 更新日時順を選択
			selectRadio(R.id.radioGroup, R.id.radioByTime);
			break;
		}
		
		// Each radio's click listener drives the choice, so clicking the already-checked radio
		// still closes the dialog.
		findViewById(R.id.radioByName).setOnClickListener(this);
		findViewById(R.id.radioBySize).setOnClickListener(this);
		findViewById(R.id.radioByTime).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int sortBy;
		switch (getSelectedRadioId(R.id.radioGroup)) {
		case R.id.radioByName:
			sortBy = FolderSorter.SORT_BY_NAME;
			break;
		case R.id.radioBySize:
			sortBy = FolderSorter.SORT_BY_SIZE;
			break;
		case R.id.radioByTime:
			sortBy = FolderSorter.SORT_BY_TIME;
			break;
		// A group with nothing checked returns -1, which leaves the dialog open and the sorter
		// untouched.
		default:
			return;
		}
		
		this.dismiss();
		
		// Choosing the order already in use closes the dialog without notifying the listener.
		if (sortBy != mSorter.getSortOrder()) {
			mSorter.setSortOrder(sortBy);
			if (mListener != null) {
				mListener.onSettingDone(this);
			}
		}
	}
	
	protected void selectRadio(int groupId, int radioId) {
		RadioGroup rg = (RadioGroup)findViewById(groupId);
		rg.check(radioId);
	}
	
	protected int getSelectedRadioId(int groupId) {
		RadioGroup rg = (RadioGroup)findViewById(groupId);
		return rg.getCheckedRadioButtonId();
	}
	
	public FolderSorter getFolderSorter() { return mSorter; }
	
	public interface Listener {
		public void onSettingDone(SortDialog dialog);
	}
}
