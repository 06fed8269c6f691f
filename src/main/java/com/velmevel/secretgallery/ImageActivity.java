/*
 * Opens the file named by the intent's "path" extra and acts on it according to its "mode" extra.
 * initData reads both extras and the application's SharedData, and initLayout decodes the bitmap
 * and relabels Hide to Show in "hidden" mode. The listeners run the three actions. Hide and Show
 * pick a target folder in a dialog and pass it to move, while Delete removes the file directly;
 * both end in finishWithoutFile, which raises the refresh flags that LayoutActivity reads from the
 * same "secret" preferences. Mail stores the typed address and passes the file to SendMailTask
 * after a size check.
 */
package com.velmevel.secretgallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.velmevel.secretgallery.task.SendMailTask;
import com.velmevel.secretgallery.vo.ConstValues;
import com.velmevel.secretgallery.vo.GalleryVO;
import com.velmevel.secretgallery.vo.SharedData;
import com.velmevel.utils.Alert;
import com.velmevel.utils.BaseActivity;
import com.velmevel.utils.Confirm;
import com.velmevel.utils.FileUtils;
import com.velmevel.utils.ImageUtils;
import com.velmevel.utils.Preference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the photo at "path" upright. Hide (Show in "hidden" mode) moves it into a chosen folder,
 * Delete removes it, and both end with result 100 and the "path" so the grid drops it. Mail sends
 * it.
 */
public class ImageActivity extends Activity implements BaseActivity {

	private ImageView image;
	private Button btnHide, btnDelete, btnMail;

	private String path;
	private String mode;

