package com.velmevel.secretgallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app the way a user does: from the launcher entry, through taps. */
final class TestSupport {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads and the main looper run until cond holds (5 s at most). */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Writes a real w x h JPEG, making its folder. */
	static File jpeg(File file, int w, int h) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static void clearHiddenRoot() {
		delete(new File(ConstValues.MAIN_PATH));
	}

	private static void delete(File f) {
		File[] childs = f.listFiles();
		for (File c : childs != null ? childs : new File[0]) {
			delete(c);
		}
		f.delete();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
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
	static GalleryFileActivity openFolder(LayoutActivity layout, String tab, String name) throws Exception {
		((TabHost) layout.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		idle();
		ListView list = layout.findViewById(tab.equals("hidden") ? R.id.gallery_hidden_list : R.id.gallery_list);
		list.performItemClick(null, indexOf(list.getAdapter(), name), 0);
		GalleryFileActivity grid = start(shadowOf(layout).getNextStartedActivity());
		waitFor(() -> ((ViewGroup) grid.findViewById(R.id.gallery_file_layout)).getChildCount() > 0);
		return grid;
	}

	static int indexOf(Adapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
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
}
