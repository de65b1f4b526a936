/*
 * Holds the same process-wide state as MyApplication: language, device id, push token and a
 * SharedPreferences object set through setSettings, with the same url and token handling. Unlike
 * it, returnResl here only records first-run completion, language and time on an "Ok!" reply and
 * never touches the url preference. No network task is started. getInstance delegates to
 * MyApplication's static accessor, so it returns that class's instance, not one of this type.
 */
package com.solberen.nrt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import java.net.URI;
import java.util.Date;

public class MyApplication1 extends Application {
    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Must be set through setSettings before getUrl, getFcmToken, storeToken or either reply
     * handler runs, since they all dereference it.
     */
    private SharedPreferences settings;

    private final String app_short = "nrt";
    private String PREFS_NAME = "MyNRTapp";
    private String url = "http://www.news.example/";

    private String fcmToken;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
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
        // A missing or empty "url" preference makes this return the url field.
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
    /**
     * Static, so one foreground flag is shared across the process and toggled by activityResumed
     * and activityPaused.
     */
    private static boolean activityVisible;

    public static MyApplication getInstance(){
        return MyApplication.getInstance();
    }

    /**
     * A reply not ending in "Ok!" changes nothing; each put commits separately, so three
     * synchronous writes are made.
     */
    public void returnResl (String msg){
        if(msg.endsWith("Ok!")){
            settings.edit().putBoolean("mynrtfirstime", false).commit();
            settings.edit().putString("regLang", this.getLang()).commit();
            Date today = new Date();
            settings.edit().putLong("RegIdTime", today.getTime()).commit();
        }
    }

    /**
     * A reply ending in "okay" stores the url field, and anything else is stored as is; an empty
     * reply is stored as "", which getUrl treats as unset.
     */
    public void returnUrlResp (String msg){
        if (msg.endsWith("okay")){
            settings.edit().putString("url", this.url).commit();
        }
        else{
            settings.edit().putString("url", msg).commit();
        }
    }

    public String getFcmToken(){
        // The preference fills the field only while the field is still null.
        String token = settings.getString("fcmToken", "");
        if (!token.equals("") && fcmToken == null)
            fcmToken = token;
        return fcmToken;
    }

    public void storeToken(String token){
        fcmToken = token;
        // Persisted so that getFcmToken finds the token after a process restart.
        settings.edit().putString("fcmToken",token).commit();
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
