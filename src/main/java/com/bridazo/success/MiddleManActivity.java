/*
 * Binds to ApiService through a Messenger, sends it numbered request messages and handles its
 * numbered replies by updating shared preferences, filling views from the local database and
 * starting the next screen. onStart binds and onStop unbinds, both through the application
 * context. The do* methods send only while apiBound is true. doFeatured, doSearch and doStory
 * instead park their request in static fields, and onServiceConnected replays those fields once
 * the connection is up. Every request carries the stored auth_token and sets replyTo to
 * mMessenger, so the answer arrives in IncomingHandler under the same what code.
 */
package com.bridazo.success;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import com.orm.androrm.DatabaseAdapter;
import com.orm.androrm.Filter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// Activity to handle interfacing with the API service.
public class MiddleManActivity extends Activity {
	
	/**
	 * Pixel width of the default display, refreshed on every onCreate and shared by all subclasses
	 * through the static field.
	 */
	protected static int DISPLAY_WIDTH;
	
	/**
	 * Preferences file used by every request and reply; MODE_MULTI_PROCESS makes reads pick up
	 * writes made from other processes.
	 */
	public static String SOD_PREFS_NAME = "sod_prefs";
	protected static Dialog splashDialog;

    /**
     * Static so that a dialog shown by one request can be dismissed by whichever handler receives
     * the reply.
     */
    protected static ProgressDialog mProg;
    
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; each do* method checks
     * it before touching apiService.
     */
    protected boolean apiBound;
    /**
     * These three static fields hold requests made while unbound. onServiceConnected replays each
     * one, and each is cleared once its request is actually sent, so it goes out once.
     */
    protected static Story storyToLoad = null;
    protected static String searchQuery = null;
    protected static boolean pleaseDoFeatured = false;
    
    protected static Messenger apiService = null;
    
    /**
     * Reset to false on every onStart and onResume.
     */
    protected boolean handlingClick = false;
    protected long mLastClickTime = 0;
    
    /**
     * Set when a search reply flags its page as the last one (arg2 == 1).
     */
    protected boolean searchFullyLoaded = false;
    
    private ServiceConnection apiConnection = new ServiceConnection() {
    	public void onServiceConnected(ComponentName className, IBinder service) {
    		apiService = new Messenger(service);
    		apiBound = true;
    		
    		// if someone else set this, do that:
    		if (storyToLoad != null) {
    			// apiBound is already true here, so doStory sends at once and clears storyToLoad.
    			doStory(storyToLoad);
    		}
    		
    		if (searchQuery != null) {
    			// A queued search is always replayed as page 1; doSearch then clears searchQuery.
    			doSearch(searchQuery, 1);
    		}
    		
    		if (pleaseDoFeatured) {
    			// Cleared before the call so that doFeatured, now seeing apiBound true, sends
    			// instead of re-queueing, and a later reconnect does not repeat the request.
    			pleaseDoFeatured = false;
    			doFeatured();
    		}
    	}
    	
    	public void onServiceDisconnected(ComponentName className) {
    		// After this the do* methods stop sending; queued requests wait for the next
    		// connection.
    		apiService = null;
    		apiBound = false;
    	}
    };
    
