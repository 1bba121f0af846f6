package com.bravovex.foldersizechart;

import static com.bravovex.foldersizechart.JobsTest.file;
import static com.bravovex.foldersizechart.JobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/** The rules that the jobs rest on, one group of cases a test. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Synchronized because the listener is called from the database's worker thread.
	 */
	List<String> done = Collections.synchronizedList(new ArrayList<String>());
	FolderDatabase db = new FolderDatabase(new FolderDatabase.Listener() {
		public void onRequestIsDone(String fullPath) { done.add(fullPath); }
		public void onEndThread(FolderDatabase sender) {}
	});

	@After
	public void stop() {
		// Stops any worker so that it does not run on into the next test.
		db.stopCalculation();
	}

	static FolderInfo info(String path, long size) {
		FolderInfo info = new FolderInfo(path);
		info.setTotalSize(size);
		return info;
	}

	static String paths(SortedFolderInfoList list) {
		StringBuilder s = new StringBuilder();
		for (FolderInfo info : list.mFolders) s.append(info.getFullPath()).append('=').append(info.getTotalSize()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void sortedListInsertsInOrderReplacesAndFindsChildren() {
		SortedFolderInfoList list = new SortedFolderInfoList(null);
		// Stored with a trailing slash and kept in string order, so "/a/x/" sorts before "/ab/"
		// because '/' comes before 'b'.
		for (String path : new String[] {"/b", "/a/x", "/ab", "/a", "/"}) list.addFolderInfo(info(path, 1));
		// "/a/" names the same folder as "/a", so it replaces that entry with size 5 instead of
		// adding one.
		list.addFolderInfo(info("/a/", 5));
		assertEquals("/=1 /a/=5 /a/x/=1 /ab/=1 /b/=1", paths(list));
		assertEquals(5, list.getFolderSize("/a"));
		assertEquals(-1, list.getFolderSize("/c"));
		// "/ab/" shares the prefix "/a" but is not a child of "/a".
		assertEquals("/a/x/=1", paths(list.getChildFoldersInfo("/a")));
	}

	@Test
	public void sortedListRenamesDeletesAndSubtractsSubtrees() {
		SortedFolderInfoList list = new SortedFolderInfoList(null);
		list.addFolderInfo(info("/", 100));
		list.addFolderInfo(info("/r/", 90));
		list.addFolderInfo(info("/r/a/", 30));
		list.addFolderInfo(info("/r/a/x/", 10));
		list.addFolderInfo(info("/r/b/", 60));
		// Renaming moves the whole subtree and re-sorts it after "/r/b/".
		list.renameFoldersName("/r/a", "/r/c");
		assertEquals("/=100 /r/=90 /r/b/=60 /r/c/=30 /r/c/x/=10", paths(list));
		assertEquals(60, list.getFolderSize("/r/b/"));

		list.subtractFoldersSize("/r/c/x", 4);
		// 4 comes off the folder and every ancestor (100→96, 90→86, 30→26, 10→6); the sibling b
		// keeps 60.
		assertEquals("/=96 /r/=86 /r/b/=60 /r/c/=26 /r/c/x/=6", paths(list));
		list.deleteFoldersInfo("/r/c");
		// Deleting "/r/c" drops its subtree and takes its 26 from each ancestor: 96→70, 86→60.
		assertEquals("/=70 /r/=60 /r/b/=60", paths(list));
	}

	@Test
	public void databaseSumsNestedFoldersAndReportsEachSubfolderFirst() throws Exception {
		// A folder of its own, so the root holds nothing but these files.
		File root = tmp.newFolder("x");
		file(root, "a/one", 100);
		file(root, "a/c/two", 20);
		file(root, "b/three", 5);
		file(root, "four", 1);
		db.requestCalculation(root.getPath());
		waitFor(() -> done.contains(root.getPath() + "/"));
		// Only the requested folder's direct subfolders are reported, then the folder itself;
		// "a/c/" is not reported. 126 = 100 + 20 + 5 + 1.
		assertEquals(Arrays.asList(root + "/a/", root + "/b/", root + "/"), done.subList(0, 3));
		assertEquals(126, db.getFolderInfo(root.getPath()).getTotalSize());
		assertEquals(120, db.getFolderInfo(root.getPath() + "/a").getTotalSize());
	}

	@Test
	public void databaseCountsUnreadableProcAndSysAsEmpty() throws Exception {
		// A missing folder, /proc and /sys all finish with size 0 instead of failing.
		for (String path : new String[] {tmp.getRoot() + "/missing", "/proc", "/sys"}) {
			db.requestCalculation(path);
			waitFor(() -> done.contains(path + "/"));
			assertEquals(0, db.getFolderInfo(path).getTotalSize());
		}
	}

	@Test
	public void stopCalculationStopsTheWorkerOfASecondRequest() throws Exception {
		file(tmp.getRoot(), "f", 1);
		db.requestCalculation(tmp.getRoot().getPath());
		// The second request replaces the worker of the first.
		db.requestCalculation(tmp.getRoot().getPath());
		shadowOf(Looper.getMainLooper()).idle();
		Thread worker = db.mThread;
		assertTrue(db.stopCalculation());
		assertFalse(worker.isAlive());
		// The cancelled walk of "/" stores no partial size.
		assertNull(db.getFolderInfo("/"));
	}

	@Test
	public void sorterPutsFoldersFirstBreaksTiesByNameAndKeepsTheOrder() throws Exception {
		File root = tmp.getRoot();
		ArrayList<ListItem> items = new ArrayList<>();
		items.add(new ListItem(file(root, "b.txt", 3)));
		items.add(new ListItem(file(root, "a.txt", 3)));
		items.add(new ListItem(file(root, "big.txt", 9)));
		items.add(new ListItem(tmp.newFolder("z")));
		items.add(new ListItem(tmp.newFolder("y")));
		Context app = RuntimeEnvironment.getApplication();
		FolderSorter sorter = new FolderSorter(app);
		// By default folders come first, each group by name.
		assertEquals("y z a.txt b.txt big.txt", names(sorter.sortListItems(items)));
		sorter.setSortOrder(FolderSorter.SORT_BY_SIZE);
		// By size, largest first, with ties such as a.txt and b.txt broken by name; the folders y
		// and z come last here.
		assertEquals("big.txt a.txt b.txt y z", names(sorter.sortListItems(items)));

		FolderSorter again = new FolderSorter(app);
		// A new sorter reads the saved order back; ordering by size is descending.
		assertEquals(FolderSorter.SORT_BY_SIZE, again.getSortOrder());
		assertFalse(again.isAscent());
	}

	static String names(List<ListItem> items) {
		StringBuilder s = new StringBuilder();
		for (ListItem item : items) s.append(item.getName()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void deleteFileOrFolderKeepsGoingAfterAFailure() throws Exception {
		file(tmp.getRoot(), "d/kept/f", 1);
		// "vanished" is listed but no longer on disk, as when another program deleted it first.
		File dir = new File(tmp.getRoot(), "d") {
			@Override
			public String[] list() {
				return new String[] {"vanished", "kept"};
			}
		};
		// Returns false because "vanished" cannot be deleted, yet "kept" and d itself are still
		// removed.
		assertFalse(MyUtil.deleteFileOrFolder(dir));
		assertFalse(dir.exists());

		// A folder whose contents cannot be listed is reported as not deleted, not a crash.
		file(tmp.getRoot(), "u/f", 1);
		File unreadable = new File(tmp.getRoot(), "u") {
			@Override
			public String[] list() {
				return null;
			}
		};
		assertFalse(MyUtil.deleteFileOrFolder(unreadable));
		// list() returning null leaves the folder in place and returns false.
		assertTrue(unreadable.exists());
	}

	@Test
	public void chartScalesSizesBeyondIntegerRange() {
		MyFolderListAdapter adapter = new MyFolderListAdapter(RuntimeEnvironment.getApplication());
		// 3 × Integer.MAX_VALUE does not fit in an int, so the chart has to scale sizes down.
		adapter.add(new ListItem(info("/big/", 3L * Integer.MAX_VALUE)));
		adapter.add(new ListItem(info("/small/", Integer.MAX_VALUE)));
		adapter.setAllDone(true);
		ProgressBar big = adapter.getView(0, null, null).findViewById(R.id.sizeChart);
		ProgressBar small = adapter.getView(1, null, null).findViewById(R.id.sizeChart);
		assertEquals(big.getMax(), big.getProgress());
		// The largest size fills its bar and one third of it shows a third, within 1 for rounding.
		assertEquals(big.getMax() / 3, small.getProgress(), 1);
	}

	@Test
	public void everyShippedConstantOfRIsPinnedToItsResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		TreeSet<String> unshipped = new TreeSet<>();
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				String name = type.getSimpleName() + "/" + field.getName();
				try {
					// Each constant's id must resolve to the resource of the same type and name.
					assertEquals("com.bravovex.foldersizechart:" + name, res.getResourceName(field.getInt(null)));
				} catch (Resources.NotFoundException e) {
					unshipped.add(name);
				}
			}
		}
		// Animations, styles, button art and the check box id are declared in R but used by no code.
		for (String name : unshipped) {
			assertTrue(name, name.matches("anim/.*|style/.*|drawable/(button_.*|skyline)|xml/button_.*|id/checkBox"));
		}
	}
}
