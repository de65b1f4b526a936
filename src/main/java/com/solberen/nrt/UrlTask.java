/*
 * Fetches the current server url in the background and hands the reply to
 * MyApplication.returnUrlResp on the main thread. The application object must be the first execute
 * argument. fetchUrl builds the request url and the user agent, and callServer returns the body
 * with line breaks removed, or "" after an IOException.
 */
package com.solberen.nrt;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlTask extends AsyncTask<MyApplication, Void, String> {

    private static final String TAG = "UrlTask";

    private static final String app_short = "nrt";

    public static final int MSG_FINISHED = 1002;

    MyApplication myApp;

    @Override
    protected void onPreExecute() {
    }

    private String fetchUrl(){

        String bUrl = "https://vendor.example/m_apps/?app=%@";
        // "%@" stands for the app, so the request is ".../m_apps/?app=nrt".
        String netUrl = bUrl.replace("%@", app_short);
        String userAgent = app_short+".vendor.example V."+"nrt-40"+"."+40;
        String response;
        response = this.callServer(netUrl, userAgent);

        return response;
    }

    private String callServer(String mUrl, String userAgent){
        // A failure yields "" or a partial body. returnUrlResp stores that as the url, and getUrl
        // treats "" as unset.
        StringBuffer buffer = new StringBuffer("");
        try {
            URL url = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = reader.readLine()) != null)
                buffer.append(line);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    @Override
    protected void onPostExecute(String reply) {
        myApp.returnUrlResp(reply);
    }

    @Override
    protected String doInBackground(MyApplication... myapps) {
        // Only the first argument is read; it is kept so that onPostExecute can deliver the reply
        // to it.
        myApp = myapps[0];
        return fetchUrl();
    }

}