    /**
     * Reply endpoint passed as replyTo on every request, so service answers reach IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Dispatches service replies by what code. A non-zero arg1 means success, and arg2 carries a
     * client id, category id, story uid or last-page flag, depending on the code.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            SharedPreferences prefs;
        	SharedPreferences.Editor editor;
        	
            prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
        	editor = prefs.edit();
        	
            switch (msg.what) {
            case 2: // login response
            	Bundle bun = msg.getData();
            	// On success the token and client id are saved and the featured request is
            	// chained. Its reply (case 3) then dismisses the login dialog and opens
            	// HomeActivity.
            	if (msg.arg1 != 0) {
            		String token = bun.getString("auth_token");
            		int client_id = msg.arg2;
            		editor.putString("auth_token", token);
            		editor.putInt("client_id", client_id);
            		editor.putBoolean("logged_in", true);
            		editor.commit();
            		
            		doFeatured();
            	} else {
            		String message = bun.getString("error_message");
            		// A failed login drops the stored password, marks the user logged out and
            		// appends the reply's error text to the toast.
            		editor.putString("auth_token", "");
            		editor.remove("password");
            		editor.putBoolean("logged_in", false);
            		editor.commit();
            		
            		mProg.dismiss();
            		Toast.makeText(getApplicationContext(), "Login failed. " + message, Toast.LENGTH_LONG).show();
            	}
            	break;
            case 3: // featured response, store category images and feature ids
            	if (msg.arg1 != 0) {
            		bun = msg.getData();
            		String category_images = bun.getString("category_images");
            		String feature_ids = bun.getString("feature_ids");
            		
            		editor.putString("category_images", category_images);
            		editor.putString("feature_ids", feature_ids);
            		editor.commit();
            		
            		mProg.dismiss();
            		Intent intent = new Intent(MiddleManActivity.this, HomeActivity.class);
            		startActivity(intent);
            	} else {
            		mProg.dismiss();
            		editor.commit();
            		Toast.makeText(getApplicationContext(), "'featured' failed...", Toast.LENGTH_SHORT).show();
            	}
            	break;
            case 4: // daily quote response
            	if (msg.arg1 != 0) {
            		Intent intent = new Intent(MiddleManActivity.this, QuoteActivity.class);
            		startActivity(intent);
            	}
            	break;
            case 5: // got stories for category, dismiss dialog and see if it succeeded or not
            	mProg.dismiss();
            	int catId = msg.arg2;
            	if (msg.arg1 != 0) {
            		// Milliseconds timestamp that doStories compares against to skip refetching
            		// for 12 hours. A failed fetch keeps the old time, but the grid still opens
            		// with whatever is stored.
            		editor.putLong("category_" + catId + "_update_time", new Date().getTime());
            	}
            	editor.commit();
            	Intent intent = new Intent(MiddleManActivity.this, CategoryGridActivity.class);
            	intent.putExtra("category_id", catId);
            	startActivity(intent);            	
            	break;
            case 6: // single story load
            	
            	if (msg.arg1 != 0) {
            		// The reply only says that story arg2 is now in the local database, so the
            		// body is read back from there and placed after the asset stylesheet link. If
            		// the current layout has no bodyView, the reply is dropped.
            		WebView wv = (WebView)findViewById(R.id.bodyView);
            		if (wv != null) {
            			Context ctx = getApplicationContext();
            			Story s = Story.objects(ctx).get(msg.arg2);
            			wv.loadDataWithBaseURL("http://www.success.com/", "<link rel='stylesheet' type='text/css' href='file:///android_asset/style.css'/>" + s.body.get(), "text/html", "UTF-8", null);
            		}
            	} else {
            		WebView wv = (WebView)findViewById(R.id.bodyView);
            		if (wv != null){
            			wv.loadDataWithBaseURL("http://www.success.com/", "<link rel='stylesheet' type='text/css' href='file:///android_asset/style.css'/><p>Error Loading Story</p>", "text/html", "UTF-8", null);
            		}
            	}

            	break;
            case 7: // rating
            	
            	break;
            case 8: // search response
            	if (msg.arg1 != 0) {
            		// Result ids are resolved against the local database with an in-filter and
            		// appended to the adapter stored under TAG_ADAPTER, so each page adds to the
            		// earlier ones.
            		ListView lv = (ListView) findViewById(R.id.subCategoryView);
                	if (lv != null) {
            			bun = msg.getData();
                		ArrayList<Integer> ids = bun.getIntegerArrayList("resultids");
                		Context ctx = getApplicationContext();
                		Filter filter = new Filter();
                		filter.in("uid", ids);
                		List<Story> stories = Story.objects(ctx).filter(filter).toList();
                		StoryAdapter adapt = (StoryAdapter)lv.getTag(R.id.TAG_ADAPTER);
                		if (adapt != null) {
                			for (Story s : stories) {
                				adapt.add(s);
                			}
                		}
                		// arg2 == 1 marks the last page; the footer kept as the list's plain tag
                		// is then removed.
                		if (msg.arg2 == 1) {
                			searchFullyLoaded = true;
                			View footer = (View)lv.getTag();
                			if (footer != null) {
                				lv.removeFooterView(footer);
                			}
                		}
                	}
            	}
            	break;
			default:
				// Unknown codes go to the default Handler behaviour.
				super.handleMessage(msg);
            }
        }
    }
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// grab screen width
    	WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	DISPLAY_WIDTH = display.getWidth();
    	
    	// load DB
    	DatabaseAdapter.setDatabaseName("SOD_DB");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	handlingClick = false;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	handlingClick = false;
    	Context applicationContext = getApplicationContext();
    	Intent intent = new Intent(this, ApiService.class);
    	// The connection arrives later and asynchronously. Until then, requests are queued or
    	// dropped depending on the method.
    	applicationContext.bindService(intent, apiConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onStop() {
	    super.onStop();
	    // onStart bound it, connected or not yet
	    getApplicationContext().unbindService(apiConnection);
	    // Cleared here because unbinding does not trigger onServiceDisconnected.
	    apiBound = false;
    }
    ////////////////// these are ready when apiBound = true
    public void doLogin(String email, String pwd) {
    	// Credentials are saved before sending. Unlike doFeatured, a call made while unbound is
    	// dropped rather than queued.
    	if (apiBound) {
    		mProg = ProgressDialog.show(this, "Logging In", "Please wait...", true);
	    	SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
	    	SharedPreferences.Editor editor = prefs.edit();
			
			editor.putString("email", email);
			editor.putString("password", pwd);
			editor.commit();
			
	    	// what 2 is the login request; its reply is handled by case 2.
	    	Message msg = Message.obtain(null, 2, 0, 0);
			Bundle bun = new Bundle();
			bun.putString("email", email);
			bun.putString("password", pwd);
			msg.setData(bun);
	    	msg.replyTo = mMessenger;
	    	try {
	    		apiService.send(msg);
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    /**
     * Reads the token saved by a successful login reply, falling back to the default given here
     * when none is stored.
     */
    public Bundle getBundleWithToken() {
    	SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
    	String token = prefs.getString("auth_token", "");
    	Bundle bun = new Bundle();
    	bun.putString("auth_token", token);
    	return bun;
    }
    