	private Preference pref;
	private SharedData sd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);

		// The order matters: initLayout reads path and mode, so initData must run first, and the
		// listeners use pref, which initHelper creates.
		initData();
		initHelper();
		initLayout();
		initLayoutListener();
	}

	@Override
	public void initData() {
		path = getIntent().getStringExtra("path");
		// mode is later compared with equals and never checked for null, so callers must pass a
		// "mode" extra.
		mode = getIntent().getStringExtra("mode");
		sd = (SharedData) getApplicationContext();
	}

	@Override
	public void initHelper() {
		// This is the same preferences name LayoutActivity opens, so the flags written by
		// finishWithoutFile are the ones its tabs check.
		pref = new Preference(this, "secret");
	}

	@Override
	public void initLayout() {
		image = findViewById(R.id.image);
		btnHide = findViewById(R.id.image_hide);
		btnDelete = findViewById(R.id.image_delete);
		btnMail = findViewById(R.id.image_mail);

		image.setImageBitmap(ImageUtils.getFixedBitmap(path));
		if (mode.equals("hidden")) {
			btnHide.setText(getString(R.string.show));
		}
	}

	@Override
	public void initLayoutListener() {
		btnHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// folder name -> folder path: the gallery folders when showing, the hidden ones
				// and a last entry for a new one when hiding
				final List<String> dirList = new ArrayList<String>();
				final Map<String, String> pathMap = new HashMap<String, String>();
				// In Show mode the choices are the folders the gallery tab found on its last load,
				// taken from SharedData, and there is no entry for a new folder. A later folder
				// with the same name overwrites the earlier one's path in pathMap, so both rows
				// lead to the same place.
				if (mode.equals("hidden")) {
					for (GalleryVO vo : sd.getGalleryList()) {
						dirList.add(vo.getName());
						pathMap.put(vo.getName(), vo.getPath());
					}
				} else {
					// listFiles returns null when MAIN_PATH is missing or unreadable; the empty
					// array keeps the loop from throwing and leaves only the new-folder entry.
					File[] childs = new File(ConstValues.MAIN_PATH).listFiles();
					for (File f : childs != null ? childs : new File[0]) {
						if (f.isDirectory()) {
							dirList.add(f.getName());
							pathMap.put(f.getName(), f.getPath());
						}
					}
					// This entry has no key in pathMap, which is how the item listener tells it
					// apart from a real folder.
					dirList.add(getString(R.string.const_create_dir));
				}

				final Dialog dialog = new Dialog(ImageActivity.this);
				dialog.setContentView(R.layout.dialog_dir_list);
				dialog.setTitle(getString(R.string.title_select_directory));
				ListView list = dialog.findViewById(R.id.dialog_dir_list);
				list.setAdapter(new ArrayAdapter<String>(ImageActivity.this, android.R.layout.simple_list_item_1, dirList));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> av, View v, int index, long id) {
						dialog.dismiss();
						// Any name found in pathMap is an existing folder; only the new-folder
						// entry falls through to the name dialog.
						if (pathMap.containsKey(dirList.get(index))) {
							move(pathMap.get(dirList.get(index)));
							return;
						}
						final Dialog inputDialog = new Dialog(ImageActivity.this);
						inputDialog.setContentView(R.layout.dialog_dir_input);
						inputDialog.setTitle(getString(R.string.title_enter_dir_name));
						final EditText editName = inputDialog.findViewById(R.id.dialog_dir_input_name);
						Button btnCreate = inputDialog.findViewById(R.id.dialog_dir_input_create);
						btnCreate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// MAIN_PATH is joined by plain concatenation, so it must end with
								// a separator; a typed name of "Fresh" gives MAIN_PATH + "Fresh".
								// If the folder already exists, mkdirs makes nothing new and the
								// move goes into the existing folder.
								File dir = new File(ConstValues.MAIN_PATH + editName.getText().toString());
								dir.mkdirs();
								inputDialog.dismiss();
								move(dir.getPath());
							}
						});
						inputDialog.show();
					}
				});
				dialog.show();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Confirm.show(ImageActivity.this, getString(R.string.alert), getString(R.string.alert_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// finishWithoutFile runs whatever delete returns, so the grid drops the
						// path in every case.
						new File(path).delete();
						finishWithoutFile();
					}
				});
			}
		});

		btnMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Dialog inputDialog = new Dialog(ImageActivity.this);
				inputDialog.setContentView(R.layout.dialog_dir_input);
				inputDialog.setTitle(getString(R.string.title_enter_email_address));
				final EditText editName = inputDialog.findViewById(R.id.dialog_dir_input_name);
				Button btnSend = inputDialog.findViewById(R.id.dialog_dir_input_create);
				// An address never stored reads as "", so the field starts empty the first time.
				editName.setText(pref.getString("address"));
				btnSend.setText(getString(R.string.send));
				btnSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final String address = editName.getText().toString().trim();
						// The address is saved before the size check, so it is kept even when the
						// file is refused.
						pref.putString("address", address);
						final File[] files = new File[] { new File(path) };
						// Dividing the byte count by 1024 twice gives megabytes. A file of
						// 26,214,400 bytes is 25.00 and is refused because the limit is inclusive,
						// while 5,242,880 bytes is 5.00 and goes on to the confirm dialog.
						float size = files[0].length() / 1024F / 1024F;
						if (size >= 25) {
							Alert.show(ImageActivity.this, getString(R.string.alert), getString(R.string.alert_size_over1) + " " + String.format("%.2f", size) + "MB.\n " + getString(R.string.alert_size_over2));
						} else {
							Confirm.show(ImageActivity.this, getString(R.string.confirm), getString(R.string.confirm_mail1) + " " + String.format("%.2f", size) + "MB.\n" + getString(R.string.confirm_mail2), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The task receives the address dialog along with the one-file
									// array, and the address as its only parameter.
									new SendMailTask(ImageActivity.this, inputDialog, files).execute(address);
								}
							});
						}
					}
				});
				inputDialog.show();
			}
		});
	}

	/**
	 * Moves the file into dirPath: hiding turns every "." of its name into "@ext@", showing turns
	 * them back. The original is deleted only after the copy succeeds.
	 */
	private void move(String dirPath) {
		File file = new File(path);
		// Hiding "p1.jpg" gives "p1@ext@jpg", and showing "x@ext@jpg" gives "x.jpg". Every dot is
		// replaced, so "a.b.jpg" becomes "a@ext@b@ext@jpg" and turns back the same way.
		String name = mode.equals("hidden") ? file.getName().replace("@ext@", ".") : file.getName().replace(".", "@ext@");
		try {
			FileUtils.copy(file, new File(dirPath, name));
			file.delete();
			finishWithoutFile();
		} catch (IOException e) {
			// After a failed copy the activity stays open and sets no result, so the grid keeps
			// the file.
			e.printStackTrace();
		}
	}

	private void finishWithoutFile() {
		// Both tabs are flagged because a move changes the source side and the target side, and
		// the next refresh of either tab in LayoutActivity reloads it.
		pref.putBoolean("hiddenRefresh", true);
		pref.putBoolean("galleryRefresh", true);
		// Result code 100 with "path" is what the caller reads to remove that file from its grid.
		setResult(100, new Intent().putExtra("path", path));
		finish();
	}
}
