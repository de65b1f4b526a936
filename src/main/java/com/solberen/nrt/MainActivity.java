/*
 * Hosts the main screen: a navigation drawer of language-specific categories whose selection loads
 * a Fragment_main page into R.id.container, and back handling that walks those pages before
 * leaving the activity. onCreate hands the preferences, device id and language to the shared
 * MyApplication, builds the drawer through getCategories and then opens a default entry through
 * selectItem. The parallel arrays that getCategories loads are what selectItem,
 * showSettingActivity and the camera intent index into. An inner AsyncTask holds code that sends
 * the language, device id and regid to a server and records a successful reply in
 * SharedPreferences.
 */
package com.solberen.nrt;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solberen.util.WebClientWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Holds the drawer, the current page fragment and the per-language arrays; most state is kept in
 * fields because menu, back and drawer callbacks read it later.
 */
public class MainActivity extends Activity {
	
	/**
	 * Filled by getAccountNames each time it runs.
	 */
	AccountManager mAccountManager;
	/**
	 * Set by syncGoogleAccount to the first Google account name or a fallback text.
	 */
	String accountInfo;

	/**
	 * Static nested fragment that shows only the fragment_main layout.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Passes false so the inflated view is not attached here; the fragment manager adds it
			// to the container.
			View rootView = inflater.inflate(R.layout.fragment_main, container,
					false);
			return rootView;
		}
	}

	// DrawerMenu
	private DrawerLayout drawerLayout;
	/**
	 * Points at either the left or the right drawer list, whichever getCategories picked for the
	 * language.
	 */
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Both titles are set together, from the chosen language name in selectLang.
	 */
	private CharSequence drawerTitle;
	private CharSequence title;
	/**
	 * Parallel arrays: entry i of mCategories is the label shown in the drawer and entry i of
	 * mCategoriesUrl is the page name or marker that selectItem acts on.
	 */
	private String[] mCategories;
	private String[] mCategoriesUrl;
	/**
	 * Indexed at 0 to 2 by showSettingActivity and at 4 to 6 for the u-report intent, so each
	 * nrtsettings array needs at least seven entries.
	 */
	private CharSequence[] mSettingsTitles;
	
	/**
	 * An empty value makes onBackPressed fall through to the default back handling, which leaves
	 * the activity.
	 */
	private String myCategory = ""; 
	/**
	 * Drives setBackButton in onPrepareOptionsMenu; selectItem sets it false for every page it
	 * pushes onto the back stack.
	 */
	private boolean rootPage = true;

	/**
	 * Last page created by selectItem; onBackPressed casts it to Fragment_main and asks it to go
	 * back first.
	 */
	protected Fragment fragment;

	// gcm
	String PROJECT_NUMBER = "000000000000";
		
	// end gcm
	private MyApplication myApp;
	
	/**
	 * Opened in onCreate under the name from myApp.getPrefName(), not under PREFS_NAME.
	 */
	SharedPreferences settings;
	final String app_short = "nrt";
	final String PREFS_NAME = "ZyrakNRTapp";
	
	private String lang="";
	private String android_id;
	private Typeface nrtFont;
	
	/**
	 * The three language arrays share indexes: langShortNames[i] is the code for langNames[i] and
	 * langMidNames[i], and selectLang maps the dialog position through them.
	 */
	final String[] langShortNames={
			"kr",
			"ba",
			"ar",
			"en"
	};
	
	final String[] langNames={
			"کوردی - سۆرانی", //"ku",
			"کوردی - بادینی", //"ku",
			"العربية", //"ar",
			"English", //"en"
	};
	
	final String[] langMidNames={
			"سۆرانی", //"ku",
			"بادینی", //"ku",
			"العربية", //"ar",
			"English", //"en"
	};
	
	/**
	 * Filled from the "msg_url" launch extra and used once by selectItem, which then clears it.
	 */
	private String notify_url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// lock to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

