/*
 * Lets the user replace the stored password in the "secret" preference store. Save checks, in
 * order, that all three fields are filled, that the current entry matches the stored password, and
 * that the new password matches its confirmation; the first failing check shows its alert. The new
 * password is written and the screen closed only after the user accepts a confirmation dialog.
 * Cancel closes without writing.
 */
package com.velmevel.secretgallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velmevel.utils.Alert;
import com.velmevel.utils.BaseActivity;
import com.velmevel.utils.Confirm;
import com.velmevel.utils.Preference;
import com.velmevel.utils.StringUtils;

public class SettingActivity extends Activity implements BaseActivity {

	private EditText editCurrentPassword;
	private EditText editPassword;
	private EditText editConfirmPassword;
	private Button btnSave;
	private Button btnCancel;

	private Preference pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		initData();
		initHelper();
		initLayout();
		initLayoutListener();
	}

	/**
	 * Empty: this screen needs no folders or data before its views are set up.
	 */
	@Override
	public void initData() {

	}

	@Override
	public void initHelper() {
		pref = new Preference(this, "secret");
	}

	@Override
	public void initLayout() {
		editCurrentPassword = findViewById(R.id.setting_current_pass);
		editPassword = findViewById(R.id.setting_password);
		editConfirmPassword = findViewById(R.id.setting_confirm_password);
		btnSave = findViewById(R.id.setting_save);
		btnCancel = findViewById(R.id.setting_cancel);
	}

	@Override
	public void initLayoutListener() {
		btnSave.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String savedPass = pref.getString("password");
						String currentPassword = editCurrentPassword.getText().toString();
						String password = editPassword.getText().toString();
						String confirmPassword = editConfirmPassword.getText().toString();
						// Emptiness is checked first, so an empty current-password field reports
						// missing info rather than a mismatch.
						if (!StringUtils.isEmpty(currentPassword) && !StringUtils.isEmpty(password) && !StringUtils.isEmpty(confirmPassword)) {
							// The match is exact: with "0000" stored, typing "0000 " fails here
							// with the current-password alert.
							if (currentPassword.equals(savedPass)) {
								if (password.equals(confirmPassword)) {
									// Nothing is stored yet; the write waits for the dialog
									// listener below.
									Confirm.show(SettingActivity.this, getString(R.string.confirm), getString(R.string.confirm_save),
												new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														// password is captured from the click handler, so it
														// must stay unassigned after its declaration for the
														// inner class to use it.
														pref.putString("password", password);
														finish();
													}
												});
								} else {
									Alert.show(SettingActivity.this, getString(R.string.alert), getString(R.string.alert_password_disaccord));
								}
							} else {
								Alert.show(SettingActivity.this, getString(R.string.alert), getString(R.string.alert_current_password_disaccord));
							}
						} else {
							Alert.show(SettingActivity.this, getString(R.string.alert), getString(R.string.alert_enter_all_info));
						}
					}
				});
		btnCancel.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						finish();
					}
				});
	}

}
