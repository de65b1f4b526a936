/*
 * Holds process-wide app state: a static instance set in onCreate, the language, device id and
 * token fields, and a SharedPreferences object that callers must hand in through setSettings
 * before any method that reads or writes preferences is used. Registration runs off the main
 * thread. getRegId starts a RegTask, whose reply comes back to returnResl; that method marks the
 * first run done, records the language and time, and stores a server url. UrlTask replies reach
 * returnUrlResp in the same way. A non-empty "url" preference overrides the built-in url field in
 * getUrl, and static flags track whether an activity is in the foreground.
 */
package com.solberen.nrt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Null until setSettings is called; getUrl, getFcmToken, storeToken and both reply handlers
     * dereference it, so they throw NullPointerException before then.
     */
    private SharedPreferences settings;

    private final String app_short = "nrt";
    private String PREFS_NAME = "MyNRTapp";
    /**
     * Fallback server url returned by getUrl while the "url" preference is empty; setUrl replaces
     * it in memory only, and storeUrl also writes it under "mainUrl", a key getUrl never reads.
     */
    private String url = "http://www.news.example/";

    /**
     * In-memory copy of the push token, filled lazily from the "fcmToken" preference by
     * getFcmToken.
     */
    private String fcmToken;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support at attach time, so secondary dex files are loadable before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        sInstance = this;
    }

    public void setSettings(SharedPreferences settings) {
        this.settings = settings;
    }

    private String androidId;

    public String getAndroidId() {
        return androidId;
    }

    protected void setAndroidId(String androidId){
        this.androidId = androidId;
    }

    private String lang;

    public String getLang() {
        return lang;
    }

    protected void setLang(String lang) {
        this.lang = lang;
    }

    public String getUrl(){
        // The empty-string default makes a missing key and a stored empty value behave the same,
        // both falling back to the url field.
        String strUrl = settings.getString("url","");
        if(strUrl.equals("") )
            return url;
        else
            return strUrl;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrefName(){
        return PREFS_NAME;
    }

    private static MyApplication sInstance;
    private static boolean activityVisible;

    public static MyApplication getInstance(){
        return sInstance;
    }

    /**
     * Receives RegTask's reply on the main thread. A reply ending in "Ok!" clears the first-run
     * flag and records the language and the time in milliseconds. Separately, a reply starting
     * with "http" is stored as the url; any other reply, an "Ok!" one or "" from a failed call
     * included, resets the stored url to the url field.
     */
    public void returnResl (String msg){
        if(msg.endsWith("Ok!")){
            // Each edit commits on its own, so these are three separate synchronous writes, and an
            // exception partway through leaves the earlier keys written.
            settings.edit().putBoolean("mynrtfirstime", false).commit();
            settings.edit().putString("regLang", this.getLang()).commit();
            Date today = new Date();
            settings.edit().putLong("RegIdTime", today.getTime()).commit();
        }
        if (msg.startsWith("http")){
            settings.edit().putString("url", msg).commit();
        }
        else{
            settings.edit().putString("url", this.url).commit();
        }
    }

    /**
     * A reply ending in "okay" stores the url field; any other reply is stored verbatim, and an
     * empty reply after a failed fetch becomes "", which getUrl then treats as unset.
     */
    public void returnUrlResp (String msg){
        if (msg.endsWith("okay")){
            settings.edit().putString("url", this.url).commit();
        }
        else{
            settings.edit().putString("url", msg).commit();
        }
    }

    /**
     * The preference fills the field only while the field is null, so a token set by storeToken
     * wins; this returns null if no token was ever stored.
     */
    public String getFcmToken(){
        String token = settings.getString("fcmToken", "");
        if (!token.equals("") && fcmToken == null)
            fcmToken = token;
        return fcmToken;
    }

    /**
     * Writes memory and preference together, so getFcmToken returns the same token after a process
     * restart.
     */
    public void storeToken(String token){
        fcmToken = token;
        settings.edit().putString("fcmToken",token).commit();
    }

    public void storeUrl(String url){
        this.url = url;
        settings.edit().putString("mainUrl",url).commit();
    }

    /**
     * Registration starts only when a token is known, and its outcome arrives later through
     * returnResl, so the returned "" carries no id.
     */
    public String getRegId(){
        if(this.getFcmToken() != null)
            new RegTask().execute(this);

        return "";
    }

    /**
     * Sends the token passed in rather than the stored one, on a background task; the method
     * returns "" at once and the server reply is not passed on.
     */
    public String getRegId2(String fcmToken){
        AsyncTask<Void, Void, String> storeToServer=new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return this.storeToServer();
            }

            private String storeToServer() {
                MyApplication myapp = MyApplication.this;

                String lang = myapp.getLang();
                String androidId = myapp.getAndroidId();
                myapp.getPrefName();
                String regId = fcmToken;

                URI mUrl;
                String response="Err";
                try {
                    // Values are concatenated unencoded, so a character not allowed in a URI
                    // raises URISyntaxException, and that message becomes the result.
                    mUrl = new URI(  "https://vendor.example"
                            +"/zpush/reg?app="+app_short+"&l="+lang+"&p=a&d="+androidId+"&regId="+regId+"&v="+24);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    mUrl = null;
                    response=e.getMessage();
                }
                String userAgent = app_short +".vendor.example V."+"nrt24"+"."+24;

                // With a null URI the request is skipped and response keeps the exception message.
                if(mUrl !=null){
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpget = new HttpGet();
                    httpget.setURI(mUrl);
                    httpget.setHeader("User-Agent", userAgent);
                    try {
                        HttpResponse httpResponse = httpClient.execute(httpget);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        // The whole body becomes the result; on a protocol or IO failure the
                        // exception message replaces it.
                        response = EntityUtils.toString(httpEntity);
                        Log.d(TAG, "post request");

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
            protected void onPostExecute(String msg) {
            }

        };

        storeToServer.execute(null, null, null);
        return "";
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    private String storeToServer(URI mUrl, String userAgent, String lang, String appShort){

        return "Error";

    }
}
