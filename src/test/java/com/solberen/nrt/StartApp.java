/*
 * Starts MainActivity the way the launcher would, lets its held background work run, then prints
 * the action bar title, each entry of the right drawer and each entry of the main fragment's news
 * list. print writes one indented line per adapter position, showing an RssItem by its title and
 * anything else by toString.
 */
package com.solberen.nrt;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start (README): launches MainActivity as Robolectric starts the launcher, against the
 * stand-in server, and prints what the screen shows. Run only by -Dtest=StartApp.
 */
@RunWith(NrtTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Background.hold();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Background.run();

        System.out.println("Title: " + activity.getActionBar().getTitle());
        print("Drawer", ((ListView) activity.findViewById(R.id.drawerlist_right)).getAdapter());
        Fragment_main page = (Fragment_main) activity.getFragmentManager().findFragmentById(R.id.container);
        print("News", ((ListView) page.getView().findViewById(R.id.list)).getAdapter());
    }

    private static void print(String heading, ListAdapter items) {
        System.out.println(heading + ":");
        for (int i = 0; i < items.getCount(); i++) {
            Object item = items.getItem(i);
            System.out.println("  " + (item instanceof RssItem ? ((RssItem) item).getTitle() : item));
        }
    }
}
