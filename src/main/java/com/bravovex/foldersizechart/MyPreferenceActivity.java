package com.bravovex.foldersizechart;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MyPreferenceActivity extends PreferenceActivity {
	// ＜機能＞  インスタンス生成時に呼び出されます。
	// ＜引数＞  Bundle savedInstanceState
	// ＜返値＞  void
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android throws if an activity's onCreate never calls the base one.
		super.onCreate(savedInstanceState);
		// 設定項目はデフォルトの SharedPreferences に保存され、StarView が読み込む
		addPreferencesFromResource(R.xml.pref);
	}
}
