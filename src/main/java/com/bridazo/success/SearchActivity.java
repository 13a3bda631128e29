/*
 * Shows paged search results in a list: handleIntent takes the query from an ACTION_SEARCH intent
 * and asks doSearch for page 1, and scrolling near the end of the list raises currentPage and
 * fetches the next page with the same stored query. A footer view and a StoryAdapter are created
 * once in onCreate and kept in the list's tags, so onNewIntent can clear the adapter, reset paging
 * and re-attach the footer for a fresh query. Tapping a row opens the viewer activity that matches
 * the story's subcategory and passes it the story's uid.
 */
package com.bridazo.success;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends MiddleManActivity implements OnScrollListener{
	/**
	 * Last requested result page; it starts at 1 and goes back to 1 for each new query.
	 */
	private int currentPage = 1;
	/**
	 * Query of the current search, kept so later pages reuse it; it stays null until an
	 * ACTION_SEARCH intent arrives.
	 */
	private String sQuery = null;
	private ListView storyListView;
	
    
	@Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so later getIntent calls see the new query instead of the one that
        // started the activity.
        setIntent(intent);
    	// The plain tag holds the loading footer stored in onCreate. It is put back once at the
    	// end of the list so a new query shows it.
    	View footer = (View)storyListView.getTag();
    	if(footer != null) {
    		storyListView.removeFooterView(footer);
    		storyListView.addFooterView(footer);
    	}
    	// Empties the shared adapter and resets the paging state before the new search, so rows of
    	// the old query do not mix with the new results.
    	StoryAdapter ad = (StoryAdapter)storyListView.getTag(R.id.TAG_ADAPTER);
		ad.clear();
	    searchFullyLoaded = false;
	    currentPage = 1;
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only search intents start a query; other intents still get the list listeners set below.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        	sQuery = intent.getStringExtra(SearchManager.QUERY);
        	doSearch(sQuery,1);
        }
        storyListView.setOnScrollListener(this);
        storyListView.setOnItemClickListener(new OnItemClickListener() {
        	public void onItemClick(AdapterView parentView, View childView, int position, long id) {
				childView.setSelected(true);
        		Story aStory = (Story)childView.getTag(R.id.TAG_STORY);
        		// the loading footer carries no story
        		if(aStory == null) return;
        		int uid = aStory.uid.get();
        		String subcat = aStory.subcategory.get();
        		Intent intent;
        		// Books open in AudioActivity, and any other unknown kind falls back to
        		// ArticleActivity.
        		if(subcat.equals("article")) {
        			intent = new Intent(SearchActivity.this, ArticleActivity.class); 
        		} else if(subcat.equals("audio")) {
        			intent = new Intent(SearchActivity.this, AudioActivity.class); 
        		} else if(subcat.equals("video")) {
        			intent = new Intent(SearchActivity.this, VideoActivity.class); 
        		} else if(subcat.equals("book")) {
        			intent = new Intent(SearchActivity.this, AudioActivity.class); 
        		} else {
        			intent = new Intent(SearchActivity.this, ArticleActivity.class); 
        		}
        		intent.putExtra("story_uid", uid);
    			startActivity(intent);
        	}
		});
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The custom title must be requested before setContentView, and the title layout is
        // applied only if that request succeeded.
        boolean titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.subcategorylist);
        
        if(titled) {
        	   getWindow().setFeatureInt(
        			    Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
    	TextView myTitleText = (TextView) findViewById(R.id.title_text);
    	if (myTitleText != null) {
    	   myTitleText.setText("Search Results");
    	}

        storyListView = (ListView)findViewById(R.id.subCategoryView);
        // The footer is added before setAdapter and kept in the untagged slot, while the adapter
        // goes under TAG_ADAPTER, so onNewIntent can find both.
        View footerView = getLayoutInflater().inflate(R.layout.storylistfooter,null);
        storyListView.addFooterView(footerView);
        storyListView.setTag(footerView);
        List<Story> stories = new ArrayList<Story>();
        StoryAdapter adapt = new StoryAdapter(this,R.layout.storylistitem,stories);
    	adapt.setNotifyOnChange(true);
    	storyListView.setAdapter(adapt);
    	storyListView.setTag(R.id.TAG_ADAPTER,adapt);
    	
        handleIntent(getIntent());
    }

    
	@Override
	public void onSearchRequested(View v) {
		onSearchRequested();
	}	

	@Override
	public void goHome(View v) {
        Intent intent = new Intent(this,HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}	

	public void loadElements(int page) {
		doSearch(sQuery, page);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
    	// Loads the next page once scrolling stops with the last visible row within two of the
    	// end. getCount includes the footer, so with 20 stories plus the footer (count 21) it
    	// fires when row 19 or later is visible. No paging happens while searchFullyLoaded is
    	// true.
    	if(!searchFullyLoaded && scrollState == OnScrollListener.SCROLL_STATE_IDLE 
            && view.getLastVisiblePosition() >= view.getCount() - 2) {
    		currentPage++;
    		loadElements(currentPage);
    	}
	}
}
