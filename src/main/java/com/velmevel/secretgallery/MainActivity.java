/*
 * Gates entry to the gallery behind a password kept in the "secret" preference store. On creation
 * it makes the storage folders and wires the field and the button to one login check. Each start
 * seeds "0000" when no password is stored and resets both refresh flags to true. A match opens
 * LayoutActivity, and the menu opens SettingActivity.
 */
package com.velmevel.secretgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevel.secretgallery.vo.ConstValues;
import com.velmevel.utils.BaseActivity;
import com.velmevel.utils.Preference;
import com.velmevel.utils.StringUtils;

import java.io.File;

public class MainActivity extends Activity implements BaseActivity {

	private EditText password;
	private Button login;

	private Preference pref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Order matters: pref is built in initHelper before any listener exists, and the listeners
		// use the views found in initLayout, so initLayoutListener must run last.
		initData();
		initHelper();
		initLayout();
		initLayoutListener();
	}

	@Override
	protected void onStart() {
		super.onStart();

		String password = pref.getString("password");
		if (StringUtils.isEmpty(password)) {
			pref.putString("password", "0000");
		}
		// This runs on every start, so both flags are true again each time this screen becomes
		// visible.
		pref.putBoolean("galleryRefresh", true);
		pref.putBoolean("hiddenRefresh", true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The string resource id doubles as the item id, which is what the switch below matches.
		menu.add(0, R.string.menu_setting, 0, R.string.menu_setting);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case R.string.menu_setting :
			startActivity(new Intent(this, SettingActivity.class));
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public void initData() {
		String secretPath = ConstValues.MAIN_PATH;

		File file = new File(secretPath);
		if (!file.isDirectory()) {
			file.mkdirs();
			secretPath += "basic/";
			file = new File(secretPath);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
		}

	}

	@Override
	public void initHelper() {
		pref = new Preference(this, "secret");
	}

	@Override
	public void initLayout() {
		password = findViewById(R.id.main_password);
		login = findViewById(R.id.main_login);
	}

	@Override
	public void initLayoutListener() {
		password.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent) {
				        // Since && binds tighter than ||, this fires on the Done action or on an
				        // Enter key event; keyevent can be null for IME actions, hence the null
				        // check.
				        if (actionId == EditorInfo.IME_ACTION_DONE || keyevent != null && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				        	login();
				        }
				        // Returning false leaves the event unconsumed, so the editor's default
				        // action still runs after login.
				        return false;
					}
				});
		login.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						login();
					}
				});
	}

	private void login() {
		String pass = password.getText().toString();
		String savedPass = pref.getString("password");
		if (pass.equals(savedPass)) {
			startActivity(new Intent(this, LayoutActivity.class));
		} else {
			Toast.makeText(this, "Password is not accord", Toast.LENGTH_SHORT).show();
		}
	}
}
