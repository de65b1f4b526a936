/*
 * Builds one pager page for a live channel from its arguments: a background colour resource, the
 * tab text and a stream URI for a VideoView. Playback follows the user-visible hint that the pager
 * sets on each page. A page built while visible starts at once, and later hint changes start or
 * pause the video.
 */
package com.solberen.nrt;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * One live channel: its name ("tab") on its colour ("color", a colour resource) and its stream
 * ("vUrl") in a VideoView, played while its page is the one shown.
 */
public class Fragment_player extends Fragment {

    /**
     * Null until onCreateView has run. setUserVisibleHint can be called before that and must then
     * do nothing.
     */
    private VideoView video;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        Bundle args = getArguments();
        // The "color" argument is a resource id, not a colour value.
        rootView.setBackgroundResource(args.getInt("color"));
        ((TextView) rootView.findViewById(R.id.tab)).setText(args.getString("tab"));
        video = (VideoView) rootView.findViewById(R.id.video);
        video.setVideoURI(Uri.parse(args.getString("vUrl")));
        // Covers a page that is already visible when its view is built, since the hint may have
        // been set before the video existed.
        if (getUserVisibleHint())
            video.start();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the pager also builds the pages beside the shown one: only the shown one plays
        if (video == null)
            return;
        if (isVisibleToUser)
            video.start();
        else
            video.pause();
    }
}
