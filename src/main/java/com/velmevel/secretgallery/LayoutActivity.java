/*
 * Lists media folders in two tabs and keeps SharedData in step with them. refresh runs from
 * onResume and on every tab change, and it starts LoadDirTask for the front tab only when that
 * tab's "<tag>Refresh" flag is set, clearing the flag first. The task walks the folders in the
 * background, then fills the tab's list and wires taps to GalleryFileActivity. Finally it either
 * stores the gallery rows for ImageActivity's Show dialog or hands the hidden files to
 * BackupService.
 */
package com.velmevel.secretgallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.velmevel.secretgallery.adapter.GalleryDirAdapter;
import com.velmevel.secretgallery.task.BackupService;
import com.velmevel.secretgallery.vo.ConstValues;
import com.velmevel.secretgallery.vo.GalleryVO;
import com.velmevel.secretgallery.vo.SharedData;
import com.velmevel.utils.BaseActivity;
import com.velmevel.utils.EnhancedAsyncTask;
import com.velmevel.utils.ImageUtils;
import com.velmevel.utils.Preference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two tabs, "gallery" (the folders of external storage that hold photos or videos) and "hidden"
 * (the folders in MAIN_PATH). A tab reloads when it comes to the front while its stored
 * "<tag>Refresh" flag is true, and a row tap opens that folder's grid in the tab's mode.
 */
