package com.dorteria.fknsg.jp.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here: Host.prepare does the host's part, MainActivity
 * goes through create, start and resume, and the log shows what reached the game side (tag
 * AndroidNDKHelper). Then the game logs in, as it does after the start. Start the backend
 * stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's log to stdout, where the lines tagged AndroidNDKHelper show.
        ShadowLog.stream = System.out;
        Host.prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // Runs start-up work posted to the main looper before the login.
        shadowOf(Looper.getMainLooper()).idle();
        activity.login(new JSONObject());
        // Gives work off the main thread time to log before the test returns.
        Thread.sleep(2000);
    }
}
