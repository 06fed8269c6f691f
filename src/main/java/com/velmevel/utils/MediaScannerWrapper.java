/*
 * Keeps a context, path and MIME type until scan, which passes them to
 * MediaScannerConnection.scanFile with no completion listener, so scan returns before the scan is
 * done.
 */
package com.velmevel.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to scan one file, so galleries list it.
 */
public class MediaScannerWrapper {
	private Context context;
	private String path;
	private String mimeType;

	public MediaScannerWrapper(Context context, String path, String mimeType) {
		this.context = context;
		this.path = path;
		this.mimeType = mimeType;
	}

	public void scan() {
		MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { mimeType }, null);
	}
}
