/*
 * Tests MainActivity's start and its menu. The start is checked through the right drawer's
 * category names and the start feed, parsed into items with resolved image URLs. The menu is
 * checked through the drawer toggle, the settings link, the Google account lookup and the live
 * channels pager. Each test holds background tasks first, so Background.run decides when feeds and
 * images are fetched.
 */
package com.solberen.nrt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(NrtTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Background.hold();
    }

    @Test
    public void startListsTheCategoriesAndTheStartFeed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the start feed's download and parse, and its image loads, before the list is
        // inspected.
        Background.run();

        ListView drawer = (ListView) activity.findViewById(R.id.drawerlist_right);
        String[] names = new String[drawer.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) drawer.getAdapter().getItem(i);
        // With no language chosen yet, the drawer shows the urlName_kr names.
        assertArrayEquals(activity.getResources().getStringArray(R.array.urlName_kr), names);

        Fragment_main page = (Fragment_main) activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("news.xml", page.getArguments().getString("name"));
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        // The start feed holds three items.
        assertEquals(3, list.getAdapter().getCount());
        RssItem first = (RssItem) list.getAdapter().getItem(0);
        assertEquals("Parliament meets on the budget", first.getTitle());
        assertEquals("http://news.example/details.aspx?id=101", first.getLink());
        // each item has its own description's image, a relative or an absolute src
        assertEquals("http://news.example/img/1.png", first.getImgUrl());
        assertEquals("http://news.example/wene/logo.png", ((RssItem) list.getAdapter().getItem(1)).getImgUrl());
        assertEquals("http://news.example/img/2.png", ((RssItem) list.getAdapter().getItem(2)).getImgUrl());
        // The first row received a decoded image, so loading by getImgUrl worked.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.img)).getDrawable());
    }

    @Test
    public void rmenuOpensAndClosesTheRightDrawer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // The rmenu item toggles the right drawer: the first click opens it and the second closes
        // it.
        shadowOf(activity).clickMenuItem(R.id.rmenu);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        shadowOf(activity).clickMenuItem(R.id.rmenu);
        settle(drawer);
        // isDrawerVisible turns false only once the drawer has fully slid away, which is a
        // stronger check than not being open.
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));
    }

    // DrawerLayout slides only while it is drawn, which Robolectric never does
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 20 ms give 1.2 seconds of animation time. Each step is followed by
        // computeScroll, which moves the drawer on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void actionSettingsOpensTheMakersPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.appmaker.example/?mobile-development.html"), intent.getData());
    }

    @Test
    public void syncGoogleAccountGivesTheFirstGoogleAccount() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // With no accounts, accountInfo holds the "No Google Account" text.
        activity.syncGoogleAccount();
        assertEquals("No Google Account", activity.accountInfo);

        // Once an account of type "com.google" exists, it is reported by its name.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("reader@example.com", "com.google"));
        activity.syncGoogleAccount();
        assertEquals("reader@example.com", activity.accountInfo);
    }

    @Test
    public void actionLiveShowsTheFourChannels() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_live);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) live.findViewById(R.id.pager);
        // The pager has four channel pages.
        assertEquals(4, pager.getAdapter().getCount());
        View first = live.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Channel One", ((TextView) first.findViewById(R.id.tab)).getText().toString());
        // The page's background is the colour resource passed in its arguments.
        assertEquals(live.getColor(R.color.list_row_end_color), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals("http://live.example:1935/ch1/ch1.stream_3/playlist.m3u8",
                shadowOf((VideoView) first.findViewById(R.id.video)).getVideoURIString());

        // The third page, index 2, plays a radio stream through the same VideoView.
        pager.setCurrentItem(2);
        // Lets the pager finish creating the new page's fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View radio = live.getSupportFragmentManager().getFragments().get(2).getView();
        assertEquals("FM Radio", ((TextView) radio.findViewById(R.id.tab)).getText().toString());
        assertEquals("http://203.0.113.10:8000/radio",
                shadowOf((VideoView) radio.findViewById(R.id.video)).getVideoURIString());
    }
}
