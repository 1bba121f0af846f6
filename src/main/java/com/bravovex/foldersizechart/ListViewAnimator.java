/*
 * Switches the folder list in two animation stages. First the old list slides out; then
 * on1stAnimationEnd rebuilds the list, asks the database to calculate the new root, and posts this
 * object to run the slide-in. moveToFolder stores the root, items and direction in fields that the
 * later stages read, so it must be called before those stages run. With DIRECTION_CUR no animation
 * is created: the list is hidden, rebuilt and shown straight away. The "now processing" view and
 * the root-folder label, found by searching through ancestor views, are shown and cleared at the
 * start and hidden and set at the end.
 */
package com.bravovex.foldersizechart;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;

// 画面表示のアニメーション処理を行うクラス
public class ListViewAnimator implements Runnable {
	MyFolderListView		mListView;
	final int				ANIMATION_DURATION = 200;	// 200msec
	public static final int	DIRECTION_UP = -1;		// アニメーション方向(下→上)
	public static final int	DIRECTION_CUR = 0;		// アニメーション方向(なし)
	public static final int	DIRECTION_DOWN = 1;		// アニメーション方向(上→下)
	/**
	 * Chooses both slide animations; any value other than UP or DOWN means no animation.
	 */
	int						mDirection = DIRECTION_CUR;
	FolderDatabase			mDatabase;
	// フォルダー再構築の引数を保持する変数
	String					mRootFolder = null;
	ArrayList<ListItem>		mListItems = null;
	/**
	 * Created on the constructing thread, so the slide-in posted through it runs on that thread's
	 * message loop.
	 */
	Handler					mHandler = new Handler();

	public ListViewAnimator(MyFolderListView listView, FolderDatabase database) {
		this.mListView = listView;
		this.mDatabase = database;
	}
	
