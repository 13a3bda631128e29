/*
 * Builds the home screen from a flipper of featured-story posters read from "feature_ids" and two
 * columns of category tiles whose posters come from the stored "category_images" JSON. A gesture
 * detector that gets every touch on the activity flips between features on a horizontal fling, but
 * only when more than one feature ID is stored. Tapping a tile passes its category ID to
 * doStories. Tapping a feature opens either the ClientActivity list or, when there is only one
 * feature, the story itself. The whole layout is inflated and filled before the title feature is
 * requested and setContentView is called.
 */
package com.bridazo.success;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;
import com.github.ignition.support.images.remote.RemoteImageLoader;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MiddleManActivity {

	private float lastX;
	private FeatureFlipper flip;
	private GestureDetector featureGestureDetector;
	private OnTouchListener featureGestureListener;
	private LayoutInflater inflater = null;
	SodGridView gridView;

	/**
	 * Holds the number of stored feature IDs, not the number of views added. It starts at 1, so
	 * flings and feature taps act as for a single feature until onCreate parses the list.
	 */
	private int featureCount = 1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch goes to the window as usual and then to the feature detector, so a fling
		// anywhere on the screen can change the feature. The method returns the detector's result.
		super.dispatchTouchEvent(ev);
	    return featureGestureDetector.onTouchEvent(ev);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = getLayoutInflater();
		ScrollView homeLayout = (ScrollView)inflater.inflate(R.layout.home, null);        
		homeLayout.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		homeLayout.setSmoothScrollingEnabled(true);
		
		flip = (FeatureFlipper)homeLayout.findViewById(R.id.featureFlipper);
		// Sets the shared image loader before any poster below is set or loaded.
		RemoteImageView.setSharedImageLoader(new RemoteImageLoader(this, true));
	    SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, MODE_MULTI_PROCESS);
	    String imageJson = prefs.getString("category_images", "{}");
	    JSONObject catImages = new JSONObject();
	    JSONObject backupImages = new JSONObject();
	    
	    String featureJson = prefs.getString("feature_ids", "[]");
	    Story feature;
	    Context ctx = getApplicationContext();
    	// One try block covers both JSON sources. If parsing the feature IDs fails, the category
    	// images are skipped too, and every tile falls back to the default poster. If only the
    	// "backups" key is missing, backupImages alone stays empty.
    	try {
    		JSONArray feature_ids = new JSONArray(featureJson);
    		featureCount = feature_ids.length();
    		for(int ii = 0; ii < featureCount; ii++){
    			// Stories missing from the table are skipped, so the flipper can hold fewer views
    			// than featureCount.
    			feature = Story.objects(ctx).get(feature_ids.getInt(ii));
    			if (feature != null){
    				RelativeLayout aLayout = (RelativeLayout) inflater.inflate(R.layout.feature, null);
    				initializeFeature(aLayout, feature);
        			flip.addView(aLayout);
    			}
    		}
    		catImages = new JSONObject (imageJson);
    		backupImages = catImages.getJSONObject("backups");
    	} catch (JSONException e) {
    	}
	    
	    featureGestureDetector = new GestureDetector(new FeatureGestureListener());
        featureGestureListener = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return featureGestureDetector.onTouchEvent(event);
            }
        };
        
        // The flipper is 80% of the display width tall, the same ratio as each feature poster.
        flip.getLayoutParams().height = (int) Math.floor(DISPLAY_WIDTH*0.80);
        flip.setOnTouchListener(featureGestureListener);
        
        LinearLayout leftcol = (LinearLayout)homeLayout.findViewById(R.id.evenCategories);
        LinearLayout rightcol = (LinearLayout)homeLayout.findViewById(R.id.oddCategories);
        
        // Categories are sorted by ascending name. Even indexes go to the left column and odd ones
        // to the right, so the tiles read left to right, row by row.
        List<Category> cats = Category.objects(getApplicationContext()).all().orderBy("+name").toList();
        
        // For example, a display width of 720 gives tiles of 360 × 288.
        int halfWidth = (int) Math.floor(DISPLAY_WIDTH/2);
        int halfHeight = (int) Math.floor(halfWidth * 0.80);
        for (int ii = 0; ii < cats.size(); ii++) {
        	View viewLayout = inflater.inflate(R.layout.gridicon, null);
        	if (ii % 2 == 0)
        		leftcol.addView(viewLayout);
        	else
        		rightcol.addView(viewLayout);
        	TextView textView = (TextView)viewLayout.findViewById(R.id.category_grid_label);
        	Category cat = cats.get(ii);
        	textView.setText(cat.name.get());
        	RemoteImageView imageView = (RemoteImageView)viewLayout.findViewById(R.id.category_grid_image);
        	Integer id = cat.category_id.get();
        	imageView.setNoImageDrawable(R.drawable.defaultimg);
			String catPoster = "http://res.cloudinary.com/bridazo/image/upload/default_poster.png";
			try {
				// The entry is keyed by the category ID as a string. If it is missing, the
				// exception keeps the default URL and skips the backup check. Otherwise, a backup
				// URL listed under the poster's file name replaces the poster URL.
				catPoster = catImages.getJSONObject(id + "").optString("poster", catPoster);
				URI uri = new URI(catPoster);
				String filename = new File(uri.getPath()).getName();
				if (backupImages.has(filename)) {
					catPoster = backupImages.getString(filename);
				}
			} catch (JSONException e) {
			} catch (URISyntaxException e) {
			}
			String target = "/w_" + halfWidth + "/";
			// Every "/v<digits>/" segment becomes a width segment, e.g. "/a/v1234/x.png" turns
			// into "/a/w_360/x.png" for a half width of 360.
			catPoster = catPoster.replaceAll("/v\\d+/", target);
			imageView.setImageUrl(catPoster);
			imageView.loadImage();

        	imageView.getLayoutParams().width = halfWidth;
        	imageView.getLayoutParams().height = halfHeight;
        	imageView.setTag(R.id.TAG_CATEGORY, cat);
        }
        // The title feature must be requested before setContentView, which is why the view tree
        // built above is attached only here.
        boolean hasTitlebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(homeLayout);
        if (hasTitlebar) {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.hometitlebar);
        }
	}
	
	/**
	 * Fills one feature layout with a full-width poster at 80% height and the story title as its
	 * label. The poster is tagged with its story so onFeatureImageClicked can read it.
	 */
	public void initializeFeature(View layout, Story feature){
		RemoteImageView fposter = (RemoteImageView)layout.findViewById(R.id.featurePoster);
        fposter.setNoImageDrawable(R.drawable.defaultimg);
        fposter.setImageUrl(feature.getPoster());
        fposter.getLayoutParams().width = DISPLAY_WIDTH;
        fposter.getLayoutParams().height = (int) Math.floor(DISPLAY_WIDTH*0.80);
        fposter.loadImage();
        fposter.setTag(R.id.TAG_STORY, feature);

        TextView flabel = (TextView)layout.findViewById(R.id.featureLabel);
        flabel.setText(feature.title.get());
	}
	
	public void onGridImageClicked(View v){
		// The flag is set before doStories, so repeat taps are ignored while it stays set.
		if (!handlingClick) {
			handlingClick = true;
	    	Category clickedCat = (Category)v.getTag(R.id.TAG_CATEGORY);
	    	int cid = clickedCat.category_id.get();
	    	super.doStories(cid);
		}
    	
    }
    
	public void onFeatureImageClicked(View v){
		Story aStory = (Story)v.getTag(R.id.TAG_STORY);

		// With several features the tap opens the ClientActivity list, so aStory is used only in
		// the single-feature branch, with the same subcategory mapping as ClientActivity.
		if (featureCount > 1){
			Intent intent;
			intent = new Intent(this, ClientActivity.class);
			startActivity(intent);
		} else {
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

    /**
     * Flips the flipper only when more than one feature ID is stored. Otherwise it reports the
     * fling as unhandled.
     */
    class FeatureGestureListener extends SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    
        	if (featureCount > 1){
        		// A fling that travels more than 250 pixels vertically is not treated as a swipe.
        		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
        			return false; 

        		// Swipe from right to left   
        		if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        			// For example, a fling from x 500 to x 300 at velocity −900 covers 200 > 120
        			// at speed 900 > 200, so the next feature slides in from the right. The
        			// mirror-image fling shows the previous feature.
        			flip.setInAnimation(HomeActivity.this, R.anim.in_from_right);
        			flip.setOutAnimation(HomeActivity.this, R.anim.out_to_left);
        			flip.showNext();
        		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        			flip.setInAnimation(HomeActivity.this, R.anim.in_from_left);
        			flip.setOutAnimation(HomeActivity.this, R.anim.out_to_right);
        			flip.showPrevious();
        		}
        		return super.onFling(e1, e2, velocityX, velocityY);
        	} else {
        		return false;
        	}
        }
    }
}
