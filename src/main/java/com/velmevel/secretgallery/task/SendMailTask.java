package com.velmevel.secretgallery.task;

import android.app.Activity;
import android.app.Dialog;

import com.velmevel.secretgallery.R;
import com.velmevel.secretgallery.utils.GMailSender;
import com.velmevel.utils.Alert;
import com.velmevel.utils.EnhancedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendMailTask extends EnhancedAsyncTask<String, String, Void, Activity> {
	private Dialog dialog = null;
	private File[] files = null;
	private boolean sent = false;

	public SendMailTask(Activity target, Dialog dialog, File[] files) {
		super(target);

		this.dialog = dialog;
		this.files = files;

		// The dialog cannot be cancelled by the user while the mail is being sent.
		mProgressCancelable = false;
		publishProgress(target.getString(R.string.progress_send));
	}

	@Override
	protected Void doInBackground(Activity target, String... params) {
		// params[0] is the recipient address, so executing with no arguments throws here.
		String toAddress = params[0];

		GMailSender sender = new GMailSender("sender@example.com", "YOUR_MAIL_PASSWORD");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A send failure is printed, and onPostExecute alerts the user of it.
		try {
			String body = "======================================\n";
			body += "this mail was sent at " + sdf.format(new Date()) + "\n";
			body += "======================================\n";
			sender.sendMail("AlpSecretGallery", // 메일 제목
					body, // 메일 내용
					"sender@example.com", // 보내는 사람
					toAddress, // 받는 사람
					files // 첨부파일
			);
			sent = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Activity target, Void result) {
		// Closes the caller's dialog whether or not the mail was sent, and alerts when it was not.
		dialog.dismiss();
		if (!sent) {
			Alert.show(target, target.getString(R.string.alert), target.getString(R.string.alert_mail_fail));
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (values.length == 1) {
			mProgressDialog.setMessage(values[0]);
		}
	}
}
