/*
 * Reads and writes string values in one private SharedPreferences file, defines the key names
 * SendUrl and GiftCode, and logs each access.
 */
package com.platform.main.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.platform.main.sdk.src.SdkBaseActivity;

public class SaveData {
    public static final String SendUrl = "sendUrl";
    public static final String GiftCode = "giftCode";

    private static String fileName = "com.dorteria.fknsg.jp.android.savedata";

    public static void writeData(String key, String value) {
        LogPrint.d("Save Info:" + key + ", " + value);
        // Uses the instance that SdkBaseActivity.getInstance() returns, so it can only be called
        // after that activity's onCreate.
        SharedPreferences mySharedPreferences = SdkBaseActivity.getInstance().getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String readData(String key) {
        SharedPreferences mySharedPreferences = SdkBaseActivity.getInstance().getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        // A missing key yields an empty string, so callers cannot tell it apart from a stored
        // empty value.
        String value = mySharedPreferences.getString(key, "");
        LogPrint.d("Read Info:" + key + ", " + value);
        return value;
    }
}
