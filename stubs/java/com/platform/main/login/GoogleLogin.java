package com.platform.main.login;

import com.platform.main.sdk.base.InterfaceAndroid;

import java.util.UUID;

/**
 * Stand-in for the Google sign-in service, which is not rebuilt here. Each sign-in issues a new
 * one-time authorization code and hands it to the activity, which passes it on to the game.
 */
public class GoogleLogin {
    private static GoogleLogin instance;

    public static GoogleLogin getInstance() {
        if (instance == null) {
            instance = new GoogleLogin();
        }
        return instance;
    }

    public void login(InterfaceAndroid activity) {
        activity.onGotAuthorizationCode(UUID.randomUUID().toString(), "");
    }
}
