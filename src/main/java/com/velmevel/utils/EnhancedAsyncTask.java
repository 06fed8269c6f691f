/*
 * Keeps the target for the task's whole life and routes the background work and the result through
 * the two-argument methods that subclasses implement.
 */
package com.velmevel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask that hands its target to each step. While mProgressDialogEnabled, a progress
 * dialog opens before the work and closes after it; subclasses set its text with
 * mProgressDialog.setMessage from onProgressUpdate.
 */
public abstract class EnhancedAsyncTask<Params, Progress, Result, Target> extends AsyncTask<Params, Progress, Result> {
	protected Target mTarget;
	protected ProgressDialog mProgressDialog;
	protected boolean mProgressDialogEnabled = true;
	protected boolean mProgressCancelable = true;

	public EnhancedAsyncTask(Target target) {
		mTarget = target;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressDialogEnabled) {
			// The target is cast to Context here, so a task with the dialog enabled needs a
			// Context target. Both flags are read only at this point, so they must be set before
			// execute.
			mProgressDialog = ProgressDialog.show((Context) mTarget, "", "", true, mProgressCancelable);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		return doInBackground(mTarget, params);
	}

	protected abstract Result doInBackground(Target target, Params... params);

	@Override
	protected final void onPostExecute(Result result) {
		// The dialog is closed before the subclass sees the result; it stays null when the dialog
		// was disabled.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		onPostExecute(mTarget, result);
	}

	protected void onPostExecute(Target target, Result result) {
	}
}
