package com.solberen.nrt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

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
        Background.run();

        ListView drawer = (ListView) activity.findViewById(R.id.drawerlist_right);
        String[] names = new String[drawer.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = (String) drawer.getAdapter().getItem(i);
        assertArrayEquals(activity.getResources().getStringArray(R.array.urlName_kr), names);

        Fragment_main page = (Fragment_main) activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals("news.xml", page.getArguments().getString("name"));
        ListView list = (ListView) page.getView().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        RssItem first = (RssItem) list.getAdapter().getItem(0);
        assertEquals("Parliament meets on the budget", first.getTitle());
        assertEquals("http://news.example/details.aspx?id=101", first.getLink());
        assertEquals("http://news.example/img%2F1.png", first.getImgUrl());
        assertEquals("http://news.example/wene/logo.png", ((RssItem) list.getAdapter().getItem(1)).getImgUrl());
    }
}
