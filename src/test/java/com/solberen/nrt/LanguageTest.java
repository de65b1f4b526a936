/*
 * Tests the language choice in MainActivity's right drawer and what it sets off: the drawer lists,
 * the title, the start page, first-run registration, the settings screen, the licence and the
 * U-report screen. Each test holds background tasks, gives the device a fixed id, builds the
 * activity and runs its start-up tasks before acting. chooseLanguage opens the language dialog
 * from the first right-drawer row, clicks an entry and lets the resulting tasks finish.
 */
package com.solberen.nrt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(NrtTestRunner.class)
public class LanguageTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Background.hold();
        // Gives the device a fixed id before the activity starts, so every run sees the same one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-3");
        activity = Robolectric.setupActivity(MainActivity.class);
        Background.run();
    }

    /**
     * Returns the language dialog itself, so a caller can check whether a later dialog replaced
     * it.
     */
    private AlertDialog chooseLanguage(int which) {
        activity.<ListView>findViewById(R.id.drawerlist_right).performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(which);
        Background.run();
        return dialog;
    }

    /**
     * Copies a list's adapter entries as strings, so a whole drawer can be compared with a string
     * array resource.
     */
    private static String[] items(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) list.getAdapter().getItem(i);
        return names;
    }

    @Test
    public void englishMovesTheCategoriesLeftAndRunsTheFirstRun() {
        activity.<ListView>findViewById(R.id.drawerlist_right).performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog offers four languages, and English is the last of them, at index 3.
        assertEquals(4, shadowOf(dialog).getItems().length);
        assertEquals("English", shadowOf(dialog).getItems()[3].toString());
        // Stores a token before the choice, so the first run that follows has one to register.
        activity.getSharedPreferences("MyNRTapp", 0).edit().putString("fcmToken", "token-3").commit();
        shadowOf(dialog).clickOnItem(3);
        Background.run();

        // Choosing English puts the English category names into the left drawer.
        assertArrayEquals(activity.getResources().getStringArray(R.array.urlName_en),
                items(activity.<ListView>findViewById(R.id.drawerlist)));
        assertEquals("English", activity.getActionBar().getTitle().toString());
        Fragment_main home = (Fragment_main) activity.getFragmentManager().findFragmentById(R.id.container);
        // After a language choice the start page is "home.xml".
        assertEquals("home.xml", home.getArguments().getString("name"));

        assertEquals("en", activity.getSharedPreferences("MyNRTapp", 0).getString("regLang", ""));
        // A first run opens the settings screen and shows the licence.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.eula_text), shadowOf(eula).getMessage().toString());

        // registered: choosing English again is no first run
        activity.<ListView>findViewById(R.id.drawerlist).performItemClick(null, 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        Background.run();
        // Null means no activity was started, so the second choice did not repeat the first run.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAcceptedEulaIsNotShownAgain() {
        // Index 2 is a language other than English; the test only needs some first run.
        chooseLanguage(2);
        AlertDialog eula = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.run();

        // still a first run: no token was registered
        AlertDialog languages = chooseLanguage(1);
        // The latest dialog is still the language dialog. Accepting once therefore kept the
        // licence from showing again, even on another first run.
        assertSame(languages, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void decliningTheEulaClosesTheApp() {
        chooseLanguage(2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Background.run();
        // Declining finishes MainActivity itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uReportTakesAPhotoAndSendsTheReport() {
        chooseLanguage(1);
        // Clears the activities that the language choice started, such as the settings screen, so
        // the next intent read is the U-report one.
        shadowOf(activity).clearNextStartedActivities();
        activity.<ListView>findViewById(R.id.drawerlist_right).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The U-report screen's title and hints come from this language's settings strings at
        // positions 4, 5 and 6, carried in the intent's extras.
        String[] texts = activity.getResources().getStringArray(R.array.nrtsettings_ba);

        CameraActivity report = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        assertEquals(texts[4], report.getTitle().toString());
        EditText name = report.findViewById(R.id.name);
        EditText text = report.findViewById(R.id.report);
        assertEquals(texts[5], name.getHint().toString());
        assertEquals(texts[6], text.getHint().toString());

        report.findViewById(R.id.take_photo).performClick();
        Intent capture = shadowOf(report).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Builds the camera's answer: a 4 by 4 bitmap in the "data" extra, which onActivityResult
        // reads.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(report).receiveResult(capture, Activity.RESULT_OK, photo);
        assertNotNull(report.<ImageView>findViewById(R.id.photo).getDrawable());

        name.setText("Ara");
        text.setText("The road is closed");
        report.findViewById(R.id.send).performClick();
        Intent send = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the name and the report joined by a newline.
        assertEquals("Ara\nThe road is closed", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
