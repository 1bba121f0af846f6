/*
 * Main screen of a folder size browser: it lists the current folder's entries, sorted by mSorter,
 * and shows each folder's size as the database calculation reports it. moveToFolder is the single
 * way to change folder; it normalises the path, starts the busy indicators and passes a freshly
 * built list to mAnimator. Size results come back through onRequestIsDone, which rebuilds the list
 * and stops the indicators once the root itself is reported. The context menu records the pressed
 * entry's path for delete and rename; folder deletes run as a TaskDeleteFileOrFolder and finish in
 * onEndThread(TaskBase).
 */
package com.bravovex.foldersizechart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens both to the folder database and to background tasks; the FolderDatabase overload of
 * onEndThread does nothing.
 */
public class MainActivity extends Activity implements FolderDatabase.Listener, TaskBase.EndThreadListener
{
	FolderSorter		mSorter = null;
	MyFolderListView	mListView = null;
	StarView			mStarView;
	/**
	 * Current folder, kept with a trailing slash by moveToFolder; starts at the file system root.
	 */
	String				mRootFolder = "/";
	/**
	 * Built in the field initializer with this activity as its argument, so it exists before
	 * onCreate runs.
	 */
	FolderDatabase		mDatabase = new FolderDatabase(this);
	ListViewAnimator	mAnimator = null;
	TaskDeleteFileOrFolder	mTaskDelete = null;


	/**
	 * Context menu IDs; they share the values 0 and 1 with the option menu IDs, which arrive
	 * through onOptionsItemSelected instead.
	 */
	final int ID_MENU_DELETE = 0;
	final int ID_MENU_RENAME = 1;

    /**
     * Path the context menu was opened on; delete and rename read it later, the background delete
     * keeps its own copy in the task.
     */
    String mSelectedPath = "";

    // コンストラクタ
	public MainActivity()
	{
	}


    // 生成時の処理
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; this feature provides the title bar spinner that
        // setProgressBarIndeterminateVisibility toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.main);

        mSorter = new FolderSorter(this);
        mListView = (MyFolderListView)findViewById(R.id.listView);
        mStarView = (StarView)findViewById(R.id.starView);

