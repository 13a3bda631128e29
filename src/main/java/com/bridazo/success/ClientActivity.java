/*
 * Shows the featured stories listed under "feature_ids" in shared preferences. The first ID fills
 * a header with a poster and title, and every listed ID is loaded from the Story table into the
 * list below it. Tapping a list row or the header poster opens a story screen chosen by the
 * story's subcategory and passes its uid as "story_uid". Poster taps reach onFeatureImageClicked
 * through the story tag set on the poster.
 */
package com.bridazo.success;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;
import com.orm.androrm.Filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClientActivity extends MiddleManActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, and the custom title layout
		// is applied only if that request succeeded.
		boolean hasTitlebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.client);
		if (hasTitlebar) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		
		TextView myTitleText = (TextView) findViewById(R.id.title_text);
     	if (myTitleText != null) {
     		myTitleText.setText("Featured Content");
     	}
        
		SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, MODE_MULTI_PROCESS);
	    
		// With the default "[]", getInt(0) throws. The catch then leaves firstFeatureID at 0 and
		// sids empty, and the header is filled only if that lookup still returns a story.
		String featureJson = prefs.getString("feature_ids", "[]");
	    int firstFeatureID = 0;
	    List<Integer> sids = new ArrayList<Integer>();
	    try {
    		JSONArray feature_ids = new JSONArray(featureJson);
    		firstFeatureID = feature_ids.getInt(0);
    		for( int i = 0; i < feature_ids.length(); i++ ){
    			sids.add(feature_ids.getInt(i));
    		}
    	} catch (JSONException e) { }
	    
	    Filter filter = new Filter();
	    // Selects every story whose uid is among the stored IDs, so the list holds all featured
	    // stories, including the one shown in the header.
	    filter.in("uid", sids);
        List<Story> features = Story.objects(getApplicationContext()).filter(filter).toList();
        
        /* the header shows only the first feature */
        Story feature = Story.objects(getApplicationContext()).get(firstFeatureID);
        
        ListView storyListView = (ListView)findViewById(R.id.subCategoryView);
        storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parentView, View childView,
					int position, long id) {
				childView.setSelected(true);
				Story aStory = (Story) childView.getTag(R.id.TAG_STORY);
				// the featured header row carries no story
				if (aStory == null) return;
				int uid = aStory.uid.get();
				String subcat = aStory.subcategory.get();

				Intent intent;
				// "article" and any unknown value open ArticleActivity, "audio" and "book" both
				// open AudioActivity, and "video" opens VideoActivity.
				if (subcat.equals("article")){
					intent = new Intent(ClientActivity.this, ArticleActivity.class);
				} else if (subcat.equals("audio")) {
					intent = new Intent(ClientActivity.this, AudioActivity.class);
				} else if (subcat.equals("video")) {
					intent = new Intent(ClientActivity.this, VideoActivity.class);
				} else if (subcat.equals("book")) {
					intent = new Intent(ClientActivity.this, AudioActivity.class);
				} else {
					intent = new Intent(ClientActivity.this, ArticleActivity.class);
				}
				intent.putExtra("story_uid", uid);
				startActivity(intent);
			}
    		
    	});
        
        LayoutInflater inflater = getLayoutInflater();
        View featureLayout = inflater.inflate(R.layout.feature, null);
        // The header view is added before setAdapter, which older Android versions require.
        storyListView.addHeaderView(featureLayout);
        
        StoryAdapter adapt = new StoryAdapter(this, R.layout.storylistitem, features);
        storyListView.setAdapter(adapt);

        // set up feature
        if (feature != null){
        	RemoteImageView fposter = (RemoteImageView)featureLayout.findViewById(R.id.featurePoster);
	        fposter.setNoImageDrawable(R.drawable.defaultimg);
	        fposter.setImageUrl(feature.getPoster());
	        fposter.getLayoutParams().width = DISPLAY_WIDTH;
	        // The poster spans the display width and is 80% as tall, e.g. a width of 720 gives a
	        // height of 576.
	        fposter.getLayoutParams().height = (int) Math.floor(DISPLAY_WIDTH*0.80);
	        fposter.loadImage();
	        fposter.setTag(R.id.TAG_STORY, feature);

	        TextView flabel = (TextView)featureLayout.findViewById(R.id.featureLabel);
	        flabel.setText(feature.title.get());
        }
    }
    
    /**
     * Uses the same subcategory mapping as a row tap and also sends "view_title". It reads the
     * story tag that onCreate puts on the poster.
     */
    public void onFeatureImageClicked(View v){
    	Story aStory = (Story)v.getTag(R.id.TAG_STORY);

    	int uid = aStory.uid.get();
		String subcat = aStory.subcategory.get();

		Intent intent;
		if (subcat.equals("article")){
			intent = new Intent(this, ArticleActivity.class);
		} else if (subcat.equals("audio")) {
			intent = new Intent(this, AudioActivity.class);
		} else if (subcat.equals("video")) {
			intent = new Intent(this, VideoActivity.class);
		} else if (subcat.equals("book")) {
			intent = new Intent(this, AudioActivity.class);
		} else {
			intent = new Intent(this, ArticleActivity.class);
		}
		intent.putExtra("story_uid", uid);
		intent.putExtra("view_title", "Featured Story");
		startActivity(intent);
    }
}
