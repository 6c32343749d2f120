package com.platform.main.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK, which is not rebuilt here: it logs what it would post.
 */
public class FBShare {
    private static final String TAG = "FBShare";
    private static FBShare instance;

    public static FBShare getInstance() {
        if (instance == null) {
            instance = new FBShare();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void share(JSONObject prms) {
        Log.i(TAG, "share " + prms);
    }
}
