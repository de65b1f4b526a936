/*
 * Binds two switches to boolean entries in the app's shared preferences. Each switch takes its
 * label from the launching intent's extra named like its key, starts from the stored value, and
 * writes every change back at once.
 */
package com.solberen.nrt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The push settings: two switches labelled by the extras "Notify" and "NotifySound" and kept in
 * the app's preferences under those keys, both on by default. NrtMessagingService reads them.
 */
public class SettingsActivity extends Activity {

    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(getIntent().getStringExtra("settingsTitle"));

        // Opens the preference file named by MyApplication, the same one NrtMessagingService
        // reads.
        settings = getSharedPreferences(((MyApplication) getApplication()).getPrefName(), 0);
        bindSwitch(R.id.notify, "Notify");
        bindSwitch(R.id.notify_sound, "NotifySound");
    }

    private void bindSwitch(int id, final String key) {
        Switch sw = (Switch) findViewById(id);
        sw.setText(getIntent().getStringExtra(key));
        // Defaults to true, so an unset key shows as on, the same default the messaging service
        // uses.
        sw.setChecked(settings.getBoolean(key, true));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // commit writes synchronously, so the value is stored before the listener returns.
                settings.edit().putBoolean(key, isChecked).commit();
            }
        });
    }
}
