package com.dorteria.fknsg.jp.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.BackendServer;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.push.PushService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, and what the tests read back: the game side (the bridge's
 * log) and the backend stand-in's requests.
 */
public class Host {
    /**
     * One buffer for all tests, because the backend is started once per JVM and keeps printing
     * into it; backend() clears it before each test.
     */
    private static final ByteArrayOutputStream posts = new ByteArrayOutputStream();
    private static BackendServer backend;

    /**
     * An adaptive launcher icon for the package manager, a connected Wi-Fi network, and the push
     * service's binder for bindService, as a device gives them.
     */
    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new AdaptiveIconDrawable(null, app.getDrawable(R.drawable.ic_launcher)));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // This makes getTypeName give "WIFI", the value the start-up report and the device info
        // are checked for.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        PushService push = Robolectric.setupService(PushService.class);
        // An intent bound to PushService's component gets this binder, as it would from a running
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), push.onBind(null));
    }

    /** The messages that reached the game side, in order. */
    public static List<JSONObject> gameSide() throws JSONException {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG)) {
            // The bridge logs each line as "method json"; this drops the first 16 characters and
            // so expects the method receiveCallBack.
            messages.add(new JSONObject(item.msg.substring("receiveCallBack ".length())));
        }
        return messages;
    }

    public static JSONObject lastToGame() throws JSONException {
        List<JSONObject> messages = gameSide();
        // With no messages, this throws IndexOutOfBoundsException.
        return messages.get(messages.size() - 1);
    }

    public static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The backend stand-in on the settings' port, with no requests seen yet. */
    public static void backend() throws IOException {
        // Port 17801 can be bound only once, so later calls only clear the requests seen.
        if (backend == null) {
            backend = new BackendServer(new PrintStream(posts, true));
            backend.start(17801);
        }
        posts.reset();
    }

    /** The first request to path that the backend gets within 5 s, as it prints it. */
    public static String awaitPost(String path) throws InterruptedException {
        // 50 tries 100 ms apart give the 5 s.
        for (int i = 0; i < 50; i++) {
            // The lookahead keeps "POST " at the head of each piece, so each piece is one printed
            // request.
            for (String request : posts.toString().split("(?=POST )")) {
                // The newline after the path makes the match exact, so a longer path with the same
                // start is not taken.
                if (request.startsWith("POST " + path + "\n")) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no POST " + path + " in:\n" + posts);
    }

    /** Runs job and stops it at System.exit, which would end the test process. */
    public static void stopAtExit(Runnable job) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            job.run();
            // fail throws an AssertionError, which the catch below does not swallow.
            fail("no System.exit");
        } catch (SecurityException e) {
        } finally {
            System.setSecurityManager(null);
        }
    }
}
