package com.easyndk.classes;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the bridge to the game's Lua side (in the native library, not rebuilt here). No game
 * calls the receiver here; each message for the game goes to the log, tag "AndroidNDKHelper", one
 * line "method json", so a run shows what the game received.
 */
public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";
    public static void SetNDKReciever(Object reciever) {
    }

    public static void SetNDKReciever(Object reciever, Activity activity) {
    }

    public static void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
        Log.i(TAG, methodToCall + " " + paramList);
    }
}
