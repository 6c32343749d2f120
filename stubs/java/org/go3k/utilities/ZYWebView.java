package org.go3k.utilities;

import android.app.Activity;

/**
 * Stand-in for the engine's web view helper: it only keeps the activity that it is given.
 */
public class ZYWebView {
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }
}
