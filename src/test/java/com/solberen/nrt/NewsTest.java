/*
 * Tests the news pages. Tapping a story shows its link, and back walks back through the link, the
 * page stack and home. A swipe opens nothing, the vendor's answer sets the base URL, and an
 * unreadable feed leaves an empty list.
 */
package com.solberen.nrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.solberen.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(NrtTestRunner.class)
public class NewsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Background.hold();
    }

    @After
    public void tearDown() {
        // Restores the stub server's base URL after every test, because the field is static and
        // shared by all tests.
        StubServer.baseUrl = "http://www.news.example/";
    }

    private Fragment_main start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        Background.run();
        return (Fragment_main) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Sends a down and an up 50 ms apart at the middle of a row. toX moves the up horizontally: 0
     * makes a tap and a distance makes a swipe. One second of looper time then lets the click be
     * delivered.
     */
    private static void touch(ListView list, int row, float toX) {
        View child = list.getChildAt(row);
        float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tappingAStoryShowsItsLinkAndBackWalksBack() {
        Fragment_main page = start();
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        WebView web = (WebView) page.getView().findViewById(R.id.web);

        // A tap on row 1 opens the second story's link.
        touch(list, 1, 0);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://news.example/details.aspx?id=102", shadowOf(web).getLastLoadedUrl());

        // The first back press only returns from the link to the list.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // with one page stacked, back reloads home (Robolectric's Activity.onBackPressed then only finishes)
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment_main home = (Fragment_main) activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("home.xml", home.getArguments().getString("name"));
    }

    @Test
    public void backPopsOneOfThreePagesAndKeepsWorkingOnARecreatedScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Background.run();
        ListView drawer = controller.get().findViewById(R.id.drawerlist_right);
        drawer.performItemClick(null, 4, 4);
        drawer.performItemClick(null, 3, 3);
        Background.run();
        FragmentManager pages = controller.get().getFragmentManager();
        // Two drawer choices after the start leave three back-stack entries.
        assertEquals(3, pages.getBackStackEntryCount());
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pages.getBackStackEntryCount());

        // recreated from its saved state, the screen has opened no page itself yet
        controller.recreate();
        Background.run();
        // Passes when this back press does not throw on the recreated screen.
        controller.get().onBackPressed();
    }

    @Test
    public void aSwipeAcrossAStoryOpensNothing() {
        Fragment_main page = start();
        ListView list = (ListView) page.getView().findViewById(R.id.list);

        // The up lands 150 pixels to the left, which the SwipeDetector counts as a swipe, so no
        // click opens a story.
        touch(list, 0, -150);
        assertEquals(View.GONE, page.getView().findViewById(R.id.web).getVisibility());
        assertNull(shadowOf((WebView) page.getView().findViewById(R.id.web)).getLastLoadedUrl());
        // With no link shown, goBack answers false.
        assertFalse(page.goBack());
    }

    @Test
    public void theVendorsAnswerBecomesTheBaseUrl() {
        StubServer.baseUrl = "http://news.example/";
        start();
        MyApplication myApp = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("http://news.example/", myApp.getUrl());

        // An answer that is not a URL leaves the default base, the same one tearDown restores.
        StubServer.baseUrl = "okay";
        start();
        assertEquals("http://www.news.example/", myApp.getUrl());
    }

    @Test
    public void aFeedThatCannotBeLoadedLeavesAnEmptyList() {
        // A stored base URL points the feed at a missing path, so FeedTask's failure leaves an
        // empty list.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyNRTapp", 0).edit()
                .putString("url", "http://news.example/missing/").commit();
        Fragment_main page = start();
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        assertTrue(list.getAdapter().isEmpty());
    }
}
