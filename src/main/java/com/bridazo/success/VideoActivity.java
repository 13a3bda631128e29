/*
 * Builds the screen for a video story inside a scrolling container and lets the user open the
 * video in an external player. It relies on state set up by StoryActivity, which supplies
 * inflater, sView, aStory, DISPLAY_WIDTH and doCategoryLinks. Because of this, super.onCreate must
 * run before initializeVideo reads those fields. initializeVideo fills the poster, texts, rating
 * icons and category links from aStory. doVideo is the click handler that hands the story's video
 * URL to another app.
 */
package com.bridazo.success;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends StoryActivity {
	
	public static String SOD_PREFS_NAME = "sod_prefs";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generic story ScrollView wraps the video-specific layout, which is added as its
        // child.
        ScrollView aLayout = (ScrollView) inflater.inflate(R.layout.story, null);
        aLayout.setOverScrollMode(ScrollView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        aLayout.setSmoothScrollingEnabled(true);
        sView = inflater.inflate(R.layout.video, null);
        aLayout.addView(sView);
        initializeVideo(sView);
        
        // This must still precede setContentView; inflating views beforehand does not install a
        // content view.
        boolean useTitlebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(aLayout);

        if (useTitlebar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }        

    }
    
	protected void initializeVideo(View v) {
	    SharedPreferences prefs = this.getSharedPreferences(SOD_PREFS_NAME, Activity.MODE_PRIVATE | Activity.MODE_MULTI_PROCESS);
	    String cat_images_json = prefs.getString("category_images", "{}");
		JSONObject cat_images_container = new JSONObject();

		JSONObject backupImagesJSON = new JSONObject();
	    // If the stored JSON is malformed or has no "backups" object, backupImagesJSON stays an
	    // empty object, so poster lookup gets no backups.
	    try {
			cat_images_container = new JSONObject(cat_images_json);
			backupImagesJSON = cat_images_container.getJSONObject("backups");
		} catch (JSONException e) {
			// Keep the empty backups object
		}         
        RemoteImageView posterView = (RemoteImageView) v.findViewById(R.id.storyPoster);
        posterView.setNoImageDrawable(R.drawable.defaultimg);
        posterView.setImageUrl(aStory.getPosterWithBackup(backupImagesJSON));     
        posterView.getLayoutParams().width = StoryActivity.DISPLAY_WIDTH;
        // Poster is full display width with 0.8 aspect height; e.g. width 480 gives height
        // floor(384.0) = 384.
        posterView.getLayoutParams().height = (int) Math.floor(StoryActivity.DISPLAY_WIDTH * 0.8);
        posterView.loadImage();
        TextView titleView = (TextView) v.findViewById(R.id.storyTitle);
        titleView.setText(this.aStory.title.get());
        TextView subtitleView = (TextView) v.findViewById(R.id.storySubtitle);
        subtitleView.setText(this.aStory.subtitle.get());     
        // Do user rating
        int userRating = this.aStory.user_rating.get();
        // Only 0 (thumbs down) and 1 (thumbs up) are highlighted; any other rating leaves both
        // icons unchanged.
        if (userRating == 0) {
        	ImageView image = (ImageView) v.findViewById(R.id.thumbsDown);
        	image.setImageResource(R.drawable.thumbsdownred);
        } else if (userRating == 1) {
        	ImageView image = (ImageView) v.findViewById(R.id.thumbsUp);
        	image.setImageResource(R.drawable.thumbsupred);
        }        
        TextView categoryLinks = (TextView) v.findViewById(R.id.categoryLinks);
        doCategoryLinks(categoryLinks);        
        
	}    
	
	public void doVideo(View v) {
		Uri uri = Uri.parse(aStory.url_iphone.get());
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);		
		    	
	}	
}
