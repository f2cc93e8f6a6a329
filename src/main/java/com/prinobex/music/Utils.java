package com.prinobex.music;

import android.util.Log;

public class Utils {

	/** Writes a debug message to the log. */
	public static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
