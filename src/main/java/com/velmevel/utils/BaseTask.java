/*
 * Task that does no background work and returns null; when it ends, a stored exception, if set, is
 * shown as its full stack trace in a long toast.
 */
package com.velmevel.utils;

import android.app.Activity;
import android.widget.Toast;

class BaseTask extends EnhancedAsyncTask<String, String, String, Activity> {
	private Exception e = null;

	public BaseTask(Activity target) {
		super(target);
	}

	@Override
	protected String doInBackground(Activity target, String... args) {
		return null;
	}

	@Override
	protected void onPostExecute(Activity target, String result) {
		if (e != null) {
			Toast.makeText(target, StringUtils.getStackTrace(e), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Only a single message is shown, and only when a dialog exists.
		if (values.length == 1) {
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(values[0]);
			}
		}

	}
}
