/*
 * Looks up the window manager from the given context and returns its default display.
 */
package com.velmevel.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DeviceUtils {

	public static Display getDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
