package com.platform.main.ad;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Fox ad-tracking SDK, which is not rebuilt here: it logs each event.
 */
public class FoxAD {
    private static final String TAG = "FoxAD";
    private static FoxAD instance;

    public static FoxAD getInstance() {
        if (instance == null) {
            instance = new FoxAD();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void reportNewRole() {
        Log.i(TAG, "reportNewRole");
    }

    public void reportEnterGame() {
        Log.i(TAG, "reportEnterGame");
    }
}
