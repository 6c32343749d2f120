/*
 * Drives the newsdk layer through SDKWrapper on a plain Activity under Robolectric. Host prepares
 * the icon, Wi-Fi, the push binder and the local backend. The tests read results from three
 * places: messages that reached the game side in the bridge's log, requests the backend received,
 * and Robolectric shadows for dialogs, alarms, windows, wake locks and started activities. Many
 * SDK effects are queued on the main looper, so tests call idle before checking them.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dorteria.fknsg.jp.android.Host;
import com.dorteria.fknsg.jp.android.R;

import java.util.List;

import newsdk.dispatcher.SDKDispatcherTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** newsdk's jobs: a host activity forwards its lifecycle to SDKWrapper. */
@RunWith(RobolectricTestRunner.class)
public class NewSdkTest {
    /**
     * Startup replaces the default uncaught-exception handler (the startup test expects
     * BaseSdk.DefaultExceptionHandler), so the previous handler is saved here and restored in
     * tearDown.
     */
    private Thread.UncaughtExceptionHandler handlerBefore;
    private Activity activity;
    private BaseSdk sdk;

    @Before
    public void setUp() throws Exception {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        // The backend starts before onCreate, and its request log is cleared, so awaitPost sees
        // this test's startup report and nothing from earlier tests.
        Host.backend();
        Host.prepare();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKWrapper.getShare().onCreate(activity);
        // Runs whatever onCreate queued on the main looper before the SDK instance is read.
        idle();
        sdk = BaseSdk.instances;
    }

    @After
    public void tearDown() {
        // Cancels the SDK's timer so it does not keep running into the next test.
        sdk.timer.cancel();
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        // Views added through the activity's window manager. Tests compare this count to tell
        // whether an overlay opened or closed.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void lifecycleIsForwardedOnTheMainLooper() throws Exception {
        // SDKFactory hands out SDKDispatcherTest, so that is the instance SDKWrapper forwards to.
        assertTrue(sdk instanceof SDKDispatcherTest);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        SDKWrapper.getShare().onStart();
        // onStart takes effect only after the looper runs, which shows the call was posted rather
        // than run directly.
        assertFalse(sdk.isTop);
        idle();
        assertTrue(sdk.isTop);
        SDKWrapper.getShare().onLowMemory();
        SDKWrapper.getShare().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fknsg://gift?code=A")));
        SDKWrapper.getShare().onPause();
        SDKWrapper.getShare().onStop();
        idle();
        // Of all the forwarded events, exactly one message reaches the game, and it is the
        // ActionType 13 warning shown in the next assertion.
        assertEquals(1, Host.gameSide().size());
        assertEquals("{\"ActionType\":\"13\",\"isSystemWarning\":\"1\"}", Host.lastToGame().toString());
        // Pausing and stopping release the wake lock taken at startup; resuming acquires a new
        // one.
        assertFalse(wakeLock.isHeld());
        assertFalse(sdk.isTop);
        SDKWrapper.getShare().onResume();
        idle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        SDKWrapper.getShare().onKeyDown(KeyEvent.KEYCODE_MENU);
        idle();
        // The menu key opens the exit confirmation dialog, identified here by its exact message
        // text.
        assertEquals("确认退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void startUpReadsGameConfigReportsAndBindsPush() throws Exception {
        String report = Host.awaitPost("/phone/getstart/");
        // The startup report goes to /phone/getstart/ and carries the WIFI network type that
        // Host.prepare set up.
        assertTrue(report, report.contains("type=StartUp") && report.contains("network=WIFI"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof BaseSdk.DefaultExceptionHandler);
        // The push token and the SDK's UUID are expected to be the same string.
        assertEquals(BaseSdk.getUuid(null), BaseSdk.getPushToken());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        int shortcuts = 0;
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts++;
            }
        }
        // Startup broadcasts exactly one install-shortcut intent.
        assertEquals(1, shortcuts);
    }