    // requests the featured articles, or queues the request until the service is bound
    public void doFeatured() {
    	if (!(apiBound)) {
    		pleaseDoFeatured = true;
    	} else {
	    	Message msg = Message.obtain(null, 3, 0, 0);
	    	Bundle bun = getBundleWithToken();
	    	msg.setData(bun);
	    	msg.replyTo = mMessenger;
	    	try {
	    		apiService.send(msg);
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    public void doQuotes() {
    	if (apiBound) {
	    	Message msg = Message.obtain(null, 4, 0, 0);
	    	Bundle bun = getBundleWithToken();
	    	msg.setData(bun);
	    	msg.replyTo = mMessenger;
	    	try {
	    		apiService.send(msg);
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    public void doStories(int cid) {
    	if (apiBound) {
    		SharedPreferences prefs;
	    	SharedPreferences.Editor editor;
	    	
    		prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
    		editor = prefs.edit();
    		
    		// Recorded as the current category even when the stored stories are reused.
    		editor.putInt("current_category", cid);
    		editor.commit();
    		
    		// are they new enough? (less than 12 hours old)
    		long last_update = prefs.getLong("category_" + cid + "_update_time", 0);
    		if (last_update != 0) {
    			long current_time = new Date().getTime();
    			// Integer division truncates to whole hours. A fetch 12 h 59 min old gives 12 and
    			// is reused, while 13 h gives 13 and is refetched. A missing timestamp (0) always
    			// fetches.
    			if (((current_time - last_update) / 1000 / 60 / 60) <= 12) {
    				// not old enough!!
    				Intent intent = new Intent(this, CategoryGridActivity.class);
    				intent.putExtra("category_id", cid);
        			startActivity(intent);            	
    				return;
    			}
    		}
    		
    		mProg = ProgressDialog.show(this, "Loading Stories", "Please wait...", true);
	    	// Category id goes in arg1; the reply returns it in arg2 for case 5.
	    	Message msg = Message.obtain(null, 5, cid, 0);
	    	msg.replyTo = mMessenger;
	    	Bundle bun = getBundleWithToken();
	    	msg.setData(bun);
	    	try {
	    		apiService.send(msg);
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    public void doRating(Story s, int rating) {
    	if (apiBound) {
	    	// Rating goes in arg1 and the story uid in arg2; the matching reply case does nothing.
	    	Message msg = Message.obtain(null, 7, rating, s.uid.get());
	    	Bundle bun = getBundleWithToken();
	    	msg.setData(bun);
	    	msg.replyTo = mMessenger;
	    	try {
	    		apiService.send(msg);
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
	    	}
    	}
    }

    public void doSearch(String q, int page) {
    	if (!(apiBound)) {
    		searchQuery = q;
    	} else {
	    	// Page number goes in arg1; the reply's arg2 flags the last page.
	    	Message msg = Message.obtain(null, 8, page, 0);
	    	Bundle bun = getBundleWithToken();
	    	bun.putString("query", q);
	    	msg.setData(bun);
	    	// Cleared only on the send path, so a call made while unbound stays queued for
	    	// onServiceConnected.
	    	searchQuery = null;
	    	msg.replyTo = mMessenger;
	    	try {
	    		apiService.send(msg);
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    
    public void doStory(Story s) {
    	if (!(apiBound)) {
    		storyToLoad = s;
    	} else {
	    	// Story uid goes in arg2; case 6 reloads that uid from the database.
	    	Message msg = Message.obtain(null, 6, 0, s.uid.get());
	    	Bundle bun = getBundleWithToken();
	    	msg.setData(bun);
	    	storyToLoad = null;
	    	msg.replyTo = mMessenger;
	    	try {
	    		apiService.send(msg);
	    	} catch (RemoteException e) {
	    		e.printStackTrace();
	    	}
    	}
    }
    ////////// End of stuff that is only useful when apiBound = true
    
    
    // Functions listening for button clicks
    public void onSearchRequested(View v) {
    	// Layout click target that forwards to the framework search.
    	onSearchRequested();
    }
    
    public void goHome(View v) {
    	Intent intent = new Intent(this, HomeActivity.class);
    	// CLEAR_TOP reuses an existing HomeActivity in the task and finishes the activities above
    	// it.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    }
    
    
    
    protected void showSplashScreen() {
		splashDialog = new Dialog(this, R.style.SplashScreen);
		splashDialog.setContentView(R.layout.splashscreen);
		splashDialog.setCancelable(false);
		splashDialog.show();

		// Set Runnable to remove splash screen just in case
		final Handler handler = new Handler();
		// Fallback dismissal after 3000 ms. removeSplashScreen nulls the static field, so running
		// it after an earlier dismissal does nothing.
		handler.postDelayed(new Runnable() {
		  public void run() {
		    removeSplashScreen();
		  }
		}, 3000);
	  }

	protected void removeSplashScreen() {
		if (splashDialog != null) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only logout is handled, yet every item is reported as handled by returning true.
		switch (item.getItemId()) {
	        case R.id.logout:
	        	SharedPreferences prefs;
	        	SharedPreferences.Editor editor;
	        	
	            prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
	        	editor = prefs.edit();
	        	
	            // Logout drops the token and password but keeps the email, then returns to
	            // LoginActivity, clearing the activities above it.
	            editor.putBoolean("logged_in", false);
	            editor.remove("auth_token");
	            editor.remove("password");
	            editor.commit();
	            
	            Intent intent = new Intent(this, LoginActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
	            break;

	        default:
	            break;
	    }
	    
		return true;
	}
}
