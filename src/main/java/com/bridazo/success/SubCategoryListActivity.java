/*
 * Shows the stories of one category and subcategory as a list and opens the matching story screen
 * when a row is tapped. onCreate reads the category id and subcategory from the launching intent
 * and the client id from the shared "sod_prefs" file, builds the title, loads the stories and
 * wires the click listener. The same prefs file is cleared of credentials by the logout menu item,
 * which then returns to LoginActivity.
 */
package com.bridazo.success;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SubCategoryListActivity extends Activity {
	
	private ListView storyListView;
	public static String SOD_PREFS_NAME = "sod_prefs";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView; the returned flag says whether
        // the window accepted it, and only then is the title layout applied.
        boolean useTitlebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.subcategorylist);
        if (useTitlebar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        Intent intent = this.getIntent();
        // An intent without "category_id" falls back to 6.
        int current_category_id = intent.getIntExtra("category_id", 6);
        // Reads the client id from the shared prefs, or 0 when none was stored.
        int client_id = this.getSharedPreferences(SOD_PREFS_NAME, Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS).getInt("client_id", 0);
		
        Context ctx = getApplicationContext();
        Category cat = Category.objects(ctx).get(current_category_id);
        String subcat = intent.getStringExtra("subcategory");
        // A missing subcategory extra is treated as "article", so the title and the story query
        // both use that value.
        if (subcat == null) {
        	subcat = "article";
        }
        TextView myTitleText = (TextView) findViewById(R.id.title_text);
        if (myTitleText != null) {
        	String subcatLabel = "Articles";
        	// fromString ignores case and maps unknown text to ARTICLE. So "Video" gives "Videos",
        	// while "podcast" gives "Articles".
        	switch (Subcat.fromString(subcat)) {
        		case ARTICLE:
        			subcatLabel = "Articles";
        			break;
        		case AUDIO:
        			subcatLabel = "Audio";
        			break;
        		case VIDEO:
        			subcatLabel = "Videos";
        			break;
        		case BOOK:
        			subcatLabel = "Book Reviews";
        			break;        				
        	}
        	myTitleText.setText(cat.name.get() + ":\n" + subcatLabel);
        }
        
        // The subcategory and client id filter the category's stories, and the result is copied
        // into a List for the adapter.
        List<Story> stories = cat.getSubCategory(ctx, subcat, client_id).toList();
        StoryAdapter adapter = new StoryAdapter(this, R.layout.storylistitem, stories);         
        storyListView = (ListView) findViewById(R.id.subCategoryView);        
        storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView parentView, View childView,
	                    int position, long id) {
	            	childView.setSelected(true);
	                // The Story comes from the row view's TAG_STORY tag, not from the position, so
	                // rows must carry that tag.
	                Story aStory = (Story) childView.getTag(R.id.TAG_STORY);
	            	int uid = aStory.uid.get();
	            	String subcat = aStory.subcategory.get();
	            	Intent myIntent;
	            	// Unlike fromString, these checks are case-sensitive. "book" opens
	            	// AudioActivity, and any unmatched value opens ArticleActivity.
	            	if (subcat.equals("article")) {
	            		myIntent =  new Intent(SubCategoryListActivity.this, ArticleActivity.class);
	            	} else if (subcat.equals("audio")) {
	            		myIntent =  new Intent(SubCategoryListActivity.this, AudioActivity.class);
	            	} else if (subcat.equals("video")) {
	            		myIntent =  new Intent(SubCategoryListActivity.this, VideoActivity.class);
	            	} else if (subcat.equals("book")) {
	            		myIntent =  new Intent(SubCategoryListActivity.this, AudioActivity.class);
	            	} else {
	            		myIntent =  new Intent(SubCategoryListActivity.this, ArticleActivity.class);
	            	}
	            	// Only the story uid is sent, under "story_uid".
	            	myIntent.putExtra("story_uid", uid);
	            	startActivity(myIntent);
	            }
        });
        storyListView.setAdapter(adapter);
    }
    
	/**
	 * Click handler with a View argument, so a layout can bind it; it starts the standard search
	 * request.
	 */
	public void onSearchRequested(View v) {
		onSearchRequested();
	}
	
	public void goHome(View v) {
		Intent homeIntent = new Intent(this, HomeActivity.class);
    	// With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
    	// finished instead of a new copy being stacked.
    	homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(homeIntent);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    // Returning true lets the inflated menu be shown.
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent menuIntent;
	    switch (item.getItemId()) {
	        case R.id.logout:
	        	// Delete the auth token and the saved password and flush the prefs to disk 		        
    			SharedPreferences my_prefs = getSharedPreferences(SOD_PREFS_NAME, Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS);
    			SharedPreferences.Editor prefs_editor = my_prefs.edit();
    			prefs_editor.putBoolean("logged_in", false);
    			prefs_editor.remove("auth_token");
    			prefs_editor.remove("password");
    			// commit writes synchronously, so the logged-out state is stored before
    			// LoginActivity starts.
    			prefs_editor.commit();
    			menuIntent =  new Intent(this, LoginActivity.class);
    			menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(menuIntent);
	        	break;
	                    
	    }
	    // Returns true for every item, including ids with no case here, so the selection is always
	    // reported as handled.
	    return true;
	}    
    
     
    
}
