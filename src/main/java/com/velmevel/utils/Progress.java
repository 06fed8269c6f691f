/*
 * Keeps one app-wide spinner dialog in a static field: show is ignored while it is open, and
 * dismiss posts a message so that closing runs on the handler's looper thread.
 */
package com.velmevel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class Progress {
	private static ProgressDialog dialog = null;

	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
		}
	};

	public static void show(Context context, String title, String msg) {
		if (dialog == null) {
			dialog = ProgressDialog.show(context, title, msg, true, false);
		}
	}

	public static void dismiss() {
		handler.sendEmptyMessage(0);
	}

	public static void setMessage(String msg) {
		if (dialog != null) {
			dialog.setMessage(msg);
		}
	}
}