public class LayoutActivity extends Activity implements BaseActivity, TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	/**
	 * Entries are compared with the lowercased text after the last dot, so "IMG.JPG" matches
	 * "jpg".
	 */
	private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "mp4", "3gp", "avi", "mkv", "mov", "wmv");

	private TabHost tabHost;

	private Preference pref;
	private SharedData sd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		initData();
		initHelper();
		initLayout();
		initLayoutListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void initData() {
		sd = (SharedData) getApplicationContext();
	}

	@Override
	public void initHelper() {
		pref = new Preference(this, "secret");
	}

	@Override
	public void initLayout() {
		tabHost = findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("gallery").setIndicator("Gallery").setContent(this));
		tabHost.addTab(tabHost.newTabSpec("hidden").setIndicator("Hidden").setContent(this));
	}

	@Override
	public void initLayoutListener() {
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public View createTabContent(String tag) {
		return getLayoutInflater().inflate(tag.equals("hidden") ? R.layout.gallery_hidden : R.layout.gallery, null);
	}

	@Override
	public void onTabChanged(String tag) {
		refresh();
	}

	private void refresh() {
		String mode = tabHost.getCurrentTabTag();
		// A flag never stored reads false, so a tab loads only after something has stored true for
		// it. Clearing the flag before the task starts keeps a second onResume or tab switch from
		// starting a second load for the same change.
		if (pref.getBoolean(mode + "Refresh")) {
			pref.putBoolean(mode + "Refresh", false);
			// getCurrentView is the content createTabContent built for this tab, and onPostExecute
			// looks up the list inside it.
			new LoadDirTask(this, mode, tabHost.getCurrentView()).execute();
		}
	}

	private class LoadDirTask extends EnhancedAsyncTask<Void, String, List<GalleryVO>, LayoutActivity> {
		private final String mode;
		private final boolean isHidden;
		private final View content;
		/**
		 * Both maps are keyed by a folder's absolute path: one holds the file count for the
		 * adapter, the other the file paths handed to the grid.
		 */
		private final Map<String, Integer> childSizeMap = new HashMap<String, Integer>();
		private final Map<String, String[]> childMap = new HashMap<String, String[]>();
		// every listed file; the hidden ones are what BackupService zips
		private final List<File> allFiles = new ArrayList<File>();

		public LoadDirTask(LayoutActivity target, String mode, View content) {
			super(target);
			this.mode = mode;
			this.content = content;
			isHidden = mode.equals("hidden");
			publishProgress(getString(R.string.progress_load_gallery));
		}

		@Override
		protected List<GalleryVO> doInBackground(LayoutActivity target, Void... params) {
			List<GalleryVO> list = new ArrayList<GalleryVO>();
			if (isHidden) {
				File[] dirs = new File(ConstValues.MAIN_PATH).listFiles();
				if (dirs != null) {
					// Sorting puts the rows in name order; a plain file lying in MAIN_PATH itself
					// gets no row.
					Arrays.sort(dirs);
					for (File dir : dirs) {
						if (dir.isDirectory()) {
							addFolder(dir, list);
						}
					}
				}
			} else {
				addFolder(Environment.getExternalStorageDirectory(), list);
			}
			return list;
		}

		/**
		 * Adds a row for dir: every file in hidden mode, its photos and videos otherwise, where a
		 * folder without any is left out and subfolders other than MAIN_PATH are searched too.
		 */
		private void addFolder(File dir, List<GalleryVO> list) {
			File[] childs = dir.listFiles();
			if (childs == null) {
				return;
			}
			// Sorting makes files[0], whose picture becomes the thumbnail, the first name in
			// order, and it also fixes the order of childList.
			Arrays.sort(childs);
			List<String> files = new ArrayList<String>();
			for (File f : childs) {
				if (f.isFile() && (isHidden || isMedia(f.getName()))) {
					files.add(f.getAbsolutePath());
					allFiles.add(f);
				} else if (f.isDirectory() && !isHidden && !(f.getAbsolutePath() + "/").equals(ConstValues.MAIN_PATH)) {
					addFolder(f, list);
				}
			}
			// Hidden mode keeps empty folders, which gives rows with a count of 0 and no
			// thumbnail.
			if (isHidden || files.size() > 0) {
				childSizeMap.put(dir.getAbsolutePath(), files.size());
				childMap.put(dir.getAbsolutePath(), files.toArray(new String[files.size()]));
				list.add(new GalleryVO(dir.getName(), dir.getAbsolutePath(), files.isEmpty() ? null : thumbnail(files.get(0))));
			}
		}

		private boolean isMedia(String name) {
			// With no dot, lastIndexOf gives -1 and the whole name is compared, so a file named
			// "mp4" counts as media.
			return MEDIA_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		}

		private Bitmap thumbnail(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The image is decoded at roughly a quarter of each side, which is enough for a list
			// row.
			options.inSampleSize = 4;
			Bitmap bitmap = ImageUtils.getFixedBitmap(path, options);
			// When the file does not decode as an image, as with a video, a video frame is tried
			// instead; that can also be null, leaving the row without a picture.
			return bitmap != null ? bitmap : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		}

		@Override
		protected void onPostExecute(LayoutActivity target, final List<GalleryVO> result) {
			ListView list = content.findViewById(isHidden ? R.id.gallery_hidden_list : R.id.gallery_list);
			list.setAdapter(new GalleryDirAdapter(LayoutActivity.this, R.layout.gallery_item, result, childSizeMap));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v, int index, long id) {
					pref.putBoolean("bind", true);
					Intent i = new Intent(LayoutActivity.this, GalleryFileActivity.class);
					i.putExtra("mode", mode);
					// The tapped row's path selects the sorted file list collected for that
					// folder.
					i.putExtra("childList", childMap.get(result.get(index).getPath()));
					startActivity(i);
				}
			});
			if (isHidden) {
				// allFiles holds every file of every hidden folder from this load, and
				// BackupService is started only after it is set, so it sees this list.
				sd.setBackup(allFiles);
				startService(new Intent(LayoutActivity.this, BackupService.class));
			} else {
				// This list is what ImageActivity offers as targets when showing a hidden file.
				sd.setGalleryList(result);
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only a single message is shown; the constructor publishes the loading text this way.
			if (values.length == 1) {
				mProgressDialog.setMessage(values[0]);
			}
		}
	}
}