        // 上へボタン
        View    btn;
        btn = findViewById(R.id.buttonMoveUp);
        btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonMoveUp();
			}
		});

        // 再計算ボタン
        btn = findViewById(R.id.buttonRefresh);
        btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonRefresh();
			}
		});

        // ソートボタン
        btn = findViewById(R.id.buttonSort);
        btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onButtonSort();
			}
		});

        // リストビュー
		mListView.initializeFolderListView(MainActivity.this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListViewClick((ListView)parent, position, id);
			}
		});
		registerForContextMenu(mListView);	// 長押しでコンテキストメニューを表示

		// Built after the list view is found and before the first moveToFolder, which forwards to
		// it.
		mAnimator = new ListViewAnimator(mListView, mDatabase);

		moveToFolder(mRootFolder, ListViewAnimator.DIRECTION_CUR);
    }


    @Override
    public void onStart()
    {
    	super.onStart();
    	// Coming back to the activity cancels any pending second back press at the root.
    	mBackKeyTime = 0;

    	SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
    	// The flag is only set true in onCreateContextMenu, so the hint shows on each start until
    	// the context menu has been opened once.
    	boolean isHint = pref.getBoolean("HintContextMenu", false);
    	if (isHint == false)
    	{
    		Toast.makeText(this, getString(R.string.msg_context_menu_hint), Toast.LENGTH_LONG).show();
    	}
    }


    // 終了時の処理
    @Override
    public void onDestroy()
    {
		// Stops the size calculation before teardown so no further results are reported to this
		// listener.
		mDatabase.stopCalculation();
    	super.onDestroy();
    }


    // 指定されたフォルダにする
    private void moveToFolder(String rootFolder, int direction)
    {
    	// 最後がスラッシュでなかったら追加する
    	mRootFolder = rootFolder;
    	// The exact string matters because onRequestIsDone and the list view compare paths to it
    	// with equals. Example: "/sdcard" becomes "/sdcard/", while "/" is kept as is.
    	if (mRootFolder.endsWith("/") == false)
    	{
    		mRootFolder = rootFolder + "/";
    	}

    	mBackKeyTime = 0;		// ルートフォルダが変更されたので、戻るキーのダブルクリック待ち時間を０にする
		// Both indicators stay on until onRequestIsDone sees the root folder reported.
		setProgressBarIndeterminateVisibility(true);
    	mStarView.startFallingStars();

		// リストビューの内容を再構成する
    	ArrayList<ListItem> items = buildListItems();

		// ルートフォルダを指定してフォルダを移動する
    	mAnimator.moveToFolder(mRootFolder, items, direction);
    }


    // リストビューの内容を再構成する
    private ArrayList<ListItem> buildListItems()
    {
    	// Returns an empty list when the folder is not supported or listFiles returns null (not a
    	// directory or an I/O error), so the screen shows nothing instead of failing.
    	ArrayList<ListItem> items = new ArrayList<ListItem>();

    	if (FolderDatabase.isSupportedFolder(mRootFolder) == false)
    	{
    		return items;
    	}

    	File rootDir = new File(mRootFolder);
    	File[] files = rootDir.listFiles();
    	if (files == null)
    	{
    		return items;
    	}

    	// Folders already in the database get a ListItem from their FolderInfo, others one built
    	// from the File alone; entries that are neither directory nor file are skipped.
    	SortedFolderInfoList folders = mDatabase.getChildFoldersInfo(mRootFolder);
    	for (File file : files)
    	{
    		if (file.isDirectory() == true)
    		{
    			FolderInfo info = folders.getFolderInfo(file.getAbsolutePath());
    			if (info != null)
    			{
    				items.add(new ListItem(info));
    			}
    			else{
    				items.add(new ListItem(file));
    			}
    		}
    		else if (file.isFile() == true){
    			items.add(new ListItem(file));
    		}
    	}

		// Sorting happens here, so every rebuild follows the current sort setting.
		return mSorter.sortListItems(items);
    }


    // リストビューがクリックされた
    private void onListViewClick(ListView parent, int position, long id)
    {
    	// Clicks on files are ignored; only folders navigate, one level down.
    	ListItem item = (ListItem)parent.getItemAtPosition(position);
    	if (item.isFolder() == true)
    	{
    		moveToFolder(item.getFullPath(), ListViewAnimator.DIRECTION_DOWN);
    	}
    }


    // フォルダ計算が一つ終わった
    public void onRequestIsDone(String fullPath)
    {
    	// Paths without stored info are ignored.
    	FolderInfo info = mDatabase.getFolderInfo(fullPath);
    	if (info == null)
    	{
    		return;
    	}

    	// 全ての計算が終了した？
    	if (fullPath.equals(mRootFolder) == true)
    	{
        	// リストビューの内容を再構成する
        	ArrayList<ListItem> items = buildListItems();
        	// A report for the root is taken as the end of the whole calculation: the list is
        	// rebuilt from the database, then both indicators stop.
        	mListView.rebuildListContents(mRootFolder, items);

    		setProgressBarIndeterminateVisibility(false);
        	mStarView.stopFallingStars();
    	}

    	// Runs for every reported path; for the root it makes the list view turn on its size
    	// charts.
    	mListView.onRequestIsDone(info);
    }


    // スレッドが終了した
    public void onEndThread(FolderDatabase database)
    {
    }




    // 上へボタン
    public void onButtonMoveUp()
    {
    	// new File drops the trailing slash, so "/sdcard/" has the parent "/", while "/" has no
    	// parent and gives the toast.
    	File dir = new File(mRootFolder);
    	File parent = dir.getParentFile();
    	if (parent == null)
    	{
    		Toast.makeText(this, getString(R.string.msg_nomore_upper_folder), Toast.LENGTH_SHORT).show();
    		return;
    	}

		moveToFolder(parent.getAbsolutePath(), ListViewAnimator.DIRECTION_UP);
    }


    // 再計算ボタン
    public void onButtonRefresh()
    {
    	mDatabase.clearAll();
		moveToFolder(mRootFolder, ListViewAnimator.DIRECTION_CUR);
    }


    // ソートボタン
    public void onButtonSort()
    {
    	SortDialog dlg = new SortDialog(this, mSorter, new SortDialog.Listener(){
			public void onSettingDone(SortDialog dialog) {
				// Reloads in place so the list is rebuilt, and so resorted, with the settings just
				// chosen.
				moveToFolder(mRootFolder, ListViewAnimator.DIRECTION_CUR);
			}
    	});
    	dlg.show();
    }



    /**
     * Time of the last back press at the root, or 0 when no second press is awaited.
     */
    long mBackKeyTime = 0;		// ルートフォルダで戻るキーが押された時刻
    /**
     * Window in milliseconds for the second back press.
     */
    final long BACKKEY_DETECT_TIME = 3000;	// ルートフォルダでの戻るキー２回押し時間 3 秒


    // 戻るキー
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Any other key cancels a pending exit.
		if (keyCode != KeyEvent.KEYCODE_BACK)
    	{
    		mBackKeyTime = 0;		// 戻るキー以外が押されたのでダブルクリック待ち時間を０にする
			return super.onKeyDown(keyCode, event);
    	}

    	File dir = new File(mRootFolder);
    	File parent = dir.getParentFile();
    	if (parent != null)
    	{
    		// 上のフォルダに移動
    		mBackKeyTime = 0;		// ルートフォルダでのダブルクリック待ち時間を０にする
    		moveToFolder(parent.getAbsolutePath(), ListViewAnimator.DIRECTION_UP);
    	}
    	else{
    		// ルートフォルダなのでアプリを終了させる
    		long now = System.currentTimeMillis();
    		// Example: a first press at time T stores T and shows the toast; a second press at
    		// T+1200 gives 1200 < 3000 and goes to the default handling. Because the stored time
    		// starts at 0, a first press never passes this test.
    		if ((now - mBackKeyTime) < BACKKEY_DETECT_TIME)
    		{
    			mBackKeyTime = 0;		// ルートフォルダでのダブルクリック待ち時間を０にする
    	    	return super.onKeyDown(keyCode, event);
    		}
    		else{
    			mBackKeyTime = now;
        		Toast.makeText(this, getString(R.string.msg_more_back_to_exit), Toast.LENGTH_SHORT).show();
    		}
    	}

    	return false;
	}




	// コンテキストメニュー
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    	SharedPreferences pref = getSharedPreferences("settings", MODE_PRIVATE);
    	// Marks the hint as no longer needed; see onStart.
    	pref.edit().putBoolean("HintContextMenu", true).commit();

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		ListItem item = (ListItem)mListView.getItemAtPosition(info.position);
		// Kept for the later menu callbacks, which no longer get the list position.
		mSelectedPath = item.getFullPath();
        int order = 0;
    	menu.setHeaderTitle(item.getName());
        menu.add(0, ID_MENU_DELETE, order++, getString(R.string.menu_item_delete));
        menu.add(0, ID_MENU_RENAME, order++, getString(R.string.menu_item_rename));
        super.onCreateContextMenu(menu, v, menuInfo);
    }


    // コンテキストメニューが選択されたときの処理
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
	    switch (item.getItemId()) {
	    case ID_MENU_DELETE:
	    	confirmDeleteFolderOrFile();
	        break;
	    case ID_MENU_RENAME:
	    	showRenameDialog();
	        break;
	    default:
	        return super.onContextItemSelected(item);
	    }
	    return true;
    }



	// フォルダ・ファイルの削除確認
    private void confirmDeleteFolderOrFile()
    {
    	// Only the name goes into the message; deleteFolderOrFile reads mSelectedPath again when
    	// Yes is chosen.
    	File file = new File(mSelectedPath);
    	String info = String.format(getString(R.string.msg_confirm_delete), file.getName());
    	MyAlertDialogBuilder.showYesNoMsg(this, info, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				deleteFolderOrFile();
			}
		});
    }


    // ファイル・フォルダの削除　フォルダの場合は、バックグラウンドで削除を実行する
    private boolean deleteFolderOrFile()
    {
    	File file = new File(mSelectedPath);
    	if (file.isFile() == true)
    	{
    		// Size and parent are read before deleting, since length() of a removed file returns
    		// 0.
    		long fileSize = file.length();
    		String parentFolder = file.getParent();
        	if (MyUtil.deleteFileOrFolder(file) == false)
        	{
        		String msg = String.format(getString(R.string.msg_failed_to_delete), file.getName());
        		MyAlertDialogBuilder.showErrMsg(this, msg);
        		return false;
        	}
        	// Subtracts the file's bytes from the stored size of its parent folder instead of
        	// recalculating.
        	mDatabase.subtractFoldersSize(parentFolder, fileSize);

        	// リストビューの内容を再構成する
        	ArrayList<ListItem> items = buildListItems();
        	mListView.rebuildListContents(mRootFolder, items);
    	}
    	else{
    		// フォルダなので削除は時間がかかる　バックグランド処理で削除させる
    		mTaskDelete = new TaskDeleteFileOrFolder(this, mSelectedPath, this);
    		// Anything that is not a plain file ends up here; the result is handled in
    		// onEndThread(TaskBase).
    		mTaskDelete.beginTask();
    	}

    	// Returns false only when a plain file could not be deleted; a folder delete counts as
    	// started.
    	return true;
    }


    // バックグランド処理で削除していたフォルダの削除が終わった
    public void onEndThread(TaskBase task)
    {
    	MyErrInfo err = task.getErrInfo();
    	// A missing error info counts as success; a failed or cancelled delete leaves the database
    	// and list unchanged. In every case the list view is then told that all work is done,
    	// which turns its size charts on.
    	if (err == null || (err.isError() == false && err.isCancelled() == false))
    	{
	    	// データベースから削除フォルダのデータを削除
	    	mDatabase.deleteFoldersInfo(((TaskDeleteFileOrFolder)task).mFullPath);

	    	// リストビューの内容を再構成する
	    	ArrayList<ListItem> items = buildListItems();
	    	mListView.rebuildListContents(mRootFolder, items);
    	}

    	// リストビューの非同期処理が終わったことを伝える
    	mListView.onRequestIsDone(null);
    }

    // フォルダ・ファイル名の変更
    private void showRenameDialog()
    {
    	File file = new File(mSelectedPath);

    	RenameDialog dlg = new RenameDialog(this, getString(R.string.title_rename), file.getName(), new RenameDialog.Listener(){
			public void onClickOK(RenameDialog dialog) {
				renameFileOrFolder(dialog.getInputText());
			}
    	});
    	dlg.show();
    }


    // フォルダまたはファイルの名前を変更する
    private boolean renameFileOrFolder(String newName)
    {
    	File orgFile = new File(mSelectedPath);
    	// The new name is resolved against the parent folder of the old entry.
    	File newFile = new File(orgFile.getParentFile(), newName);

    	if (orgFile.renameTo(newFile) == false)
    	{
    		// 名前変更失敗
    		Toast.makeText(this, getString(R.string.msg_failed_to_rename), Toast.LENGTH_LONG).show();
    		return false;
    	}

    	// フォルダの場合は、データベース中の名前を更新する
    	if (newFile.isDirectory() == true)
    	{
    		// Checked on the new path, since the old one is gone after renaming; the database
    		// entry moves from the old path to the new absolute path.
    		mDatabase.renameFoldersName(mSelectedPath, newFile.getAbsolutePath());
    	}

    	// リストビューの内容を再構成する
    	ArrayList<ListItem> items = buildListItems();
    	mListView.rebuildListContents(mRootFolder, items);
    	return true;
    }



    // オプションメニュー
    final int ID_MENU_PREFERENCE = 0;
    final int ID_MENU_ABOUT = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        menu.add(0, ID_MENU_PREFERENCE, 0, getString(R.string.menu_item_preference)).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, ID_MENU_ABOUT, 0, getString(R.string.menu_item_about)).setIcon(android.R.drawable.ic_menu_info_details);
        return true;
    }



    // オプションメニューを選択した
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean    ret = false;
        switch (item.getItemId())
        {
        case ID_MENU_PREFERENCE:	// 設定
			// A failed start is only logged; the item still counts as handled.
			try{
				Intent intent = new Intent(MainActivity.this, MyPreferenceActivity.class);
				startActivity(intent);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			ret = true;
            break;
        case ID_MENU_ABOUT:
        	try{
				Intent intent = new Intent(MainActivity.this, AboutBoxActivity.class);
				startActivity(intent);
        	}
        	catch (Exception e) {
        		e.printStackTrace();
        	}
        	ret = true;
        	break;
        default:
        	ret = super.onOptionsItemSelected(item);
            break;
        }

        return    ret;
    }
}
