package newsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.dorteria.fknsg.jp.android.Host;

import newsdk.base.BaseSdk;
import newsdk.base.SDKWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A game's activity as newsdk's host: it forwards its lifecycle to SDKWrapper, and the game calls
 * the SDK by method name. The log shows what reached the game side (tag AndroidNDKHelper). Start
 * the backend stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // Log lines, including what reached the game, go to standard output.
        ShadowLog.stream = System.out;
        Host.prepare();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWrapper.getShare().onCreate(activity);
        SDKWrapper.getShare().onStart();
        SDKWrapper.getShare().onResume();
        idle();

        BaseSdk sdk = BaseSdk.instances;
        sdk.initialize(new JSONObject());
        sdk.login(new JSONObject());
        sdk.logout(new JSONObject());

        SDKWrapper.getShare().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fknsg://gift?code=ABC")));
        SDKWrapper.getShare().onKeyDown(KeyEvent.KEYCODE_BACK);
        SDKWrapper.getShare().onLowMemory();
        SDKWrapper.getShare().onPause();
        SDKWrapper.getShare().onStop();
        idle();

        // An uncaught throw on a new thread goes to the default handler that the SDK installed.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("example crash");
        });
        crash.start();
        crash.join();
        // Gives the crash report 2 s to be posted before the test ends.
        Thread.sleep(2000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
