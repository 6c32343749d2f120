/*
 * Runs PushService under Robolectric and talks to it through the binder from onBind. The first
 * test checks that local notifications schedule one alarm per key, show their text when the saved
 * alarm intent is delivered, and disappear on cancel. The second starts a local HttpServer and
 * checks that the heartbeat posts the form fields and turns a non-empty reply into a notification.
 */
package com.platform.main.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import newsdk.base.DeviceUuidFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private PushService service;
    private IBTPush push;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.setupService(PushService.class);
        // In-process, asInterface returns the service's own stub, so calls run directly on the
        // test thread.
        push = IBTPush.Stub.asInterface(service.onBind(new Intent("com.platform.pushservice")));
        alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Stops the heartbeat thread so that it does not keep posting after the test.
        service.onDestroy();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void localNotificationShowsWhenItsAlarmComesAndIsCancelledByKey() throws Exception {
        push.addPush("Energy full", 60000, "energy");
        push.addPush("Raid soon", 120000, "raid");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The alarm due soonest is the 60000 ms "energy" one. Delivering its saved intent by hand
        // is how firing is simulated.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        service.onStartCommand(fired, 0, 2);
        assertEquals("Energy full", text(notifications.getAllNotifications().get(0)));
        push.cancelPush("raid");
        assertEquals(0, alarms.getScheduledAlarms().size());
        push.clear();
        // After the notification is shown, clear empties the notification manager.
        assertEquals(0, notifications.size());

        push.addPush("a", 1000, "a");
        push.addPush("b", 2000, "b");
        push.addPush("b again", 3000, "b");
        // The second "b" replaces the first "b" alarm, so two alarms remain.
        assertEquals(2, alarms.getScheduledAlarms().size());
        push.cancelAll();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void heartbeatPostsPidAndTokenAndShowsAReply() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only the first request gets text back, so two beats should produce exactly one
            // notification.
            byte[] reply = (bodies.size() == 1 ? "Event tonight" : "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            push.setPushPid("p9");
            push.setTickTime(1);
            // The URL is set last, so the first beat already carries pid p9 and runs on the
            // one-second tick.
            push.setPushUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/phone/sendnotifications");
            // Waits up to 5 s for a second post, which shows that the heartbeat repeats.
            for (int i = 0; i < 50 && bodies.size() < 2; i++) {
                Thread.sleep(100);
            }
            // The fields arrive form-encoded in the order they were added. A UUID contains only
            // hex digits and hyphens, so it needs no escaping.
            assertEquals("pid=p9&token=" + DeviceUuidFactory.getUUID(service), bodies.get(0));
            assertEquals(push.getPushToken(), DeviceUuidFactory.getUUID(service).toString());
            assertEquals(1, notifications.size());
            assertEquals("Event tonight", text(notifications.getAllNotifications().get(0)));
        } finally {
            server.stop(0);
        }
    }
}