    @Test
    public void platformActionsAnswerTheGame() throws Exception {
        sdk.initialize(new JSONObject());
        sdk.login(new JSONObject());
        sdk.logout(new JSONObject());
        ((SDKDispatcherTest) sdk).onGotError(3);
        List<JSONObject> messages = Host.gameSide();
        // Each action answers the game in call order: initialize, login with an empty sid, and
        // logout each report errornu 0.
        assertEquals("{\"errornu\":\"0\",\"ActionType\":\"1\"}", messages.get(0).toString());
        assertEquals("{\"sid\":\"\",\"errornu\":\"0\",\"ActionType\":\"2\"}", messages.get(1).toString());
        assertEquals("{\"errornu\":\"0\",\"ActionType\":\"8\"}", messages.get(2).toString());
        // onGotError(3) is expected to report errornu "1", not the error code itself.
        assertEquals("1", messages.get(3).getString("errornu"));
        sdk.exit(new JSONObject());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming exit calls System.exit, which stopAtExit turns into an exception. The
        // ActionType 7 message and the finishing activity are what remain to check.
        Host.stopAtExit(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertEquals("{\"ActionType\":\"7\"}", Host.lastToGame().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceFactsForTheGame() throws Exception {
        // These static getters accept null arguments.
        JSONObject info = new JSONObject(BaseSdk.getDeviceInfo(null));
        assertEquals("com.dorteria.fknsg.jp.android", info.getString("PackageName"));
        assertEquals("1.0", info.getString("AppVersion"));
        assertEquals("fknsg_google", info.getString("FileName"));
        assertEquals("WIFI", info.getString("Network"));
        assertEquals(BaseSdk.getUuid(null), info.getString("UUID"));
        assertEquals(BaseSdk.getUuid(null), DeviceUuidFactory.getUUID(activity).toString());
        // The device id is expected to be empty here.
        assertEquals("", BaseSdk.getIMEI(null));
        assertEquals("filename=fknsg_google\n",
                new String(Base64.decode(BaseSdk.getFileData(new JSONObject().put("filename", "platform.ini")), Base64.DEFAULT)));
        assertNull(BaseSdk.getFileData(new JSONObject().put("filename", "missing.ini")));
        assertEquals(activity.getFilesDir().getAbsolutePath(), BaseSdk.getWritablePath(null));
        assertEquals("1.0", BaseSdk.getVersion());
        assertEquals("com.dorteria.fknsg.jp.android", BaseSdk.getPN());
        // getLength counts the characters of the "string" value, so "hello" gives 5.
        assertEquals(5, BaseSdk.getLength("{\"string\":\"hello\"}"));
        assertTrue(BaseSdk.getAssetManager() == activity.getAssets());
        BaseSdk.bt_log(new JSONObject("{\"log\":\"shown\",\"logLevel\":\"release\"}"));
        // A message logged at release level is still written under BaseSdk.tag.
        assertTrue(Host.logs(BaseSdk.tag).contains("shown"));
    }

    @Test
    public void openUrlCallCopyRestartAndQuit() throws Exception {
        sdk.openUrl(new JSONObject().put("url", "https://example.com/"));
        assertEquals(Uri.parse("https://example.com/"), shadowOf(activity).getNextStartedActivity().getData());
        sdk.call(new JSONObject().put("url", "555"));
        // call turns the bare number "555" into a tel: URI.
        assertEquals(Uri.parse("tel:555"), shadowOf(activity).getNextStartedActivity().getData());
        sdk.copyStringToPasteboard(new JSONObject().put("string", "copied "));
        // The copied text is expected without its trailing space.
        assertEquals("copied", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Restarting sets an alarm that relaunches the host activity's class and then calls
        // System.exit.
        Host.stopAtExit(() -> sdk.restartApplication(new JSONObject()));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Activity.class.getName(), relaunch.getComponent().getClassName());
        Host.stopAtExit(() -> sdk.quit(new JSONObject()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localNotificationsGoThroughThePushService() throws Exception {
        sdk.addLocalNotification(new JSONObject("{\"body\":\"Raid soon\",\"key\":\"raid\",\"time\":30}"));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // A local notification becomes one alarm through the push binder that Host.prepare
        // registered for bindService.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        sdk.cancelLocalNotification(new JSONObject("{\"key\":\"raid\"}"));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        sdk.addLocalNotification(new JSONObject("{\"body\":\"b\",\"key\":\"b\",\"time\":2}"));
        sdk.cancelAllLocalNotification(null);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // A ticktime of 1 in proMap makes initPush start a heartbeat quickly enough for awaitPost
        // to catch it.
        sdk.proMap.put("ticktime", 1);
        sdk.initPush();
        idle();
        String heartbeat = Host.awaitPost("/phone/sendnotifications");
        sdk.setTickTime(0);
        assertTrue(heartbeat, heartbeat.contains("token=" + BaseSdk.getUuid(null)));
    }

    @Test
    public void videoWithoutAnAssetFails() throws Exception {
        sdk.playVideo(new JSONObject("{\"path\":\"assets/missing.mp4\"}"));
        // A video asset that does not exist is reported to the game as ActionType 12 with flag -1.
        assertEquals("{\"ActionType\":\"12\",\"flag\":-1}", Host.lastToGame().toString());
    }

    @Test
    public void customWebViewOpensAndCloses() throws Exception {
        int before = windows().size();
        sdk.openCustomWebView(new JSONObject("{\"url\":\"https://example.com/n\",\"webW\":0,\"webH\":0,"
                + "\"webPx\":0,\"webPy\":0,\"showCloseBtn\":\"1\",\"showBg\":\"0\"}"));
        View layout = windows().get(before);
        Display display = activity.getWindowManager().getDefaultDisplay();
        // With zero width and height, the web view is expected to take 80 percent of the display
        // in each direction.
        assertEquals((int) (display.getWidth() * 0.8), layout.getLayoutParams().width);
        assertEquals((int) (display.getHeight() * 0.8), layout.getLayoutParams().height);
        // showBg "0" hides the border image.
        assertEquals(View.GONE, layout.findViewById(R.id.webborderImageView).getVisibility());
        WebView web = layout.findViewById(R.id.system_webview);
        assertEquals("https://example.com/n", shadowOf(web).getLastLoadedUrl());
        layout.findViewById(R.id.webview_close_imageview).performClick();
        // The close button removes the web view's window.
        assertEquals(before, windows().size());
        sdk.openCustomWebView(new JSONObject("{\"url\":\"https://example.com/n\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"}"));
        web = windows().get(before).findViewById(R.id.system_webview);
        // A link carrying close=1 closes the view instead of loading; the last loaded URL stays
        // the original, and the activity keeps running.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/n?close=1");
        assertEquals(before, windows().size());
        assertEquals("https://example.com/n", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        sdk.openCustomWebView(new JSONObject("{\"url\":\"https://example.com/n\",\"webPx\":-1,\"showCloseBtn\":\"1\",\"showBg\":\"1\"}"));
        // A negative webPx is expected to open no window at all.
        assertEquals(before, windows().size());
    }

    @Test
    public void logosShowInTurnThenTheGameIsTold() throws Exception {
        int before = windows().size();
        sdk.showLogoView(new JSONObject());
        ImageView logo = windows().get(before).findViewById(R.id.imageView_logo);
        assertEquals(64, logo.getDrawable().getIntrinsicWidth());
        // While the logo is showing, nothing has been sent to the game yet.
        assertTrue(Host.gameSide().isEmpty());
        idle();
        assertEquals(before, windows().size());
        // Once the looper runs, the logo window is gone and the game receives ActionType 15.
        assertEquals("{\"ActionType\":\"15\"}", Host.lastToGame().toString());
    }

    @Test
    public void javaCrashIsReportedToTheConfiguredCrashHost() throws Exception {
        sdk.setCrashInfo(new JSONObject("{\"role\":\"r1\"}"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("bad"));
        String report = Host.awaitPost("/index.php");
        // After setCrashInfo, a Java crash goes to /index.php; the report starts with role r1,
        // then env java and pl unity.
        assertTrue(report, report.startsWith("POST /index.php\n  role=r1\n  env=java\n  pl=unity"));
    }

    @Test
    public void weixinShareAndShareBack() throws Exception {
        sdk.shareWeixin(new JSONObject("{\"title\":\"t\"}"));
        // Sharing first initialises sharing with the package name, then passes the JSON through
        // unchanged. Both steps appear in the ShareHelper log.
        assertEquals(List.of("initWX com.dorteria.fknsg.jp.android", "shareWeixin {\"title\":\"t\"}"), Host.logs("ShareHelper"));
        BaseSdk.shareBack();
        // shareBack tells the game with ActionType 11.
        assertEquals("{\"ActionType\":\"11\"}", Host.lastToGame().toString());
    }
}
