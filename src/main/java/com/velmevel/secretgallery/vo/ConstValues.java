/*
 * Holds the app's root folder on external storage, ending in a slash.
 */
package com.velmevel.secretgallery.vo;

import android.os.Environment;

public class ConstValues {
	public static final String MAIN_PATH =  Environment.getExternalStorageDirectory()+"/AlpSecretGallery/";
}
