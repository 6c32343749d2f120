/*
 * Runs a bound service whose IBTPush binder does two jobs. For local notifications, addPush
 * records key and text in the push_pending preferences and sets a wake-up alarm whose intent
 * restarts this service with a "push:key" URI. onStartCommand then removes that key and posts the
 * text. For the heartbeat, setPushUrl and setTickTime reschedule a fixed-delay task on one
 * background thread; it posts pid and the install UUID and shows any non-empty reply. onDestroy
 * stops that thread.
 */
package com.platform.main.sdk.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.dorteria.fknsg.jp.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import newsdk.base.DeviceUuidFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The game's push service (action "com.platform.pushservice"): local notifications through
 * AlarmManager, so they come while the game is closed, and the heartbeat to the game server.
 */
public class PushService extends Service {
    private static final String TAG = "PushService";
    private static final String CHANNEL = "push";
    private static final String EXTRA_MSG = "msg";
    /** Keys of the local notifications still pending, with their text. */
    private static final String PENDING = "push_pending";
    /**
     * Every server reply uses this one notification id, so a newer reply replaces the one shown
     * before.
     */
    private static final int HEARTBEAT_ID = 1;

    /**
     * A single thread means heartbeats never overlap. It is shut down in onDestroy.
     */
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
    /**
     * The currently scheduled heartbeat. It is cancelled before each reschedule so that only one
     * runs.
     */
    private ScheduledFuture<?> beat;
    private String pushUrl;
    private String pid = "";
    /**
     * Seconds used both as the first delay and as the gap between heartbeats. Zero or less leaves
     * the heartbeat stopped.
     */
    private int tick = 300;

    private final IBTPush.Stub binder = new IBTPush.Stub() {
        @Override
        public String getPushToken() {
            return DeviceUuidFactory.getUUID(PushService.this).toString();
        }

        @Override
        public void addPush(String msg, long delayMillis, String key) {
            // Storing the same key again overwrites its text. The synchronous commit records the
            // key before the alarm exists.
            pending().edit().putString(key, msg).commit();
            // Alarms are matched by their PendingIntent, which is compared on intent data and not
            // on extras. Each key therefore gets its own alarm, and the same key replaces its
            // earlier one with the new text. For example, adding "b" after 2000 ms and then "b
            // again" after 3000 ms leaves one alarm, which shows "b again".
            alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis,
                    alarmIntent(key, msg));
        }

        @Override
        public void cancelPush(String key) {
            // A null message is enough here, because matching ignores the extras. The intent with
            // only the key's URI finds the alarm set by addPush.
            alarmManager().cancel(alarmIntent(key, null));
            pending().edit().remove(key).commit();
        }

        @Override
        public void cancelAll() {
            // Walks a separate list of the keys, because cancelPush removes entries from the same
            // preferences during the loop.
            for (String key : new ArrayList<String>(pending().getAll().keySet())) {
                cancelPush(key);
            }
        }

        @Override
        public void clear() {
            // Removes only notifications already shown. Alarms that have not fired yet still fire.
            notificationManager().cancelAll();
        }

        @Override
        public void setTickTime(int seconds) {
            tick = seconds;
            // Each change restarts the schedule, so the next beat comes a full tick after this
            // call.
            scheduleHeartbeat();
        }

        @Override
        public void setPushUrl(String url) {
            pushUrl = url;
            scheduleHeartbeat();
        }

        @Override
        public void setPushPid(String newPid) {
            // Does not reschedule; the next beat simply reads the new value.
            pid = newPid;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** An alarm of addPush comes back here with its key as the data. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and only alarm intents carry a data URI.
        // Anything else is ignored.
        if (intent != null && intent.getData() != null) {
            // For the URI "push:energy", the scheme-specific part is "energy", the key given to
            // addPush.
            String key = intent.getData().getSchemeSpecificPart();
            pending().edit().remove(key).commit();
            // Using the key's hash as the id means the same key firing again replaces its
            // notification, while different keys stay separate.
            notify(key.hashCode(), intent.getStringExtra(EXTRA_MSG));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        heartbeat.shutdownNow();
        super.onDestroy();
    }

    /**
     * Synchronized because the binder setters can run on different threads. cancel(false) lets a
     * beat that is already running finish.
     */
    private synchronized void scheduleHeartbeat() {
        if (beat != null) {
            beat.cancel(false);
        }
        // A URL is required. For example, setTickTime(1) before setPushUrl schedules nothing until
        // the URL arrives, and then beats every second.
        if (pushUrl != null && tick > 0) {
            beat = heartbeat.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            }, tick, tick, TimeUnit.SECONDS);
        }
    }

    private void sendHeartbeat() {
        try {
            List<NameValuePair> datas = new ArrayList<NameValuePair>();
            datas.add(new BasicNameValuePair("pid", pid));
            datas.add(new BasicNameValuePair("token", binder.getPushToken()));
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(pushUrl);
            post.setEntity(new UrlEncodedFormEntity(datas, "UTF-8"));
            HttpResponse response = client.execute(post);
            // The reply is trimmed, so a body that is empty or only whitespace produces no
            // notification.
            String reply = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()).trim();
            if (!"".equals(reply)) {
                notify(HEARTBEAT_ID, reply);
            }
        } catch (Exception e) {
            // Catching every failure matters: with a fixed-delay schedule, a task that throws
            // suppresses all later runs.
            Log.w(TAG, "heartbeat " + e);
        }
    }

    private void notify(int id, String msg) {
        NotificationManager manager = notificationManager();
        Notification.Builder builder;
        // From API 26 on, a notification needs a channel. Creating the channel again on later
        // calls is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the notification opens the app's launch activity, and the notification then
        // dismisses itself.
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
                .setContentText(msg).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    private PendingIntent alarmIntent(String key, String msg) {
        // The key travels as the URI "push:key", which is what keeps alarms for different keys
        // apart and lets onStartCommand read the key back.
        Intent intent = new Intent(this, PushService.class).setData(Uri.fromParts("push", key, null));
        if (msg != null) {
            intent.putExtra(EXTRA_MSG, msg);
        }
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private SharedPreferences pending() {
        return getSharedPreferences(PENDING, Context.MODE_PRIVATE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
