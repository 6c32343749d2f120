/*
 * Bridges the game's platform calls to Google sign-in and the shared SDK base class. Initialize,
 * pay and exit go to base-class methods, and login goes through GoogleLogin. Sign-in results and
 * logout are packed into JSON with a functionName and sent to the game through AndroidNDKHelper
 * under the "receiveCallBack" selector.
 */
package com.dorteria.fknsg.jp.android;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.login.GoogleLogin;
import com.platform.main.sdk.src.SdkBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity on Google Play.
 */
public class MainActivity extends SdkBaseActivity {

    @Override
    public void initialize(JSONObject prms) {
        initSDK(prms);
    }

    @Override
    public void login(JSONObject prms) {
        accountLogin();
    }

    @Override
    protected void accountLogin() {
        // The sign-in runs against this activity, and its outcome comes back through
        // onGotAuthorizationCode or onGotError.
        GoogleLogin.getInstance().login(this);
    }

    @Override
    public void logout() {
        logoutCallBack();
    }

    @Override
    public void pay(JSONObject prms) {
        recharge(prms);
    }

    @Override
    public void exit(JSONObject prms) {
        doExit();
    }

    @Override
    public String getPlatform() {
        return "google";
    }

    @Override
    public void logoutCallBack() {
        // Logout carries no data, so the game receives only the functionName.
        sendToLua(new JSONObject(), "logoutCallBack");
    }

    @Override
    public void onGotAuthorizationCode(String code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToLua(json, "onGotAuthorizationCode");
    }

    @Override
    public void onGotError(int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorCode", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToLua(json, "onGotError");
    }

    /**
     * Adds the functionName key to the caller's own object before sending it. If that put fails,
     * the error is only printed and the message still goes out without the name.
     */
    private void sendToLua(JSONObject json, String functionName) {
        try {
            json.put("functionName", functionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", json);
    }
}
