/*
 * The d and e methods discard their messages; only printProductInfo writes, logging the library
 * name and version at info level.
 */
package com.weltato.pushsdk;

import android.util.Log;

public class CustomLog {
	public static void d(String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void e(String msg) {
	}

	public static void e(String tag, String msg) {
	}

	static void printProductInfo() {
		Log.i(CommonUtilities.LIBRARY_NAME, "v" + CommonUtilities.VERSION);
	}
}
