package com.easyndk.classes;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the bridge to the game's Lua side (in the native library, not rebuilt here). It
 * keeps the receiver that the game calls by method name, and hands each message for the game to
 * the log, tag "AndroidNDKHelper", one line "method json", so a run shows what the game received.
 */
public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";
    private static Object receiver;

    public static void SetNDKReciever(Object reciever) {
        receiver = reciever;
    }

    public static void SetNDKReciever(Object reciever, Activity activity) {
        receiver = reciever;
    }

    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        Log.i(TAG, methodToCall + " " + paramList);
    }
}
