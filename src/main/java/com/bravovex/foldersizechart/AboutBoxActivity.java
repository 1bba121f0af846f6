/*
 * Shows an about dialog without a title bar, filling the version text from this app's package
 * info. The background StarView's falling-star effect runs only while the screen is visible: it
 * starts in onStart and stops in onStop. If the package lookup fails, the version view keeps
 * whatever text the layout gave it and the stack trace is printed.
 */
package com.bravovex.foldersizechart;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AboutBoxActivity extends Activity {
	// ######################################################
	// メンバ変数
	// ----------------------------------------------------
	StarView mBackView; // このダイアログの背景ビュー
	
	// ######################################################
	// クラスの初期化
	// ----------------------------------------------------

	// ＜機能＞  インスタンス生成時に呼び出されます。
	// ＜引数＞  Bundle savedInstanceState
	// ＜返値＞  void
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_box);
		
		// 背景ビューを取得
		mBackView = (StarView)findViewById(R.id.backView);
		
		// バージョン情報を設定
		try {
			final TextView	textView = (TextView)findViewById(R.id.textViewVersion);
			PackageManager	pm = getPackageManager();
			// The lookup uses this app's own package name, and versionName is read from the
			// returned package info.
			PackageInfo		info = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			textView.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// ＜機能＞  画面表示時に呼び出される。
	// ＜引数＞  void
	// ＜返値＞  void
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with stopFallingStars in onStop, so the effect runs only between these two
		// callbacks.
		mBackView.startFallingStars();
	}
	
	// ＜機能＞  画面非表示時に呼び出される。
	// ＜引数＞  void
	// ＜返値＞  void
	@Override
	protected void onStop() {
		super.onStop();
		mBackView.stopFallingStars();
	}
}
