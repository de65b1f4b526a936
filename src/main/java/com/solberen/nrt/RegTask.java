/*
 * Registers the device's push token with a server on a background thread, then hands the reply to
 * MyApplication on the main thread. execute must receive the application object. doInBackground
 * keeps it, and storeToServer reads the language, device id and token from it and builds a GET
 * url. callServer fetches the body as text, and onPostExecute passes that text to returnResl. A
 * missing language, id or token short-circuits to the reply "Error" without a network call.
 */
package com.solberen.nrt;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegTask extends AsyncTask<MyApplication, Void, String> {

    private static final String TAG = "RegTask";
    private static final String app_short = "nrt";

    public static final int MSG_FINISHED = 1001;

    MyApplication myApp;
    private Handler mCallersHandler;

    @Override
    protected void onPreExecute() {
    }

    public String storeToServer(){

        String lang = myApp.getLang();
        String androidId = myApp.getAndroidId();
        myApp.getPrefName();
        String regId = myApp.getFcmToken();

        // An empty language counts as missing, but an empty id or token does not.
        if(lang == null || lang.equals("") || androidId == null || regId == null)
            return "Error";

        String response;
        String bUrl = "https://vendor.example/v2/zpush/reg?app=";
        // For example, ...reg?app=nrt&l=<lang>&p=a&d=<id>&regId=<token>&v=40. Values are inserted
        // unencoded.
        String netUrl = bUrl
                +app_short+"&l="+lang+"&p=a&d="+androidId+"&regId="+regId+"&v="+ 40;
        String userAgent = app_short+".vendor.example V."+"nrt-40"+"."+40;
        response = this.callServer(netUrl, userAgent);

        return response;
    }

    private String callServer(String mUrl, String userAgent){
        // Lines are joined without separators, so a body "a\nb" returns "ab". On IOException
        // whatever was read so far is returned, "" if nothing, and returnResl then stores the
        // fallback url.
        StringBuffer buffer = new StringBuffer("");
        try {
            URL url = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // HttpURLConnection throws an IOException here for an error status, so such replies
            // reach the catch and yield "".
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

    public String callServer2(String strUrl, String myUserAgent){
        URI mUrl;
        String response="Err";
        try {
            mUrl = new URI(strUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            mUrl = null;
            response=e.getMessage();
        }
        if(mUrl !=null){
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet();
            httpget.setURI(mUrl);
            httpget.setHeader("User-Agent", myUserAgent);
            try {
                HttpResponse httpResponse = httpClient.execute(httpget);
                HttpEntity httpEntity = httpResponse.getEntity();
                response = EntityUtils.toString(httpEntity);
                Log.d(TAG, "get request");

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                response=e.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
                response=e.getMessage();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String reply) {
        // Runs on the main thread, so the preference writes done in returnResl happen there.
        myApp.returnResl(reply);
    }

    @Override
    protected String doInBackground(MyApplication... myapps) {
        // Only the first argument is used and is kept for onPostExecute; calling execute with no
        // argument throws ArrayIndexOutOfBoundsException on the background thread.
        myApp = myapps[0];
        return storeToServer();
    }

}
