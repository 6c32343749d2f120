package com.platform.weixin;

import android.content.Context;
import android.util.Log;

import com.platform.main.sdk.base.InterfaceAndroid;

import org.json.JSONObject;

/**
 * Stand-in for the WeChat SDK, which is not rebuilt here; both shareWeixin find it by reflection.
 * It logs what it would share.
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    public static void initWX(InterfaceAndroid activity) {
        Log.i(TAG, "initWX " + activity.getPackageName());
    }

    public static void initWX(Context context) {
        Log.i(TAG, "initWX " + context.getPackageName());
    }

    public static void shareWeixin(JSONObject prms) {
        Log.i(TAG, "shareWeixin " + prms);
    }
}
