/*
 * Pops up a dialog whose OK button has no listener, so pressing it only closes the dialog and
 * tells the caller nothing.
 */
package com.velmevel.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Alert {

	/**
	 * A message with one OK button that closes it.
	 */
	public static void show(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message).setPositiveButton("OK", null);
		builder.create().show();
	}
}
