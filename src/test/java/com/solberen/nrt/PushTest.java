package com.solberen.nrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Switch;

import com.google.firebase.messaging.RemoteMessage;
import com.solberen.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(NrtTestRunner.class)
public class PushTest {

    private Context app;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        // Runs before every test; each test then calls Background.run() after the step whose
        // background work it checks.
        Background.hold();
        app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; every preference key these tests read or write is in
        // this file.
        settings = app.getSharedPreferences("MyNRTapp", 0);
    }

    /**
     * Registers token-1 for the given ANDROID_ID and returns the registration count from before
     * the token arrived, so registrations.get(result) is the query the token caused. The count is
     * taken after MainActivity's own background work, so anything its start sends is not counted.
     */
    private int registerWithDeviceId(String deviceId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Robolectric.setupActivity(MainActivity.class);
        Background.run();
        int before = StubServer.registrations.size();
        Robolectric.buildService(NrtMessagingService.class).create().get().onNewToken("token-1");
        Background.run();
        return before;
    }

    @Test
    public void aNewTokenIsRegistered() {
        int before = registerWithDeviceId("device-1");

        // The assertion message is the query itself, so a failure shows what was sent.
        assertEquals(before + 1, StubServer.registrations.size());
        String query = StubServer.registrations.get(before);
        assertTrue(query, query.contains("l=kr") && query.contains("d=device-1") && query.contains("regId=token-1"));
        assertFalse(settings.getBoolean("mynrtfirstime", true));
        assertEquals("kr", settings.getString("regLang", ""));
        assertTrue(settings.getLong("RegIdTime", 0) > 0);
        assertSame(app, MyApplication1.getInstance());
    }

    @Test
    public void anErrorAnswerChangesNoFlag() {
        // With an empty device id, d has no value, so StubServer.register answers "Error: d is
        // missing" and the flags keep their defaults.
        int before = registerWithDeviceId("");

        assertEquals(before + 1, StubServer.registrations.size());
        assertTrue(settings.getBoolean("mynrtfirstime", true));
        assertEquals("", settings.getString("regLang", ""));
    }

    @Test
    public void aTokenStoredInAnEarlierRunIsRegisteredOnResume() {
        // No onNewToken here: the token sits under fcmToken as an earlier run would leave it, and
        // starting MainActivity alone must send it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        settings.edit().putString("fcmToken", "token-2").commit();
        int before = StubServer.registrations.size();

        Robolectric.setupActivity(MainActivity.class);
        Background.run();
        assertTrue(StubServer.registrations.get(before).contains("regId=token-2"));
    }

    @Test
    public void withoutATokenNothingIsSent() {
        // No fcmToken is stored in this test, so starting MainActivity must add no registration.
        int before = StubServer.registrations.size();
        Robolectric.setupActivity(MainActivity.class);
        Background.run();
        assertEquals(before, StubServer.registrations.size());
    }

    /**
     * A data-only message; "nrt" is the builder's destination, and msg_url, title and text are the
     * data keys.
     */
    private static RemoteMessage story(String url) {
        return new RemoteMessage.Builder("nrt").addData("msg_url", url).addData("title", "Breaking")
                .addData("text", "A story").build();
    }

    @Test
    public void aPushedStoryIsNotifiedAndOpensFirst() {
        Robolectric.buildService(NrtMessagingService.class).create().get()
                .onMessageReceived(story("http://news.example/details.aspx?id=7"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("news", notification.getChannelId());
        // The PendingIntent keeps the Intent it will start; its msg_url extra is what MainActivity
        // receives on a tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("http://news.example/details.aspx?id=7", intent.getStringExtra("msg_url"));

        // Starting MainActivity with that same intent stands for the tap.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Background.run();
        Fragment_main page = (Fragment_main) activity.getFragmentManager().findFragmentById(R.id.container);
        WebView web = (WebView) page.getView().findViewById(R.id.web);
        assertEquals("http://news.example/details.aspx?id=7", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theSettingsDecideTheNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NrtMessagingService service = Robolectric.buildService(NrtMessagingService.class).create().get();

        settings.edit().putBoolean("NotifySound", false).commit();
        service.onMessageReceived(story("http://news.example/details.aspx?id=8"));
        // get(0) is the only notification posted so far; its channel must have no sound.
        Notification silent = shadowOf(manager).getAllNotifications().get(0);
        assertNull(manager.getNotificationChannel(silent.getChannelId()).getSound());

        settings.edit().putBoolean("Notify", false).commit();
        service.onMessageReceived(story("http://news.example/details.aspx?id=9"));
        // With Notify false the second message posts nothing, so the count stays at one.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void settingsShowTheLabelsAndKeepTheSwitches() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Position 1 of the right drawer must start SettingsActivity; its intent is reused for
        // both screens below.
        main.<android.widget.ListView>findViewById(R.id.drawerlist_right).performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        String[] labels = main.getResources().getStringArray(R.array.nrtsettings_kr);

        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Label 2 is the screen title, 0 the notify switch, 1 the sound switch.
        assertEquals(labels[2], screen.getTitle().toString());
        Switch notify = screen.findViewById(R.id.notify);
        Switch sound = screen.findViewById(R.id.notify_sound);
        assertEquals(labels[0], notify.getText().toString());
        assertEquals(labels[1], sound.getText().toString());
        assertTrue(notify.isChecked() && sound.isChecked());
        // The change must persist: a second screen from the same intent shows notify on and sound
        // off.
        sound.setChecked(false);

        screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(screen.<Switch>findViewById(R.id.notify).isChecked());
        assertFalse(screen.<Switch>findViewById(R.id.notify_sound).isChecked());
    }
}