		// The application object must receive settings, device id and language before UrlTask
		// starts with it.
		myApp = (MyApplication) this.getApplication();
		rootPage=true;
		// A launch from a notification carries the page to open as "msg_url"; extras are null on a
		// plain launch.
		Bundle myExtras = getIntent().getExtras();
		if (myExtras != null) {
			notify_url = myExtras.getString("msg_url");
		}
		nrtFont = Typeface.createFromAsset(getAssets(), "fonts/NRT-Reg.ttf");
		// read language
		settings = getSharedPreferences(myApp.getPrefName(), 0);
		lang = settings.getString("localLang", "");
		
		lang = "kr";
		
		android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		myApp.setSettings(settings);
		myApp.setAndroidId(android_id);
		myApp.setLang(lang);
		new UrlTask().execute(myApp);
		
						
		Configuration config = this.getResources().getConfiguration();
		FragmentManager fm = getFragmentManager();
		
		FragmentTransaction ft = fm.beginTransaction();
		
		drawerTitle = title = "";
		setTitle(title);
		Log.i("GCM", title.toString());

		// drawerLayout has to be found before getCategories and selectItem, both of which use it.
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

			// Loads the category arrays and the drawer list; selectItem below reads both, so this
			// must come first.
			getCategories(lang);
			
		getActionBar().setDisplayHomeAsUpEnabled(true);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_action_back, R.string.drawer_open,
				R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View view) {
				getActionBar().setTitle(drawerTitle);
			}

			
			// Each branch compares the whole display-option mask, so it matches only that exact
			// combination of flags.
			public void onDrawerSlide(View drawerView, float slideOffset) {
				ActionBar actionBar = getActionBar();
				// close a drawer that does not belong to the current action bar layout
				if (actionBar.getDisplayOptions() == (ActionBar.DISPLAY_USE_LOGO
						| ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_SHOW_TITLE)) {
					// With logo, home and title shown and no up arrow, a slide of the left drawer
					// is closed at once.
					if (drawerView.getId() == R.id.drawerlist)
						drawerLayout.closeDrawer(Gravity.START);
				}
				if (actionBar.getDisplayOptions() == (ActionBar.DISPLAY_USE_LOGO
						| ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_HOME_AS_UP
						| ActionBar.DISPLAY_SHOW_TITLE)) {
					// When the up arrow is also set, a slide of the right drawer is closed
					// instead.
					if (drawerView.getId() == R.id.drawerlist_right)
						drawerLayout.closeDrawer(Gravity.END);
				}
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);

		// Only on a fresh start; after recreation the fragment manager restores the pages itself.
		if (savedInstanceState == null) {
			selectItem(3);
		}
		
		// Starts the Google Mobile Ads library with the app id.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
	}
	
	@Override
    public void onResume() {
		super.onResume(); // Always call the superclass method first
		MyApplication.activityResumed();
		
		// RegIdTime defaults to 0, so before any successful registration regDate is the epoch and
		// the difference is far above 90 minutes.
		Date now = new Date();
		Date regDate = new Date( settings.getLong("RegIdTime", 0) );
                
		// Milliseconds divided by 60,000; for example 5,400,000 ms gives 90 and asks the
		// application for a registration id.
		float diffInMinutes = (now.getTime() - regDate.getTime()) / (60*1000);
		if (diffInMinutes >= 90)
			myApp.getRegId();

	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.activityPaused();
	}
	
	@Override
	public void onBackPressed() {
		// check if there is a free fragment on the top
		if (fragment == null || ! ((Fragment_main)fragment).goBack() ) { 
			// Reached only when there is no current fragment or its goBack returns false.
			if (myCategory.equals("")) {
				super.onBackPressed();
			} else {
				FragmentManager fman = getFragmentManager(); 
				Fragment mainFragment= fman.findFragmentByTag("Fragment_main");
				int backStackCount = -1;
				// backStackCount stays -1 when a "Fragment_main" tag exists, since that branch
				// does not use the count.
				if (mainFragment == null) 
					backStackCount = fman.getBackStackEntryCount();
				// If a fragment tagged "Fragment_main" exists, everything down to and including
				// the first "main_sub_TAG" entry is popped. Otherwise, with fewer than 3 entries
				// the page counts as root again, and with fewer than 2 the home category is
				// reloaded before the default back handling. With 3 or more, the top page is
				// popped.
				if (mainFragment!=null){  
					// onBackPressed can handle clearing behaviour
					fman.popBackStack("main_sub_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} else if (backStackCount < 3) {
					rootPage = true;
					if (backStackCount < 2) {
						selectItem(2);		
						setBackButton(rootPage);
					}
					super.onBackPressed();
				} else {
					fman.popBackStack();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		
	    item.getTitleCondensed();

		
		// The home/up icon behaves like the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// The rmenu item toggles the right-hand drawer used for right-to-left languages.
		if (item != null && itemId == R.id.rmenu) {
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
			return false;
		} else { 
			
			if (itemId == R.id.action_live) {
				startActivity(new Intent(this, LiveActivity.class));
				return true;
			}
			// Opens a fixed web page in the browser through ACTION_VIEW.
			if (itemId == R.id.action_settings) {
					Uri uri = Uri.parse("http://www.appmaker.example/?mobile-development.html");
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}
			// Activate the navigation drawer toggle
			if (drawerToggle.onOptionsItemSelected(item)) {
				// Gives the drawer toggle a chance to handle items not matched above.
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Called after each invalidateOptionsMenu, for example from getCategories and when the
		// drawer closes.
		ActionBar ab = this.getActionBar();
		if (ab != null) {
			// show the right-side menu for right-to-left languages
			if (lang.equals("ar") || lang.equals("ba") || lang.equals("kr") || lang == "") {
				// hide home up icon
				setBackButton(rootPage);
				// Whatever rootPage is, these two calls end with setBackButton(true): home-as-up
				// disabled and the home icon shown.
				if (rootPage == false)
					setBackButton(true);
				// R.menu.main must contain rmenu, or findItem returns null here.
				menu.findItem(R.id.rmenu).setVisible(true);
			} else { 
				ab.setHomeButtonEnabled(true);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setDisplayShowHomeEnabled(true);
				menu.findItem(R.id.rmenu).setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * String.indexOf returns 0 for an empty search, so an empty lang matches the first entry; "en"
	 * matches index 3 and gives "English".
	 */
	private String getLangName(){
		// Returns the first match in array order; "" is returned when no code contains lang.
		for (int i = 0; i < langShortNames.length; i++) {
			if (langShortNames[i].indexOf(lang)>=0){
				return langNames[i];
				}
		}
		return "";
	}
	
	private String getLangMidName(){
		for (int i = 0; i < langShortNames.length; i++) {
			if (langShortNames[i].indexOf(lang)>=0){
				return langMidNames[i];
				}
		}
		return "";
	}

	/**
	 * Replaces lang and reloads the category, URL and settings arrays; a code outside "", kr, en,
	 * ba and ar leaves the previous arrays in place.
	 */
	private void getCategories(String newlang) {
		
		lang = newlang;
		
		// An empty language uses the same kr arrays as "kr".
		if (lang.equals("")) { 
			mCategories = getResources().getStringArray(R.array.urlName_kr);
			mCategoriesUrl = getResources().getStringArray(R.array.url_kr);
			mSettingsTitles = getResources().getStringArray(R.array.nrtsettings_kr);
		}
		else {
		if (lang.equals("kr")) { 
			mCategories = getResources().getStringArray(R.array.urlName_kr);
			mCategoriesUrl = getResources().getStringArray(R.array.url_kr);
			mSettingsTitles = getResources().getStringArray(R.array.nrtsettings_kr);
		}
		if (lang.equals("en")) { 
			mCategories = getResources().getStringArray(R.array.urlName_en);
			mCategoriesUrl = getResources().getStringArray(R.array.url_en);
			mSettingsTitles = getResources().getStringArray(R.array.nrtsettings_en);
		}
		if (lang.equals("ba")) { 
			mCategories = getResources().getStringArray(R.array.urlName_ba);
			mCategoriesUrl = getResources().getStringArray(R.array.url_ba);
			mSettingsTitles = getResources().getStringArray(R.array.nrtsettings_ba);
		}
		if (lang.equals("ar")) { 
			mCategories = getResources().getStringArray(R.array.urlName_ar);
			mCategoriesUrl = getResources().getStringArray(R.array.url_ar);
			mSettingsTitles = getResources().getStringArray(R.array.nrtsettings_ar);
		}

		}
				
		DrawerListAdapter adapter = null;
		// Right-to-left languages and the empty code use the right drawer with a right-aligned
		// item layout; others use the left drawer.
		if (lang.equals("") || lang.equals("ar") || lang.equals("kr") || lang.equals("ba") ) {
			drawerList = (ListView) findViewById(R.id.drawerlist_right);
			adapter = new DrawerListAdapter(this, R.layout.drawer_list_item_right,	mCategories, true);
		} else {
			drawerList = (ListView) findViewById(R.id.drawerlist);
			adapter = new DrawerListAdapter(this, R.layout.drawer_list_item,	mCategories, false);
		}
		drawerList.setAdapter(adapter);
		drawerList.refreshDrawableState();
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		// Makes onPrepareOptionsMenu run again so rmenu visibility follows the new language.
		invalidateOptionsMenu();
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * Runs after a language is chosen; the first launch or a change from the last registered
	 * language requests a registration, opens settings and shows the licence dialog.
	 */
	private void languageSelected(){
		
		String regLang = settings.getString("regLang", "");
		
		// "mynrtfirstime" defaults to true, so a missing key counts as a first launch.
		if (settings.getBoolean("mynrtfirstime", true) || ! regLang.equals(lang) ){
			Log.d("Comments", "first time");
			
			myApp.getRegId();
			
			showSettingActivity();
			SimpleEula eula = new SimpleEula(this);
            eula.show();
		}
	}
	
	private void selectLang(){
	
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Select Language");
		// The dialog lists langNames; which is the tapped index into that array.
		b.setItems(langNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The same index picks the code from langShortNames.
				String selectedLang = langShortNames[which];
				settings.edit().putString("localLang", selectedLang ).commit();                    	
				getCategories(selectedLang);
				myApp.setLang(selectedLang);
				
				// The full language name becomes both the action bar title and the drawer title.
				title = drawerTitle = langNames[which]; 
				setTitle(title);
				// Reloads the home page for the new language before the registration check.
				selectItem(2);
				languageSelected();
			}
		});
		b.show();
	}
	
	/**
	 * Loads the page for drawer position position, or runs an action for marker entries among the
	 * first four positions; 50 and 99 are extra fixed positions used by code that calls this
	 * directly.
	 */
	private void selectItem(int position) {
		// closeDrawer needs drawerList, so getCategories must have run before the first call.
		drawerList.setItemChecked(position, false);
		drawerLayout.closeDrawer(drawerList);

		// Only positions 0 to 3 are checked for the "settings", "lang", "-" and "u-report"
		// markers; other positions always load a page.
		if (position >= 0 && position < 4) {
	        if (mCategoriesUrl[position].equals("settings") ){
	        	showSettingActivity();
        		return;
	    	}
	        if (mCategoriesUrl[position].equals("lang") ){
	        	selectLang();
        		return;
	    	} 
	        if (mCategoriesUrl[position].equals("-") ){
        		return;
	    	}
	        // u-report starts the camera screen with titles from mSettingsTitles entries 4 to 6.
	        if (mCategoriesUrl[position].equals("u-report") ){
	        	Intent intent = new Intent( getApplicationContext(), CameraActivity.class);
	        	intent.putExtra("Title", mSettingsTitles[4]); 
	        	intent.putExtra("Name", mSettingsTitles[5]); 
	        	intent.putExtra("Report", mSettingsTitles[6]);
				startActivity(intent);
        		return;
	    	} 
		} 

		// Arguments read by Fragment_main: the language, the page name and, on most paths, a
		// refresh flag set to false.
		Bundle args = new Bundle();
		args.putString("lang", lang);
		// Position 50 opens the fixed page "hejmar.aspx" as a sub page and shows the back state at
		// once.
		if ( (position == 50) ) {
			rootPage=false;
			myCategory = "hejmar.aspx";
			args.putString("name", myCategory);
			args.putBoolean("refresh", false );
			setBackButton(rootPage);
		} 
		else {
			// Position 99 loads the first category URL without changing myCategory.
			if (position == 99) {
				args.putString("name", mCategoriesUrl[0]);
				args.putBoolean("refresh", false );
			} else {
				// A pending notification URL wins over the tapped entry and is cleared so the next
				// selection loads a normal category.
				if (notify_url != null && ! notify_url.equals("") ) {
					args.putString("name", notify_url);
					myCategory = notify_url;
					notify_url = "";
				} else {
					myCategory = mCategoriesUrl[position];
					args.putString("name", myCategory);
					args.putBoolean("refresh", false );
				}
			}
		}
		// Every selection creates a new Fragment_main; fragment always points at the newest one.
		FragmentManager fm = getFragmentManager();
		fragment = new Fragment_main();
		// Position 2 replaces the container without a back-stack entry and counts as the root
		// page.
		if (position == 2) {
			rootPage = true;
			// A page name starting with "ZZZ_" at position 2 is stacked like a sub page instead.
			if (myCategory.startsWith("ZZZ_")) {
				rootPage = false;
				fragment.setArguments(args);
				fm.beginTransaction().add(R.id.container, fragment).addToBackStack("main_sub_TAG").commit();
				return;
			} else {
			// fragment set layout
				fragment.setArguments(args);
				fm.beginTransaction().replace(R.id.container, fragment).commit();
			}
		} else {
			// Other positions are added over the current page under "main_sub_TAG", which
			// onBackPressed pops.
			fragment.setArguments(args);
			rootPage = false;
			fm.beginTransaction().add(R.id.container, fragment).addToBackStack("main_sub_TAG").commit();
		}
	}

	/**
	 * Overrides Activity.setTitle so the action bar title also gets the bundled font at 18.
	 */
	public void setTitle(CharSequence _title) {
		title = _title;

		// set font
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		// Looks up the framework's action bar title view by its resource name; it can be missing,
		// hence the null check.
		TextView titleView = (TextView) getWindow().findViewById(titleId);
		Typeface nrtfont = Typeface.createFromAsset(getAssets(),"fonts/NRT-Reg.ttf");
		if (titleView != null) {
			titleView.setTypeface(nrtfont);
			titleView.setTextSize(18);
		}
		getActionBar().setTitle(title);
	}

	/**
	 * syncState runs here, after onCreate has restored the drawer state, so the toggle indicator
	 * matches it.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
		
		// An empty language makes the user pick one through the dialog.
		if (lang == ""){
			selectLang();	
		} else {
			if ( ! settings.getString("regLang", "").equals(lang) ){
				Log.d("Comments", " language changed"); 
			}
		}
		
	}

	/**
	 * Lets the drawer toggle adjust to configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);		
	}

	/**
	 * Opens SettingsActivity with labels taken from the first three entries of mSettingsTitles for
	 * the current language.
	 */
	public void showSettingActivity() {
		Intent newIntent = new Intent( 	getApplicationContext(), 	SettingsActivity.class);
		newIntent.putExtra("Notify", mSettingsTitles[0]); 
		newIntent.putExtra("NotifySound", mSettingsTitles[1]);
		newIntent.putExtra("settingsTitle", mSettingsTitles[2]);
		startActivity(newIntent);
	}

	/**
	 * show=true disables home-as-up and shows the home icon; show=false does the opposite.
	 */
	public void setBackButton(boolean show){
		getActionBar().setHomeButtonEnabled( !show);
		getActionBar().setDisplayHomeAsUpEnabled( !show);
		getActionBar().setDisplayShowHomeEnabled( show);
	}


	GoogleCloudMessaging gcm;
	private static final String TAG = "MainActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    String regid;
    TextView tvRegId;
    Button btnRegId;
    Intent intent;
    
    /**
     * Runs an AsyncTask whose background step builds a status message from regid and whose
     * completion refreshes accountInfo.
     */
    public void getRegId(){

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The message is returned to onPostExecute, which does not use it.
				String msg = "";
				try {
					msg = "Device registered, registration ID=" + regid;
				} catch (Exception ex) {
					if (ex != null)
						msg = "Error :" + ex.getMessage();
					else
						msg = "Error";
				}

				return msg;

				}

				// Builds the registration URL with version 19; a URISyntaxException leaves theURI
				// null and no request is sent.
				private void storeToServerzzz() {
					
					String url = "";
					URI theURI = null;
					try {
						url = "https://appmaker.example/zpush/reg?app="+app_short+"&l="+lang+"&p=a&d="+android_id+"&regId="+regid+"&v="+19;
						theURI = new URI(url);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					if (theURI != null) {

						Context context = getApplicationContext();
						HttpClient httpClient = new DefaultHttpClient();
					    HttpGet httpGetRequest = new HttpGet();
					    httpGetRequest.setURI(theURI);
					    httpGetRequest.setHeader("User-Agent", app_short+"tvapp V."+(app_short+"v"+19)+"."+19);
					    
					    HttpResponse httpResponse;
					    try {
					       String result = "";
					       if (Build.VERSION.SDK_INT  >= 1017) {
					          result = WebClientWrapper.executeHttpGet(context, url);
					       } else {
					          httpResponse = httpClient.execute(httpGetRequest);
					          HttpEntity httpEntity = httpResponse.getEntity();
					          result = EntityUtils.toString(httpEntity);
					       }
					        
					        // Any reply containing "Android Ok!" records the registered language
					        // and the time that onResume measures from.
					        if (result.contains("Android Ok!")) {
					        	settings.edit().putBoolean("zyraknrtfirst", false).commit();
					        	settings.edit().putString("regLang", lang ).commit();
					        	Date now = new Date();
	                    		settings.edit().putLong("RegIdTime", now.getTime()).commit();
					        }
					        
					        Log.d(TAG, "post request");
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					}
				}
				
			// Sends the registration request with version 20 through callServer and returns the
			// server reply.
			public String storeToServerZZZ() {
  
				String response = "Error"; 
				// Without a language, device id and regid the reply stays "Error", which does not
				// contain "Android Ok!", so nothing is stored.
				if (lang !=null && lang != "" && android_id != null && regid != null) {
					String url = "https://appmaker.example/zpush/reg?app="+app_short+"&l="+lang+"&p=a&d="+android_id+"&regId="+regid+"&v="+20;
  
					response = callServer(url, (app_short+".appmaker.example V."+(app_short+"v"+20)+"."+20));  
				}
	    
				// The three preference writes are committed one after another, each in its own
				// edit.
				if (response.contains("Android Ok!")) {
					settings.edit().putBoolean("zyraknrtfirst", false).commit();
					settings.edit().putString("regLang", lang ).commit();
					Date now = new Date();
					settings.edit().putLong("RegIdTime", now.getTime()).commit();
				}
			
				return response;
			}

			// Performs a GET with the given User-Agent and returns the body with line breaks
			// removed.
			private String callServer(String strUrl, String myUserAgent){
				StringBuffer callStr = new StringBuffer("");
			  
				try {
					URL url = new URL(strUrl);
					HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setRequestProperty("User-Agent", myUserAgent);
					urlConn.setRequestMethod("GET"); 
					urlConn.setDoInput(true);
					urlConn.connect();

					// On an IOException the text read so far, possibly empty, is returned.
					InputStream is = urlConn.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line = "";
					
					while ((line = br.readLine()) != null) {
						callStr.append(line);				    	
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return callStr.toString();
			}

			// Runs on the main thread after doInBackground.
			@Override
			protected void onPostExecute(String msg) {
				
				syncGoogleAccount();
			}
		}.execute(null, null, null);

	}

	/**
	 * Returns the names of all accounts of type "com.google", in the order AccountManager reports
	 * them.
	 */
	private String[] getAccountNames() {
		
		mAccountManager = AccountManager.get(this);
		
		Account[] accounts = mAccountManager
				.getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
		
	}
	
	/**
	 * Sets accountInfo to the first Google account name, or to a fallback text when there is no
	 * account or no network.
	 */
	public void syncGoogleAccount() {
		
		if (isNetworkAvailable()) {
			String[] accounts = getAccountNames();
			if (accounts.length > 0)
				accountInfo = accounts[0];
			else 
				accountInfo = "No Google Account";
		}
		else 
			accountInfo = "No Network service";
		
	}
	

	/**
	 * Counts the network as available only when an active network exists and reports itself
	 * connected.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
	        Log.e("Network Testing", "***Available***");
	        return true;
	    }
	    else{
	        Log.e("Network Testing", "***Not Available***");
	        return false;
	    }
	}

}
