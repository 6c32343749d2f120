package com.platform.main.ad;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Party ad-tracking SDK, which is not rebuilt here: it logs each event.
 */
public class PartyAD {
    private static final String TAG = "PartyAD";
    private static PartyAD instance;

    public static PartyAD getInstance() {
        if (instance == null) {
            instance = new PartyAD();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public void reportNewRole() {
        Log.i(TAG, "reportNewRole");
    }

    public void reportEnterGame() {
        Log.i(TAG, "reportEnterGame");
    }
}
