/*
 * Builds and shows a two-button confirm dialog that the back key can't close; the shorter
 * overloads fall back to Yes and No labels and default listeners.
 */
package com.velmevel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class Confirm {

	public static void show(Context context, String title, String message, String positiveBtn, String negativeBtn, OnClickListener positiveListener, OnClickListener negativeListener) {

		// With no positive listener, pressing the positive button shows an alert whose message is
		// that button's label, e.g. Yes.
		if (positiveListener == null) {
			positiveListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Alert.show(context, "", positiveBtn);
				}
			};
		}

		// With no negative listener, the negative button just cancels the dialog.
		if (negativeListener == null) {
			negativeListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false).setPositiveButton(positiveBtn, positiveListener).setNegativeButton(negativeBtn, negativeListener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void show(Context context, String title, String message, OnClickListener positiveListener, OnClickListener negativeListener) {
		show(context, title, message, "Yes", "No", positiveListener, negativeListener);
	}

	/**
	 * Passing null here makes the negative button use the cancel default.
	 */
	public static void show(Context context, String title, String message, OnClickListener positiveListener) {
		show(context, title, message, "Yes", "No", positiveListener, null);
	}
}