	// ＜機能＞  指定のフォルダーに切り替えます。
	// ＜引数＞  String rootFolder  : 切り替え先のフォルダー
	//          ArrayList<ListItem> listItems : 切り替え先のフォルダーに属するアイテム
	//          int direction       : アニメーションの方向
	// ＜返値＞  void
	public void moveToFolder(String rootFolder, ArrayList<ListItem> listItems, int direction) {
		// These fields carry the request from moveToFolder to on1stAnimationEnd, run and
		// on2ndAnimationEnd; a second call before the first finishes overwrites them.
		mRootFolder = rootFolder;
		mListItems = listItems;
		mDirection = direction;

		// "処理中です"を表示開始
		View nowProcessing = findView(mListView, R.id.nowProcessing);
		nowProcessing.setVisibility(View.VISIBLE);
		// フォルダー名を消す
		TextView rootFolderName = (TextView) findView(mListView, R.id.rootFolder); 
		// The label stays empty until on2ndAnimationEnd writes the new root name.
		rootFolderName.setText("");

		// アニメーションを実行し、フォルダー切り替え処理を登録する
		Animation animation = create1stAnimation();
		if (animation != null) {
			animation.setDuration(ANIMATION_DURATION);
			animation.setFillBefore(false);
			// Keeps the list at its slid-out position after the first stage, so the old contents
			// are not seen again before the rebuild.
			animation.setFillAfter(true);
			animation.setAnimationListener(
				new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						on1stAnimationEnd();
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationStart(Animation animation) {}
				});
			mListView.startAnimation(animation);
		} else {
			// Without a slide the list is hidden and rebuilt synchronously; run makes it visible
			// again.
			mListView.setVisibility(View.INVISIBLE);
			on1stAnimationEnd();
		}
	}
	
	// ＜機能＞  1段目のアニメーションの終了後にリストを再構築します。
	// ＜引数＞  void
	// ＜返値＞  void
	private void on1stAnimationEnd() {
		// フォルダー構成を再表示
		mListView.rebuildListContents(mRootFolder, mListItems);

		// データベースに該当フォルダーの計算を依頼
		mDatabase.requestCalculation(mRootFolder);
		
		// 2段目のアニメーションを開始する
		mHandler.removeCallbacks(this);
		// Defers the slide-in to a later turn of the message loop instead of running it inside the
		// first stage's end callback.
		mHandler.postDelayed(this, 1);
	}

	// ＜機能＞  2段目のアニメーションを実行し、終了後に"処理中です"を非表示にします。
	// ＜引数＞  void
	// ＜返値＞  void
	@Override
	public void run() {
		Animation animation = create2ndAnimation();
		if (animation != null) {
			animation.setDuration(ANIMATION_DURATION);
			animation.setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							on2ndAnimationEnd();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
			mListView.startAnimation(animation);
		} else {
			// The direction-less path ends here, restoring the visibility that moveToFolder turned
			// off.
			on2ndAnimationEnd();
			mListView.setVisibility(View.VISIBLE);
		}
	}

	// ＜機能＞  "処理中です"を非表示にしフォルダー名を設定します。
	// ＜引数＞  void
	// ＜返値＞  void
	private void on2ndAnimationEnd() {
		// "処理中です"を非表示にします
		View nowProcessing = findView(mListView, R.id.nowProcessing);
		nowProcessing.setVisibility(View.INVISIBLE);
		// ルートフォルダーを変更します
		TextView rootFolderName = (TextView) findView(mListView, R.id.rootFolder); 
		// フォルダー名は / で終わらないようする
		String rootFolder = mRootFolder;
		// Drops the trailing slash except for the root: "/sdcard/" is shown as "/sdcard", while
		// "/" stays "/".
		if (!rootFolder.equals("/") && rootFolder.endsWith("/")) {
			rootFolder = rootFolder.substring(0, rootFolder.length() - 1);
		}
		rootFolderName.setText(rootFolder);
	}
	
	// ＜機能＞  現在のリストを画面外へ移動させるアニメーションを作成します。
	// ＜引数＞  void
	// ＜返値＞  Animation 		: 予定しているアニメーション。方向なしの場合はnull
	private Animation create1stAnimation() {
		Animation retval = null;
		switch(mDirection) {
		// Moving up, the old list slides right by getRight() pixels and the new one comes in from
		// the left; DOWN mirrors this.
		case DIRECTION_UP:
			// 右にアニメーションさせる
			retval = new TranslateAnimation
				(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, mListView.getRight(),
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0
				);
			break;
		case DIRECTION_DOWN:
			// 左にアニメーションさせる
			retval = new TranslateAnimation
				(
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -mListView.getRight(),
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0
				);
			break;
		}
		// Null for DIRECTION_CUR, which makes moveToFolder take the no-animation path.
		return retval;
	}
	
	// ＜機能＞  新しいリストを画面外から中央へ移動させるアニメーションを作成します。
	// ＜引数＞  void
	// ＜返値＞  Animation 		: 予定しているアニメーション。方向なしの場合はnull
	private Animation create2ndAnimation() {
		Animation retval = null;
		switch(mDirection) {
		case DIRECTION_UP:
			// 左からアニメーションさせる
			retval = new TranslateAnimation
				(
					Animation.ABSOLUTE, -mListView.getRight(),
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0
				);
			break;
		case DIRECTION_DOWN:
			// 右からアニメーションさせる
			retval = new TranslateAnimation
				(
					Animation.ABSOLUTE, mListView.getRight(),
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0
				);
			break;
		}
		return retval;
	}
	
	// ＜機能＞  指定されたIDを持つViewを親方向へ再帰的に検索し取得します。
	// ＜引数＞  View thisView				: 検索を開始するView
	//          int viewId				: 見つけたいView ID
	// ＜返値＞  View 					: 見つかったView。該当なしの場合はnull
	private View findView(View thisView, int viewId) {
		View childView = null;
		View parentView = (View)thisView.getParent();
		if (parentView == null) {
			childView = null;
		} else {
			// findViewById searches the parent and all its descendants, so siblings of the list
			// and their children are found before the search climbs a level.
			childView = parentView.findViewById(viewId);
			if (childView == null) {
				childView = findView(parentView, viewId);
			}
		}
		// Null when no ancestor up to the top of the hierarchy contains the ID.
		return childView;
	}

}
