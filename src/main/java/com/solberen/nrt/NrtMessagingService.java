/*
 * Handles push events. A new token is stored in MyApplication after the application is pointed at
 * the app's preferences, and registration is then requested. An incoming message becomes a
 * notification that reopens MainActivity with the message's "msg_url". Nothing is shown when the
 * Notify preference is off, and a silent channel is used when NotifySound is off.
 */
package com.solberen.nrt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The push service. A new token is stored and registered with the vendor; a pushed story (data
 * "msg_url", with "title" and "text") becomes a notification that opens it in MainActivity,
 * while the Notify setting is on, with sound while NotifySound is on.
 */
public class NrtMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        MyApplication myApp = MyApplication.getInstance();
        // Hands the application its preference store before the token calls that follow.
        myApp.setSettings(getSharedPreferences(myApp.getPrefName(), 0));
        myApp.storeToken(token);
        myApp.getRegId();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SharedPreferences settings = getSharedPreferences(MyApplication.getInstance().getPrefName(), 0);
        // Both switches default to on, as in SettingsActivity, so a reader who never opened the
        // settings gets notifications with sound.
        if (!settings.getBoolean("Notify", true))
            return;

        // a channel's sound is fixed once made, so the silent notifications have their own
        boolean sound = settings.getBoolean("NotifySound", true);
        // Creating a channel whose id already exists leaves the existing one in place, so this can
        // run on every message.
        NotificationChannel channel = new NotificationChannel(sound ? "news" : "news_silent",
                sound ? "News" : "News (silent)", NotificationManager.IMPORTANCE_DEFAULT);
        if (!sound)
            channel.setSound(null, null);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        Map<String, String> data = message.getData();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("msg_url", data.get("msg_url"));
        // CLEAR_TOP brings an existing MainActivity forward instead of stacking another one.
        // NEW_TASK is needed to start an activity from a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time in milliseconds, cut to an int, gives each notification its own id and
        // PendingIntent request code. A later message therefore neither replaces the earlier
        // notification nor overwrites its msg_url. Two messages in the same millisecond would
        // share both.
        int id = (int) System.currentTimeMillis();
        manager.notify(id, new Notification.Builder(this, channel.getId())
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("text"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
