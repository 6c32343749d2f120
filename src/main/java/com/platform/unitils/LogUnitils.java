/*
 * Prints log text only while the static logEnable flag is true, and that flag starts out false.
 */
package com.platform.unitils;

import android.util.Log;

public class LogUnitils {

	public static boolean logEnable = false;

	public static void printLog(String logText) {
		if (logEnable) {
			System.out.println(logText);
		}
	}

	public static void printLog(String tag, String logText) {
		if (logEnable) {
			Log.v(tag, logText);
		}
	}

}
