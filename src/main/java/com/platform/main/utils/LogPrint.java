/*
 * Writes messages under the LogPrint tag only in debug builds; release builds log nothing.
 */
package com.platform.main.utils;

import android.util.Log;

import com.dorteria.fknsg.jp.android.BuildConfig;

public class LogPrint {
    private static final String TAG = "LogPrint";

    public static void d(String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
