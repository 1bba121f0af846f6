/*
 * Starts the app through the package manager's launch intent, so whichever activity the manifest
 * marks as launcher is built, then waits until the list adapter reports every size done or 30
 * seconds pass. The wait advances Robolectric's paused main looper and also sleeps in real time,
 * so other threads get time to post their results. Afterwards it prints the rows, renders the
 * window to a PNG and tears the activity down.
 */
package com.bravovex.foldersizechart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;

/**
 * The host's part of a start: launches the app from its manifest's launcher entry as Android
 * would, waits up to 30 s for the sizes of the shown folder, prints the list and writes a
 * screenshot to target/screenshot.png. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is loaded by name from the intent's component; the cast below throws
		// ClassCastException if it is not MainActivity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		MainActivity activity = (MainActivity) controller.get();
		long end = System.currentTimeMillis() + 30000;
		// On timeout the loop just ends, and rows still being measured print the pending mark.
		while (!((MyFolderListAdapter) activity.mListView.getAdapter()).mAllDone && System.currentTimeMillis() < end) {
			// idleFor moves the main looper clock 100 ms ahead and runs what was posted by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}

		System.out.println("[" + ((TextView) activity.findViewById(R.id.rootFolder)).getText() + "]");
		ListAdapter adapter = activity.mListView.getAdapter();
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		for (int i = 0; i < adapter.getCount(); i++) {
			ListItem item = (ListItem) adapter.getItem(i);
			// A negative size means not yet measured; otherwise 1234567 prints as 1,234,567 in an
			// English locale.
			System.out.printf("%-24s %s %15s%n", item.getName() + (item.isFolder() ? "/" : ""), format.format(item.getDate()),
					item.getSize() < 0 ? "(計算中)" : String.format("%,d", item.getSize()));
		}

		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws if setup left the decor with zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop().destroy();
	}
}
