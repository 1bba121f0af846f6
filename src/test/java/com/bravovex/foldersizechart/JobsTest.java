/*
 * Each test builds MainActivity through Robolectric on a temporary folder or on "/", drives it
 * with clicks, back keys, menus and dialogs, and checks the rows, toasts, files on disk and stored
 * folder sizes. The field activity always holds the latest built activity, and every helper acts
 * on it. Every controller goes into controllers so destroyAll tears it down after each test.
 * Because sizes arrive while the test runs, waits go through waitFor, which keeps advancing the
 * main looper and sleeping until a condition holds.
 */
package com.bravovex.foldersizechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** One test a job of ../shared/JOBS.md, driven through MainActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled by build and openFromMenu, in creation order.
	 */
	List<ActivityController<?>> controllers = new ArrayList<>();
	MainActivity activity;

	@After
	public void destroyAll() {
		for (ActivityController<?> c : controllers) c.pause().stop().destroy();
	}

	/**
	 * Writes size zero bytes, so the sizes the tests assert are plain byte counts; e.g. file(root,
	 * "sub/inner.bin", 100) makes sub count 100.
	 */
	static File file(File dir, String path, int size) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// At most 1000 rounds of 100 ms looper time and 10 ms real sleep; the condition is read
		// once more so a late success still passes.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Builds MainActivity on folder; it is destroyed after the test. */
	ActivityController<MainActivity> build(String folder) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		controllers.add(c);
		// Set on the fresh instance before any lifecycle call, so the first listing uses this
		// folder.
		c.get().mRootFolder = folder;
		activity = c.get();
		return c;
	}

	void start(String folder) throws Exception {
		build(folder).setup();
		// Runs on "/" do not wait for sizes, so those tests check only menus, toasts and views.
		if (!folder.equals("/")) waitDone(folder);
	}

	/** Waits until the title shows folder and every size of it is in. */
	void waitDone(String folder) throws Exception {
		// Requiring the title too means the wait cannot end on a listing of another folder.
		waitFor(() -> title().equals(folder) && adapter().mAllDone);
	}

	String title() {
		return ((TextView) activity.findViewById(R.id.rootFolder)).getText().toString();
	}

	MyFolderListAdapter adapter() {
		return (MyFolderListAdapter) activity.mListView.getAdapter();
	}

	/** Name and size of every row, in list order. */
	String rows() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter().getCount(); i++) {
			s.append(adapter().getItem(i).getName()).append('=').append(adapter().getItem(i).getSize()).append(' ');
		}
		// E.g. "a=1050 b=200"; an empty list gives "".
		return s.toString().trim();
	}

	TextView rowView(int row, int id) {
		// getChildAt indexes laid-out child views, which exist only after layout; callers wait on
		// the child count first.
		return activity.mListView.getChildAt(row).findViewById(id);
	}

	String rowText(int row, int id) {
		return rowView(row, id).getText().toString().trim();
	}

	void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		// idle runs what is already posted without moving the looper clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void back() {
		// A full press, down then up, as a real back key sends it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a row and picks an item of its context menu. */
	Dialog contextMenu(int row, int item) throws Exception {
		waitFor(() -> activity.mListView.getChildCount() > row);
		// The long press opens the context menu as an AlertDialog; in these tests item 0 leads to
		// the delete confirmation and item 1 to the rename dialog, which is returned.
		assertTrue(activity.mListView.getChildAt(row).performLongClick());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks an options menu item and starts the activity that it asks for. */
	<T extends Activity> T openFromMenu(int itemId, Class<T> type) {
		shadowOf(activity).clickMenuItem(itemId);
		// Robolectric records started intents instead of launching them, so the target activity is
		// built here from that intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		controllers.add(c);
		return c.setup().get();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browseListsNamesDatesSizesAndEntersAFolder() throws Exception {
		File root = tmp.getRoot();
		file(root, "sub/inner.bin", 100);
		file(root, "file.txt", 10);
		start(root.getPath());
		waitFor(() -> activity.mListView.getChildCount() == 2);
		assertEquals("sub", rowText(0, R.id.folderName));
		// Folders are drawn in rgb(0, 191, 255) and files in white; folders are listed ahead of
		// files, so sub is row 0 although file.txt sorts first by name.
		assertEquals(Color.rgb(0, 191, 255), rowView(0, R.id.folderName).getCurrentTextColor());
		assertEquals("100", rowText(0, R.id.totalSize));
		assertEquals("file.txt", rowText(1, R.id.folderName));
		assertEquals(Color.WHITE, rowView(1, R.id.folderName).getCurrentTextColor());
		assertEquals("10", rowText(1, R.id.totalSize));
		assertTrue(rowText(1, R.id.dateTime).length() > 0);

		activity.mListView.performItemClick(activity.mListView.getChildAt(0), 0, 0);
		// Entering a folder joins the path with "/".
		waitDone(root.getPath() + "/sub");
		assertEquals("inner.bin=100", rows());
	}

	@Test
	public void folderSizesArriveThenChartShowsAndSizesAreReused() throws Exception {
		File root = tmp.getRoot();
		file(root, "a/x/deep.bin", 1000);
		file(root, "a/top.bin", 50);
		file(root, "b/one.bin", 200);
		// Only create runs, so the row can be inspected before any size result is delivered.
		ActivityController<MainActivity> c = build(root.getPath()).create();
		// Before any result arrives each folder row shows a spinner and no chart.
		View row = adapter().getView(0, null, activity.mListView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.sizeChart).getVisibility());

		c.start().postCreate(null).resume().visible();
		waitDone(root.getPath());
		// a is 1000 from a/x/deep.bin plus 50 from a/top.bin, so nested files count.
		assertEquals("a=1050 b=200", rows());
		row = adapter().getView(0, null, activity.mListView);
		assertEquals(View.GONE, row.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.sizeChart).getVisibility());

		// A second visit takes the stored sizes: b is not measured again.
		file(root, "b/two.bin", 7);
		activity.mListView.performItemClick(null, 0, 0);
		waitDone(root.getPath() + "/a");
		click(R.id.buttonMoveUp);
		waitDone(root.getPath());
		// b still shows 200 although two.bin now adds 7 bytes.
		assertEquals("a=1050 b=200", rows());

		// Refresh drops the stored sizes and measures again.
		click(R.id.buttonRefresh);
		waitDone(root.getPath());
		// After refresh b counts 200 + 7 = 207.
		assertEquals("a=1050 b=207", rows());
	}

	@Test
	public void upAndBackGoToTheParentAndExitAtTheRoot() throws Exception {
		File root = tmp.getRoot();
		file(root, "sub/child/f", 1);
		start(root.getPath() + "/sub/child");
		click(R.id.buttonMoveUp);
		waitDone(root.getPath() + "/sub");
		back();
		waitDone(root.getPath());

		// A second activity on "/": up only warns, the first back warns, the second back finishes.
		start("/");
		click(R.id.buttonMoveUp);
		assertEquals(activity.getString(R.string.msg_nomore_upper_folder), toast());
		back();
		assertEquals(activity.getString(R.string.msg_more_back_to_exit), toast());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sortBySizePutsTheLargestFirstAndKeepsTheChoice() throws Exception {
		File root = tmp.getRoot();
		file(root, "a/f", 5);
		file(root, "b/f", 500);
		file(root, "c.txt", 50);
		start(root.getPath());
		// Default order is by name with folders first.
		assertEquals("a=5 b=500 c.txt=50", rows());
		click(R.id.buttonSort);
		ShadowDialog.getLatestDialog().findViewById(R.id.radioBySize).performClick();
		waitDone(root.getPath());
		// Largest first across folders and files: 500, 50, 5.
		assertEquals("b=500 c.txt=50 a=5", rows());
		Context app = RuntimeEnvironment.getApplication();
		// The choice is kept in the "settings" preferences as SortBy = 1.
		assertEquals(1, app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("SortBy", -1));
	}

	@Test
	public void deleteRemovesAFileAtOnceAndAFolderBehindAProgressDialog() throws Exception {
		File root = tmp.getRoot();
		file(root, "dir/sub/f", 300);
		File f = file(root, "dir/gone.txt", 40);
		start(root.getPath() + "/dir");

		// Row 1 is gone.txt, since the folder sub comes first.
		AlertDialog confirm = (AlertDialog) contextMenu(1, 0);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A file is gone right after confirmation, with no worker to wait for.
		assertFalse(f.exists());
		assertEquals("sub=300", rows());
		// The stored size of dir drops from 340 to 300.
		assertEquals(300, activity.mDatabase.getFolderInfo(root.getPath() + "/dir").getTotalSize());

		confirm = (AlertDialog) contextMenu(0, 0);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A folder is deleted behind a MyProgressDialog; the test waits for it to close.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(root, "dir/sub").exists());
		assertEquals("", rows());
	}

	@Test
	public void deleteCancelledFromTheProgressDialogKeepsTheRestAndTheSizes() throws Exception {
		File root = tmp.getRoot();
		// Twenty 10-byte files, 200 bytes in all.
		for (int i = 0; i < 20; i++) file(root, "dir/f" + i, 10);
		start(root.getPath());
		activity.mSelectedPath = root.getPath() + "/dir/";
		// Built directly instead of through the menu so the test can hold its dialog's lock.
		TaskDeleteFileOrFolder task = new TaskDeleteFileOrFolder(activity, activity.mSelectedPath, activity);
		task.beginTask();
		// The worker asks the dialog before each deletion; holding its lock lets the cancel land first.
		synchronized (task.mProgressDialog) {
			task.mProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(() -> !task.isAlive() && !task.mProgressDialog.isShowing());
		assertTrue(task.getErrInfo().isCancelled());
		assertTrue(new File(root, "dir").list().length > 0);
		// The stored size stays 200 after a cancelled delete.
		assertEquals(200, activity.mDatabase.getFolderInfo(root.getPath() + "/dir").getTotalSize());
	}

	@Test
	public void renameRefusesBadNamesAndKeepsTheFolderSize() throws Exception {
		File root = tmp.getRoot();
		file(root, "a/f", 30);
		file(root, "b/f", 20);
		start(root.getPath());
		Dialog dialog = contextMenu(0, 1);
		EditText edit = dialog.findViewById(R.id.editText);
		// The rename field starts with the current name.
		assertEquals("a", edit.getText().toString());
		for (String bad : new String[] {"", "x/y"}) {
			edit.setText(bad);
			dialog.findViewById(R.id.buttonOK).performClick();
			// Both an empty name and one with "/" are refused with a toast, and the dialog stays
			// open.
			assertTrue(toast().startsWith(activity.getString(bad.isEmpty() ? R.string.msg_name_is_empty : R.string.msg_invalid_characters)));
			assertTrue(dialog.isShowing());
		}
		edit.setText("c");
		dialog.findViewById(R.id.buttonOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(new File(root, "c/f").exists());
		// The renamed folder keeps its 30 bytes and now sorts after b.
		assertEquals("b=20 c=30", rows());
	}

	@Test
	public void hintShowsOnEveryStartUntilAContextMenuIsOpened() throws Exception {
		File root = tmp.getRoot();
		file(root, "a/f", 1);
		String hint = RuntimeEnvironment.getApplication().getString(R.string.msg_context_menu_hint);
		start(root.getPath());
		assertEquals(hint, toast());
		ShadowToast.reset();
		// Restarting the activity shows the hint again.
		controllers.get(0).pause().stop().restart().resume();
		assertEquals(hint, toast());
		// Opening a context menu once stops the hint on later starts.
		contextMenu(0, 1).dismiss();
		ShadowToast.reset();
		controllers.get(0).pause().stop().restart().resume();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsSwitchOffTheBackgroundAndTheStars() throws Exception {
		start("/");
		MyPreferenceActivity prefs = openFromMenu(activity.ID_MENU_PREFERENCE, MyPreferenceActivity.class);

		StarView view = new StarView(activity);
		// layout gives the view a 200 x 300 size, which run and drawing need.
		view.layout(0, 0, 200, 300);
		view.run();
		assertEquals(1, view.mStars.size());
		// Moving the single star to (50, 50) keeps it inside the view.
		view.mStars.get(0).mPosX = view.mStars.get(0).mPosY = 50;
		assertTrue(drawnPixels(view) > 0);
		for (String key : new String[] {"pref_key_show_background", "pref_key_do_animation"}) {
			CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference(key);
			assertTrue(box.isChecked());
			// Clearing both boxes must leave the view drawing nothing.
			box.setChecked(false);
		}
		assertEquals(0, drawnPixels(view));
		view.stopFallingStars();
	}

	static int drawnPixels(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] pixels = new int[view.getWidth() * view.getHeight()];
		bitmap.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
		int drawn = 0;
		// The bitmap starts all zero, so any nonzero pixel was drawn by the view.
		for (int p : pixels) if (p != 0) drawn++;
		return drawn;
	}

	@Test
	public void aboutShowsTheVersionNameOfTheManifest() throws Exception {
		start("/");
		AboutBoxActivity about = openFromMenu(activity.ID_MENU_ABOUT, AboutBoxActivity.class);
		// "1.0" is the versionName given in the manifest.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		assertNotNull(about.mBackView);
	}
}
