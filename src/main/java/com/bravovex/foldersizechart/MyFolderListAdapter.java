/*
 * Draws one row per ListItem: the name coloured by kind, the date in the device's chosen format,
 * the size or a spinner while the size is unknown, and a bar scaled to the largest size. The bars
 * stay hidden until setAllDone(true) has found that maximum and redrawn the list.
 */
package com.bravovex.foldersizechart;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;

class MyFolderListAdapter extends ArrayAdapter<ListItem>
{
	LayoutInflater		mLayoutInflater;
	/**
	 * Bars show only once this is true; mMaxSize is the largest item size found by setAllDone.
	 */
	boolean				mAllDone = false;
	long				mMaxSize = 0;

	public MyFolderListAdapter(Context context)
	{
		super(context, 0);
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItem item = this.getItem(position);

		// Recycled rows are reused, and every field below is set on each call, so no state from an
		// earlier row is left over.
		if (convertView == null)
		{
			convertView = mLayoutInflater.inflate(R.layout.folder_list_row, null);
		}

		// フォルダ名　ファイル名の色をつける
		int color;
		if (item.isFolder() == true)
		{
			color = Color.rgb(0, 191, 255);
		}
		else{
			color =Color.rgb(255, 255, 255);
		}
		setViewTextColor(convertView, R.id.folderName, color);

		// フォルダ名・ファイル名
		setViewText(convertView, R.id.folderName, item.getName());

		// 日付
    	SimpleDateFormat f = new SimpleDateFormat(getDateTimeFormat());
    	String dateTime = f.format(item.getDate());
		setViewText(convertView, R.id.dateTime, dateTime);

		// フォルダサイズ
		if (0 <= item.getSize())
		{
			convertView.findViewById(R.id.progressBar).setVisibility(View.GONE);
			convertView.findViewById(R.id.totalSize).setVisibility(View.VISIBLE);
			// A negative size means not yet known and shows the spinner instead. The format groups
			// digits, e.g. 1234567 becomes 1,234,567 in an English locale.
			setViewText(convertView, R.id.totalSize, String.format("%1$,3d", item.getSize()));
		}
		else{
			convertView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.totalSize).setVisibility(View.GONE);
			setViewText(convertView, R.id.totalSize, "");
		}

		// サイズチャート
		ProgressBar bar = (ProgressBar)convertView.findViewById(R.id.sizeChart);
		bar.setVisibility(mAllDone == true ? View.VISIBLE : View.INVISIBLE);
		if (mAllDone == true)
		{
			// int の範囲に収まるように縮小する
			long scale = mMaxSize / Integer.MAX_VALUE + 1;
			// The bar takes int values, so sizes are divided by a scale that keeps the maximum
			// within int. Example: max 5,000,000,000 gives 5,000,000,000 / 2,147,483,647 = 2,
			// scale 3, bar max 1,666,666,666; any max below Integer.MAX_VALUE gives scale 1.
			bar.setMax((int)(mMaxSize / scale));
			bar.setProgress((int)(item.getSize() / scale));
		}

		return convertView;
	}


	private void setViewText(View convertView, int id, String text)
	{
		TextView textView;
		textView = (TextView)convertView.findViewById(id);
		textView.setText(text);
	}


	private void setViewTextColor(View convertView, int id, int color)
	{
		TextView textView;
		textView = (TextView)convertView.findViewById(id);
		textView.setTextColor(color);
	}


	// 全データ表示が終了したかを記録する
	public void setAllDone(boolean isDone)
	{
		mAllDone = isDone;

		mMaxSize = 0;
		// The maximum starts at 0, so negative sizes never raise it and an empty list leaves it at
		// 0.
		for (int i = 0; i < getCount(); i++)
		{
			ListItem item = getItem(i);
			if (mMaxSize < item.getSize())
			{
				mMaxSize = item.getSize();
			}
		}

		notifyDataSetChanged();
	}


	// 日付のフォーマットを取得する
	private String getDateTimeFormat()
	{
		final String    Time24     = "24";
		String df = "yyyy/MM/dd";
		String tf = "a h:mm:ss";
		Context ctx = getContext();

		// 日付フォーマット
		String s = Settings.System.getString(ctx.getContentResolver(), Settings.System.DATE_FORMAT);
		if (s != null) {
			df = s;
		}

		// 時間フォーマット
		s = Settings.System.getString(ctx.getContentResolver(), Settings.System.TIME_12_24);
		// Any setting other than "24", including none, keeps the 12-hour form with an AM/PM
		// marker; with no date setting either, the pattern is "yyyy/MM/dd a h:mm:ss".
		if (Time24.equals(s) == true)
		{
			tf = "HH:mm:ss";
		}

		return    df + " " + tf;
	}
}
