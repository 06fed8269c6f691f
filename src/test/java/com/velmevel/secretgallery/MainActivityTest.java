/*
 * Drives the login screen and the password settings screen through their views, as a user would.
 * The first test empties the hidden root so the launch counts as a first start. It then checks the
 * stored default, the created basic folder, a rejected wrong password and a login through the
 * keyboard's Done action. The second test reaches the settings screen from the menu and uses save
 * to read back which of four dialogs each entry produces. It also checks that the password changes
 * only after the confirmation's positive button.
 */
package com.velmevel.secretgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velmevel.secretgallery.vo.ConstValues;
import com.velmevel.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartStoresDefaultPasswordAndOnlyTheRightOneLogsIn() throws Exception {
		// Everything under MAIN_PATH is removed first, so the basic/ folder asserted below must
		// have been made by this launch.
		TestSupport.clearHiddenRoot();
		MainActivity main = TestSupport.launch();
		assertEquals("0000", new Preference(main, "secret").getString("password"));
		assertTrue(new File(ConstValues.MAIN_PATH + "basic/").isDirectory());

		EditText password = main.findViewById(R.id.main_password);
		password.setText("1234");
		main.findViewById(R.id.main_login).performClick();
		assertEquals("Password is not accord", ShadowToast.getTextOfLatestToast());
		// A rejected password shows only a toast, and no activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());

		password.setText("0000");
		// Pressing Done on the keyboard logs in just as the button does, opening LayoutActivity.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(LayoutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingChecksEachFieldAndSavesOnlyAfterYes() throws Exception {
		MainActivity main = TestSupport.launch();
		shadowOf(main).clickMenuItem(R.string.menu_setting);
		SettingActivity setting = TestSupport.start(shadowOf(main).getNextStartedActivity());
		Preference pref = new Preference(setting, "secret");

		assertEquals(R.string.alert_enter_all_info, save(setting, "0000", "", ""));
		assertEquals(R.string.alert_current_password_disaccord, save(setting, "9999", "1111", "1111"));
		assertEquals(R.string.alert_password_disaccord, save(setting, "0000", "1111", "2222"));
		// Fields that all match reach the confirm dialog, but nothing is stored yet, as the next
		// assert shows.
		assertEquals(R.string.confirm_save, save(setting, "0000", "1111", "1111"));
		assertEquals("0000", pref.getString("password"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("1111", pref.getString("password"));
		assertTrue(setting.isFinishing());
	}

	/** Fills the three fields, presses Save and returns the string id of the dialog's message. */
	private int save(SettingActivity setting, String current, String password, String confirm) {
		((EditText) setting.findViewById(R.id.setting_current_pass)).setText(current);
		((EditText) setting.findViewById(R.id.setting_password)).setText(password);
		((EditText) setting.findViewById(R.id.setting_confirm_password)).setText(confirm);
		setting.findViewById(R.id.setting_save).performClick();
		TestSupport.idle();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The message text is compared with each candidate's resolved string; 0 means none
		// matched, which fails the caller's assertEquals.
		for (int id : new int[] { R.string.alert_enter_all_info, R.string.alert_current_password_disaccord, R.string.alert_password_disaccord, R.string.confirm_save }) {
			if (setting.getString(id).equals(message)) {
				return id;
			}
		}
		return 0;
	}
}
