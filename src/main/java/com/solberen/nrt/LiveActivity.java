/*
 * Shows the live channels as pages of a ViewPager, each page built by TabPlayerAdapter. The
 * adapter gets the support fragment manager because the player pages are support fragments.
 */
package com.solberen.nrt;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * Live TV: one page for each channel of TabPlayerAdapter.
 */
public class LiveActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TabPlayerAdapter(getSupportFragmentManager()));
    }
}
