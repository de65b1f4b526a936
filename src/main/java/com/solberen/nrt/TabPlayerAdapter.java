/*
 * Supplies the four pages of a tabbed player. For each position, getItem builds a new
 * Fragment_player and passes it a tab title, a color resource id and a stream url in its arguments
 * Bundle, under "tab", "color" and "vUrl". The position indexes urls directly, so urls must hold
 * at least as many entries as getCount returns.
 */
package com.solberen.nrt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TabPlayerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position, so the entry order must match the cases in getItem's switch.
     */
    String[] urls = {
            // 0
            "http://live.example:1935/ch1/ch1.stream_3/playlist.m3u8",
            // 1
            "http://live.example:1935/ch2/ch2.stream_3/playlist.m3u8",
            // 2
            "http://203.0.113.10:8000/radio",
            // 3
            "http://proxy.live.example/ch3/ch3.stream_3/playlist.m3u8"
    };
    public TabPlayerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        Fragment_player player = new Fragment_player();

        Bundle bundle = new Bundle();
        String tab = "";
        // An index above 3 matches no case and keeps "" and 0, but urls[index] then throws
        // ArrayIndexOutOfBoundsException.
        int col = 0;

        switch (index) {
            case 0:
                // Video player
                tab = "Channel One";
                col = R.color.list_row_end_color;
                break;
            case 1:
                // Video player
                tab = "Channel Two";
                col = R.color.list_row_start_color;
                break;
            case 2:
                // Audio player
                tab = "FM Radio";
                col = R.color.list_row_hover_end_color;
                break;
            case 3:
                // Video player
                tab = "Channel Arabic";
                col = R.color.list_row_start_color;
                break;
        }
        bundle.putString("tab", tab);
        bundle.putInt("color", col);
        bundle.putString("vUrl", this.urls[index]);
        player.setArguments(bundle);

        return player;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 4;
    }

}
