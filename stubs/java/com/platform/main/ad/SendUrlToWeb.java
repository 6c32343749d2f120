package com.platform.main.ad;

import android.util.Log;

/**
 * Stand-in for the ad network's install tracking, which is not rebuilt here: it logs the request.
 */
public class SendUrlToWeb {
    public static void request() {
        Log.i("SendUrlToWeb", "request");
    }
}
