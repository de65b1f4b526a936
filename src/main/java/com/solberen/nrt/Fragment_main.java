/*
 * Shows one page of the app. A "name" argument beginning with "http" is loaded as a web page; any
 * other name is appended to the application's base URL and fetched as a feed. A background
 * FeedTask downloads and parses the feed and every item's image, then hands both lists to
 * RssAdapter, which pairs them by position. Touches reach a SwipeDetector first, so a row click
 * opens a story only when the gesture was a plain click. Opening a story swaps the list for the
 * WebView and sets linkShown, which goBack clears when it swaps them back.
 */
package com.solberen.nrt;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One page: the feed named by the "name" argument, read from myApp.getUrl() + name and listed
 * with titles and images; a name that begins with "http" is shown as a page instead. A tapped
 * row shows its link until goBack.
 */
public class Fragment_main extends Fragment {

    private static final String TAG = "Fragment_main";

    private ListView list;
    private WebView web;
    /**
     * True only while a tapped story is shown. A page opened directly from an "http" name leaves
     * it false, so goBack then answers false.
     */
    private boolean linkShown = false;
    /**
     * Shared by two listeners: the touch listener records the gesture and the click listener reads
     * it.
     */
    private final SwipeDetector swipeDetector = new SwipeDetector();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        web = (WebView) rootView.findViewById(R.id.web);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        web.setWebViewClient(new WebViewClient());

        // The fragment must carry arguments holding a "name" string.
        String name = getArguments().getString("name");
        if (name.startsWith("http")) {
            showPage(name);
        } else {
            MyApplication myApp = (MyApplication) getActivity().getApplication();
            // The name is appended unchanged, so the base must end with its own separator. For
            // example, a base ending in "/" plus "news.xml" gives that base followed by
            // "news.xml".
            new FeedTask().execute(myApp.getUrl() + name);
        }

        list.setOnTouchListener(swipeDetector);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // a swipe across a row is no click
                if (swipeDetector.getAction() == SwipeDetector.Action.Click) {
                    showPage(((RssItem) parent.getItemAtPosition(position)).getLink());
                    linkShown = true;
                }
            }
        });
        return rootView;
    }

    /**
     * Hides the list rather than removing it, so goBack can show it again without reloading the
     * feed.
     */
    private void showPage(String url) {
        list.setVisibility(View.GONE);
        web.setVisibility(View.VISIBLE);
        web.loadUrl(url);
    }

    /**
     * Returns from a shown link to the list and answers true; answers false when no link is shown.
     */
    public boolean goBack() {
        if (!linkShown)
            return false;
        linkShown = false;
        web.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Reads and parses the feed and its images off the main thread. A feed that cannot be read
     * gives an empty list, an image that cannot be read no picture.
     */
    private class FeedTask extends AsyncTask<String, Void, List<RssItem>> {

        private final List<Bitmap> images = new ArrayList<Bitmap>();

        /**
         * Runs on a worker thread. Items and images are filled in the same order, so image i
         * belongs to item i.
         */
        @Override
        protected List<RssItem> doInBackground(String... urls) {
            try {
                List<RssItem> items = new NrtRssParser().parse(new URL(urls[0]).openStream());
                // Images are fetched one after another before anything is shown, so the list
                // appears only once every image has been tried.
                for (RssItem item : items)
                    images.add(loadImage(item.getImgUrl()));
                return items;
            } catch (Exception e) {
                Log.e(TAG, "feed " + urls[0], e);
                return new ArrayList<RssItem>();
            }
        }

        private Bitmap loadImage(String imgUrl) {
            try {
                InputStream in = new URL(imgUrl).openStream();
                try {
                    // decodeStream itself answers null for data it cannot decode, and the row then
                    // shows no picture.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally, so a failed decode still releases the connection.
                    in.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "image " + imgUrl, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<RssItem> items) {
            // The task can finish after the fragment has left its activity. In that case there is
            // no context for an adapter, and the result is dropped.
            if (getActivity() != null)
                list.setAdapter(new RssAdapter(getActivity(), items, images));
        }
    }

    private static class RssAdapter extends ArrayAdapter<RssItem> {

        private final List<Bitmap> images;

        RssAdapter(Context context, List<RssItem> items, List<Bitmap> images) {
            super(context, R.layout.list_row, items);
            this.images = images;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is offered. Title and image are both set every time,
            // so a reused row never keeps the previous item's content.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
            ((TextView) row.findViewById(R.id.title)).setText(getItem(position).getTitle());
            ((ImageView) row.findViewById(R.id.img)).setImageBitmap(images.get(position));
            return row;
        }
    }
}
