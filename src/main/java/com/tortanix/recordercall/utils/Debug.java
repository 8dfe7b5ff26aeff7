/*
 * Writes error logs only in debug builds; release builds log nothing.
 */
package com.tortanix.recordercall.utils;

import android.util.Log;

import com.tortanix.recordercall.BuildConfig;

public class Debug {

	public static void e(String tag, String message) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, message);
		}
	}
}
