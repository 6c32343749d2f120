package com.dorteria.fknsg.jp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.platform.main.sdk.base.InterfaceAndroid;
import com.platform.sdklib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The app's jobs through MainActivity, as the game drives it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Start-up installs its own crash handler, so the previous one is kept here and put back after
     * each test.
     */
    private Thread.UncaughtExceptionHandler handlerBefore;
    private ActivityController<MainActivity> controller;
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        Host.backend();
        Host.prepare();
    }

    @After
    public void tearDown() {
        if (act != null) {
            // Each started activity runs a timer, cancelled here so it cannot fire into the next
            // test.
            act.timer.cancel();
        }
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        act = controller.get();
        // Runs start-up tasks posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private File lib(String suffix) {
        // The game library and its ".remove" and ".update" markers sit side by side under
        // files/Resources.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Resources/libgame.so" + suffix);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startUpReportsLaunchInstallsCrashHandlerAndBindsPush() throws Exception {
        start();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // A report reads as "POST path", then one "  key=value" line per field.
        String report = Host.awaitPost("/phone/getStart/");
        assertTrue(report, report.contains("extend=afterLoadLib") && report.contains("network=WIFI"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof InterfaceAndroid.DefaultExceptionHandler);
        assertEquals(InterfaceAndroid.getUuid(), InterfaceAndroid.getPushToken());
        assertTrue(wakeLock.isHeld());
        assertTrue(act.isTop);
        for (String tag : new String[] {"SendUrlToWeb", "FBShare", "FoxAD", "PartyAD"}) {
            assertFalse(tag, Host.logs(tag).isEmpty());
        }
        // A second launch must not add a second shortcut: two creates give one INSTALL_SHORTCUT
        // broadcast. The second activity's timer is cancelled at once.
        Robolectric.buildActivity(MainActivity.class).create().get().timer.cancel();
        int shortcuts = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts++;
                assertEquals("Sanguo", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        assertEquals(1, shortcuts);
        // Pause lets the wake lock go; stop clears isTop.
        controller.pause();
        assertFalse(wakeLock.isHeld());
        controller.stop();
        assertFalse(act.isTop);
    }

    @Test
    public void startUpRemovesMarkedLibraryThenLoadsTheUpdate() throws Exception {
        write(lib(""), "old");
        // An empty ".remove" marker is enough for start-up to delete both the library and the
        // marker.
        write(lib(".remove"), "");
        start();
        assertFalse(lib("").exists() || lib(".remove").exists());
        act.timer.cancel();
        // Cleared so tearDown does not cancel this timer a second time.
        act = null;

        write(lib(".update"), "new");
        // A text file cannot load as a native library. An UnsatisfiedLinkError naming its path
        // shows the update was moved into place first. If no error comes, the file checks below
        // still run.
        try {
            Robolectric.buildActivity(MainActivity.class).create();
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage(), e.getMessage().contains(lib("").getPath()));
        }
        assertFalse(lib(".update").exists());
        assertEquals("new", new String(Files.readAllBytes(lib("").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void backKeyAsksThenTellsTheGameToQuit() throws Exception {
        start().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog texts are checked verbatim.
        assertEquals("确认退出游戏", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so idling runs it before "luaQuit" is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("luaQuit", Host.lastToGame().getString("functionName"));
    }

    @Test
    public void restartSchedulesThisActivityAndQuits() throws Exception {
        start();
        Host.stopAtExit(() -> act.restartApplication(new JSONObject()));
        AlarmManager alarms = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        // The relaunch is an alarm whose PendingIntent targets MainActivity.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        Host.stopAtExit(() -> act.quit(new JSONObject()));
        assertTrue(act.isFinishing());
    }

    @Test
    public void javaCrashPostsCrashInfoFirst() throws Exception {
        // Crash-info fields lead the report, ahead of env and pl, so startsWith depends on that
        // order.
        start().setCrashInfo(new JSONObject("{\"server\":\"s7\"}"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String report = Host.awaitPost("/index.php");
        assertTrue(report, report.startsWith("POST /index.php\n  server=s7\n  env=java\n  pl=google"));
        assertTrue(report, report.contains("exception=boom"));
    }

    @Test
    public void javaCrashBeforeCrashInfoIsStillReported() throws Exception {
        start();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("early"));
        String report = Host.awaitPost("/index.php");
        // With no crash info set, env=java is the first field.
        assertTrue(report, report.startsWith("POST /index.php\n  env=java\n"));
    }

    @Test
    public void javaCrashWithoutCrashHostStillEndsThroughThePreviousHandler() throws Exception {
        // With no crashHost, the handler must still hand the crash to the previous handler and
        // kill the process.
        ReflectionHelpers.<Map<String, Object>>getField(start(), "proMap").remove("crashHost");
        List<Throwable> previous = new ArrayList<Throwable>();
        Throwable crash = new IllegalStateException("no host");
        act.new DefaultExceptionHandler(act, (thread, ex) -> previous.add(ex)).uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), previous);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void nativeCrashSendsDumpWithDeviceFields() throws Exception {
        start();
        File dump = new File(act.getFilesDir(), "crash.dmp");
        // Base64.DEFAULT ends with a newline, so "MDMP" becomes "TURNUA==\n".
        write(dump, "MDMP");
        InterfaceAndroid.onCrashed(new JSONObject().put("dumpPath", dump.getPath()).put("scene", "battle").toString());
        String report = Host.awaitPost("/index.php");
        assertTrue(report, report.contains("env=cpp") && report.contains("scene=battle") && report.contains("filename=fknsg_google"));
        assertTrue(report, report.contains("MODEL=" + Build.MODEL) && report.contains("BOARD=" + Build.BOARD));
        assertTrue(report, report.contains("minidump=" + Base64.encodeToString("MDMP".getBytes(), Base64.DEFAULT)));
    }

    @Test
    public void deviceFactsForTheGame() throws Exception {
        start();
        assertEquals(InterfaceAndroid.getUuid(), InterfaceAndroid.getUuid());
        // 36 is the UUID text form: 32 hex digits and 4 hyphens.
        assertEquals(36, InterfaceAndroid.getUuid().length());
        // No IMEI is available here, so "" is expected.
        assertEquals("", InterfaceAndroid.getIMEI());
        assertEquals("1.0", InterfaceAndroid.getVersion());
        assertEquals(Build.MODEL, InterfaceAndroid.getModel());
        assertEquals(Build.VERSION.RELEASE, InterfaceAndroid.getSysVersion());
        assertEquals("com.dorteria.fknsg.jp.android", InterfaceAndroid.getPN());
        assertEquals(Locale.getDefault().toString(), InterfaceAndroid.getLocalLang());
        assertFalse(InterfaceAndroid.getSDCardPath().isEmpty());
        // getLength counts the "string" field: "abc" gives 3, and no field gives 0.
        assertEquals(3, InterfaceAndroid.getLength("{\"string\":\"abc\"}"));
        assertEquals(0, InterfaceAndroid.getLength("{}"));
        assertEquals("WIFI", act.getNetwork());
        // True only when both the class and the method exist.
        assertTrue(act.checkMethodInfo(new JSONObject().put("classname", MainActivity.class.getName()).put("funcname", "openUrl")));
        assertFalse(act.checkMethodInfo(new JSONObject().put("classname", "no.Such").put("funcname", "openUrl")));
    }

    @Test
    public void localIpAddressIsThisDevicesIpv4() throws Exception {
        // Needs a real non-loopback IPv4 interface on the machine running the test.
        InetAddress address = InetAddress.getByName(start().getLocalIpAddress());
        assertTrue(address instanceof Inet4Address);
        assertFalse(address.isLoopbackAddress());
        assertTrue(NetworkInterface.getByInetAddress(address) != null);
    }

    @Test
    public void filesReadAndDumpsDeleted() throws Exception {
        start();
        File dir = new File(act.getFilesDir(), "dumps");
        write(new File(dir, "a.dmp"), "dump");
        write(new File(dir, "a.txt"), "text");
        // readFileByLines gives Base64 of the file and readFileByBytes gives the plain text; a
        // missing file gives "".
        assertEquals("dump", new String(Base64.decode(act.readFileByLines(dir + "/a.dmp"), Base64.DEFAULT)));
        assertEquals("text", act.readFileByBytes(dir + "/a.txt"));
        assertEquals("", act.readFileByLines(dir + "/missing"));
        // Only .dmp files are deleted; the .txt stays.
        InterfaceAndroid.deleteFoder(dir);
        assertFalse(new File(dir, "a.dmp").exists());
        assertTrue(new File(dir, "a.txt").exists());
    }

    @Test
    public void openUrlCallAndCopy() throws Exception {
        start().openUrl(new JSONObject().put("url", "https://example.com/news"));
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
        // call adds "tel:", and the pasteboard text is trimmed.
        act.call(new JSONObject().put("url", "12345"));
        assertEquals(Uri.parse("tel:12345"), shadowOf(act).getNextStartedActivity().getData());
        act.copyStringToPasteboard(new JSONObject().put("string", " code42 "));
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code42", clip.getText().toString());
    }

    @Test
    public void localNotificationsGoThroughThePushService() throws Exception {
        // time is in seconds and may have a fraction: 90.5 gives 90000 ms, so the half second is
        // dropped.
        start().addLocalNotification(new JSONObject("{\"body\":\"Energy full\",\"key\":\"energy\",\"time\":90.5}"));
        AlarmManager alarms = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        long due = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - android.os.SystemClock.elapsedRealtime();
        assertEquals(90000, due);
        // Cancelling an unknown key leaves the other alarm alone.
        act.cancelLocalNotification(new JSONObject("{\"key\":\"other\"}"));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        act.cancelLocalNotification(new JSONObject("{\"key\":\"energy\"}"));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        act.addLocalNotification(new JSONObject("{\"body\":\"a\",\"key\":\"a\",\"time\":1}"));
        act.addLocalNotification(new JSONObject("{\"body\":\"b\",\"key\":\"b\",\"time\":2}"));
        // null is accepted as the parameters.
        act.cancelAllLocalNotification(null);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void videoSkipFinishesWithFlagZero() throws Exception {
        // A 1000 ms length lets the player prepare. The skip button is the first Button in the
        // window.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start().playVideo(new JSONObject("{\"path\":\"assets/platform/logo/1.png\",\"icon\":\"assets/platform/logo/2.png\"}"));
        Button skip = (Button) find(act.getWindow().getDecorView(), Button.class);
        RelativeLayout layout = (RelativeLayout) skip.getParent();
        skip.performClick();
        assertEquals(0, Host.lastToGame().getInt("flag"));
        assertEquals("playFinish", Host.lastToGame().getString("functionName"));
        // Finishing removes the video layout from the window.
        assertEquals(null, layout.getParent());
    }

    @Test
    public void videoErrorFinishesOnceWithFlagMinusOne() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        start().playVideo(new JSONObject("{\"path\":\"platform/logo/1.png\"}"));
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(act, "videoPlayer");
        shadowOf(player).invokeErrorListener(1, 0);
        // An error must end playback with exactly one message to the game.
        List<JSONObject> messages = Host.gameSide();
        assertEquals(1, messages.size());
        assertEquals(-1, messages.get(0).getInt("flag"));
    }

    @Test
    public void videoWithoutPathOrAssetFails() throws Exception {
        // An empty request and a missing file each send one finish with flag -1.
        start().playVideo(new JSONObject());
        act.playVideo(new JSONObject("{\"path\":\"missing.mp4\"}"));
        List<JSONObject> messages = Host.gameSide();
        assertEquals(2, messages.size());
        assertEquals(-1, messages.get(0).getInt("flag"));
        assertEquals(-1, messages.get(1).getInt("flag"));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
    }

    /**
     * Searches depth-first and returns the first match in child order, or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void customWebViewOpensHandlesLinksAndCloses() throws Exception {
        // showCloseBtn "0" hides the close button and showBg "1" shows the border.
        start().openCustomWebView(new JSONObject("{\"url\":\"https://example.com/notice\",\"webW\":400,\"webH\":300,"
                + "\"webPx\":10,\"webPy\":20,\"showCloseBtn\":\"0\",\"showBg\":\"1\"}"));
        List<View> windows = windows();
        LinearLayout layout = (LinearLayout) windows.get(windows.size() - 1);
        assertEquals(View.GONE, layout.findViewById(R.id.webview_close_imageview).getVisibility());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.webborderImageView).getVisibility());
        WebView web = layout.findViewById(R.id.system_webview);
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
        // A link with a non-web scheme opens an activity; a web link loads in the same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat?uin=1");
        assertEquals("mqqwpa://im/chat?uin=1", shadowOf(act).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/page?reload=1");
        assertEquals("https://example.com/page?reload=1", shadowOf(web).getLastLoadedUrl());
        int open = windows.size();
        act.closeCustomWebView(null);
        assertEquals(open - 1, windows().size());
        // The test expects an open without showBg to leave the window count unchanged.
        act.openCustomWebView(new JSONObject("{\"url\":\"https://example.com/notice\",\"showCloseBtn\":\"1\"}"));
        assertEquals(open - 1, windows().size());
        act.openCustomWebView(new JSONObject("{\"url\":\"https://example.com/x\",\"showCloseBtn\":\"1\",\"showBg\":\"1\"}"));
        windows = windows();
        web = windows.get(windows.size() - 1).findViewById(R.id.system_webview);
        Display display = act.getWindowManager().getDefaultDisplay();
        // Without webW and webH the view takes 80% of the display, so a 1080 by 1920 display gives
        // 864 by 1536.
        assertEquals((int) (display.getWidth() * 0.8), web.getRootView().getLayoutParams().width);
        assertEquals((int) (display.getHeight() * 0.8), web.getRootView().getLayoutParams().height);
        // A "close=1" link closes the window without loading, and the activity keeps running.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/x?close=1");
        assertEquals(open - 1, windows().size());
        assertEquals("https://example.com/x", shadowOf(web).getLastLoadedUrl());
        assertFalse(act.isFinishing());
    }

    @Test
    public void giftLinkIsSentAtOnceAndAgainOnceInTheHall() throws Exception {
        start();
        // A link in a new intent reaches the game at once, with its query fields as keys.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fknsg://gift?code=ABC123&server=3")));
        JSONObject back = Host.lastToGame();
        assertEquals("giftCodeBack", back.getString("functionName"));
        assertEquals("ABC123", back.getString("code"));
        // Type "2" sends the stored link again. A second "2" and a launch without data send
        // nothing more.
        act.handleInfonFromLua(new JSONObject("{\"type\":\"2\"}"));
        assertEquals(2, Host.gameSide().size());
        assertEquals("3", Host.lastToGame().getString("server"));
        act.handleInfonFromLua(new JSONObject("{\"type\":\"2\"}"));
        assertEquals(2, Host.gameSide().size());
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(2, Host.gameSide().size());
    }

    @Test
    public void gameEventsReachShareAndAdTracking() throws Exception {
        // Type "5" goes to sharing with the whole message.
        start().receiveInformationFromLua(new JSONObject("{\"type\":\"5\",\"text\":\"won\"}"));
        assertTrue(Host.logs("FBShare").contains("share {\"type\":\"5\",\"text\":\"won\"}"));
        act.handleInfonFromLua(new JSONObject("{\"type\":\"1\"}"));
        act.handleInfonFromLua(new JSONObject("{\"type\":\"2\"}"));
        // Type "1" reports a new role and type "2" reports entering the game; only FoxAD also logs
        // onResume.
        assertEquals(List.of("init", "onResume", "reportNewRole", "reportEnterGame"), Host.logs("FoxAD"));
        assertEquals(List.of("init", "reportNewRole", "reportEnterGame"), Host.logs("PartyAD"));
        // An empty message and type "6" add nothing.
        act.handleInfonFromLua(new JSONObject("{}"));
        act.handleInfonFromLua(new JSONObject("{\"type\":\"6\"}"));
        assertEquals(4, Host.logs("FoxAD").size());
    }

    @Test
    public void payGoesToGooglePlayWithTheProductForThePrice() throws Exception {
        // codenum gives how many codeN and priceN pairs are read.
        start().initialize(new JSONObject("{\"payUrl\":\"http://127.0.0.1:17801/pay\",\"currency\":\"JPY\",\"codenum\":\"2\","
                + "\"code0\":\"gem_s\",\"price0\":\"120\",\"code1\":\"gem_l\",\"price1\":\"600\"}"));
        assertEquals(List.of("init http://127.0.0.1:17801/pay JPY"), Host.logs("GooglePay"));
        // Price "600" pairs with "gem_l". "unpaid" is the result this test expects.
        act.pay(new JSONObject("{\"price\":\"600\"}"));
        JSONObject back = Host.lastToGame();
        assertEquals("payBack", back.getString("functionName"));
        assertEquals("gem_l", back.getString("productId"));
        assertEquals("unpaid", back.getString("result"));
    }

    @Test
    public void initializeWithAMissingPriceLeavesPayUninitialised() throws Exception {
        // codenum says 2 but price1 is missing, so GooglePay is never initialised.
        start().initialize(new JSONObject("{\"payUrl\":\"u\",\"currency\":\"JPY\",\"codenum\":\"2\",\"code0\":\"a\",\"price0\":\"1\"}"));
        assertTrue(Host.logs("GooglePay").isEmpty());
    }

    @Test
    public void lowMemoryTellsTheGame() throws Exception {
        start().onLowMemory();
        // The message is compared as a whole string, so key order counts.
        assertEquals("{\"functionName\":\"lowMemory\",\"isSystemWarning\":\"1\"}", Host.lastToGame().toString());
        long before = InterfaceAndroid.timeI;
        Thread.sleep(1500);
        // timeI must keep rising within 1.5 s, which shows it is updated in the background.
        assertTrue(InterfaceAndroid.timeI > before);
    }

    @Test
    public void weixinShareAndShareBack() throws Exception {
        start().shareWeixin(new JSONObject("{\"title\":\"t\"}"));
        // initWX runs with the package name before the share.
        assertEquals(List.of("initWX com.dorteria.fknsg.jp.android", "shareWeixin {\"title\":\"t\"}"), Host.logs("ShareHelper"));
        InterfaceAndroid.shareBack();
        assertEquals("shareBack", Host.lastToGame().getString("functionName"));
    }

    @Test
    public void loginErrorsAndLogoutReachTheGame() throws Exception {
        start().onGotError(7);
        // errorCode stays a number, and functionName is added last, as sendToLua puts it.
        assertEquals("{\"errorCode\":7,\"functionName\":\"onGotError\"}", Host.lastToGame().toString());
        act.login(new JSONObject());
        JSONObject first = Host.lastToGame();
        assertEquals("onGotAuthorizationCode", first.getString("functionName"));
        assertFalse(first.getString("code").isEmpty());
        act.login(new JSONObject());
        // Each login must bring a fresh code.
        assertNotEquals(first.getString("code"), Host.lastToGame().getString("code"));
        act.logout();
        assertEquals("logoutCallBack", Host.lastToGame().getString("functionName"));
    }
}
