package com.platform.main.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Play billing, which is not rebuilt here. It answers unpaid: every purchase
 * is reported to the game as not made, naming the product that GooglePayOrder holds for the asked
 * price.
 */
public class GooglePay {
    private static final String TAG = "GooglePay";
    private static GooglePay instance;

    public static GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init " + GooglePayOrder.getPayUrl() + " " + GooglePayOrder.getCurrency());
    }

    public void pay(JSONObject prms) {
        String price = prms.optString("price");
        JSONObject json = new JSONObject();
        try {
            json.put("functionName", "payBack");
            json.put("productId", GooglePayOrder.getCode(price));
            json.put("price", price);
            json.put("result", "unpaid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
    }

    /** It starts no activity of its own, so no result is its. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
    }
}
