/*
 * Helpers that drive the app under Robolectric: launching from the manifest's launcher intent,
 * logging in, switching tabs, tapping folders and grid cells, answering folder dialogs, and
 * writing JPEG files for the app to find. Each tap is followed by idle, because Robolectric's
 * paused main looper otherwise leaves posted work unrun; waitFor also sleeps so worker threads can
 * finish. Screens are chained by taking the intent the previous activity started and building that
 * activity with start. For that reason openLayout, openFolder, view and back are meant to be
 * called in that order on the same objects.
 */
package com.velmevel.secretgallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.velmevel.secretgallery.vo.ConstValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app the way a user does: from the launcher entry, through taps. */
public final class TestSupport {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads and the main looper run until cond holds (5 s at most). */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// Each round sleeps so worker threads can progress, then idles so that whatever they
		// posted to the main thread runs.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Fails here if the rounds ran out before cond held.
		assertTrue(cond.getAsBoolean());
	}

	/** Writes a real w x h JPEG, making its folder. */
	public static File jpeg(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A 40 x 30 JPEG whose EXIF orientation says it is to be turned 90 degrees. */
	public static File turnedJpeg(File file) throws Exception {
		// The image is 40 wide by 30 high, so code that honours the tag ends up with 30 by 40.
		ExifInterface exif = new ExifInterface(jpeg(file, 40, 30).getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return file;
	}

	static void clearHiddenRoot() {
		delete(new File(ConstValues.MAIN_PATH));
	}

	private static void delete(File f) {
		// listFiles is null for a plain file or a missing path, so the recursion stops there;
		// children go first because File.delete does not remove a non-empty directory.
		File[] childs = f.listFiles();
		for (File c : childs != null ? childs : new File[0]) {
			delete(c);
		}
		f.delete();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		// The class is loaded by the name in the intent's component, and setup takes the activity
		// through create, start and resume with that intent as its own.
		return (T) Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Starts the manifest's launcher activity. */
	static MainActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Logs in with the default password and opens the folder tabs it leads to. */
	static LayoutActivity openLayout() throws Exception {
		MainActivity main = launch();
		((android.widget.EditText) main.findViewById(R.id.main_password)).setText("0000");
		main.findViewById(R.id.main_login).performClick();
		LayoutActivity layout = start(shadowOf(main).getNextStartedActivity());
		idle();
		return layout;
	}

	/** Taps the row of the named folder in the current tab and opens the grid that it starts. */
	static ActivityController<GalleryFileActivity> openFolder(LayoutActivity layout, String tab, String name) throws Exception {
		ListView list = list(layout, tab);
		// The row is chosen by position alone; no row view or id is passed.
		list.performItemClick(null, indexOf(list.getAdapter(), name), 0);
		ActivityController<GalleryFileActivity> grid = Robolectric.buildActivity(GalleryFileActivity.class, shadowOf(layout).getNextStartedActivity()).setup();
		// The rows are waited for rather than assumed, until gallery_file_layout has at least one
		// child.
		waitFor(() -> ((ViewGroup) grid.get().findViewById(R.id.gallery_file_layout)).getChildCount() > 0);
		return grid;
	}

	/** Taps a cell outside select mode; the grid pauses behind the viewer that it starts. */
	static ImageActivity view(ActivityController<GalleryFileActivity> grid, int cell) throws Exception {
		cells(grid.get()).get(cell).performClick();
		// Pausing and stopping the grid matches what happens when the viewer covers it, and back
		// later restarts it from that state.
		grid.pause().stop();
		return start(shadowOf(grid.get()).getNextStartedActivity());
	}

	/** Hands the viewer's result (none after Back) to the grid and brings the grid back. */
	static void back(ActivityController<GalleryFileActivity> grid, ImageActivity viewer) {
		// The request intent is the viewer's own starting intent, so the grid's result is matched
		// to the request it made.
		shadowOf(grid.get()).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
		grid.restart().start().resume();
		idle();
	}

	/** Brings the tab to the front and returns its folder list. */
	static ListView list(LayoutActivity layout, String tab) {
		TabHost tabHost = layout.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTabByTag(tab);
		idle();
		// Only the tag "hidden" selects the hidden list's id; any other tag looks for gallery_list
		// inside the current tab.
		return tabHost.getCurrentView().findViewById(tab.equals("hidden") ? R.id.gallery_hidden_list : R.id.gallery_list);
	}

	static int indexOf(Adapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// && binds tighter than ||, so an item matches by its toString, or, if it is a
			// GalleryVO, by getName.
			if (adapter.getItem(i).toString().equals(name) || adapter.getItem(i) instanceof com.velmevel.secretgallery.vo.GalleryVO
					&& ((com.velmevel.secretgallery.vo.GalleryVO) adapter.getItem(i)).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** The grid's cells, row by row. */
	static List<ImageView> cells(GalleryFileActivity grid) {
		List<ImageView> cells = new ArrayList<ImageView>();
		LinearLayout layout = grid.findViewById(R.id.gallery_file_layout);
		for (int r = 0; r < layout.getChildCount(); r++) {
			// Every child of gallery_file_layout is taken as a row of ImageViews; index 0 is the
			// first cell of the first row, and counting runs across each row before moving to the
			// next.
			ViewGroup row = (ViewGroup) layout.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				cells.add((ImageView) row.getChildAt(c));
			}
		}
		return cells;
	}

	/** Taps the named entry of the folder list dialog that is showing. */
	static void chooseFolder(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.dialog_dir_list);
		list.performItemClick(null, indexOf(list.getAdapter(), name), 0);
		idle();
	}

	/** Taps the folder list's new-folder entry, types the name and presses Create. */
	static void chooseNewFolder(String name) {
		chooseFolder(RuntimeEnvironment.getApplication().getString(R.string.const_create_dir));
		// Picking the create entry opens a second dialog, which is now the latest one.
		Dialog input = ShadowDialog.getLatestDialog();
		((android.widget.EditText) input.findViewById(R.id.dialog_dir_input_name)).setText(name);
		input.findViewById(R.id.dialog_dir_input_create).performClick();
		idle();
	}
}
