package org.go3k.utilities;

import android.app.Activity;

/**
 * Stand-in for the engine's web view helper, which is not rebuilt here: it takes the activity and
 * does nothing with it.
 */
public class ZYWebView {
    public static void setActivity(Activity act) {
    }
}
