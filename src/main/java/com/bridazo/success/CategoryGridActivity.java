/*
 * Shows one category's page: a feature story poster on top, then tiles for each subcategory that
 * has stories plus a quotes tile, split between two columns. Poster URLs come from the
 * "category_images" JSON in shared preferences, keyed by category id, with a "backups" map of file
 * names to replacement URLs. Clicks on the feature poster open that story's screen, and tiles open
 * a subcategory list or the quotes screen; both handlers read what they need from view tags set
 * during onCreate.
 */
package com.bridazo.success;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryGridActivity
    extends MiddleManActivity
{
    public static String SOD_PREFS_NAME = "sod_prefs";
    public static final String[] subcategories = {"Articles", "Audio", "Videos", "Book Reviews", "Daily Quotes"};
    SodGridView gridView;
    private LayoutInflater inflater = null;


    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        ScrollView myLayout = (ScrollView)inflater.inflate(R.layout.categorygrid, null);
        myLayout.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        myLayout.setSmoothScrollingEnabled(true);

        SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);

        // Category 6 is used when the launching intent carries no category_id.
        int current_category_id = getIntent().getIntExtra("category_id", 6);

        String imageJson = prefs.getString("category_images", "{}");
        JSONObject catImages=new JSONObject(), backupImages = new JSONObject();
        // Invalid JSON leaves both objects empty; valid JSON without "backups" keeps catImages but
        // leaves backupImages empty.
        try { catImages = new JSONObject(imageJson); backupImages = catImages.getJSONObject("backups"); } catch(JSONException e) {  } 

        Context ctx = getApplicationContext();
        Category cat = Category.objects(ctx).get( current_category_id);
        int cat_id = cat.category_id.get();

        // Feature fallback: all articles newest first, else the newest audio, video, then book
        // story; feature stays null when the category has none of these.
        List<Story> stories = cat.getSubCategory(ctx, "article").toList();
        if ( stories.isEmpty())
            stories = cat.getSubCategory(ctx, "audio").limit(1).toList();
        if ( stories.isEmpty())
            stories = cat.getSubCategory(ctx, "video").limit(1).toList();
        if ( stories.isEmpty())
            stories = cat.getSubCategory(ctx, "book").limit(1).toList();
        Story feature = stories.isEmpty() ? null : stories.get(0);

        //use the category feature poster to find the corresponding story
        String sfposter = "";
        try { 
            // The category's "poster" entry can override that choice; a missing category entry
            // throws JSONException and keeps the fallback.
            sfposter = catImages.getJSONObject(""+cat_id).optString("poster",sfposter); 
            Pattern pat = Pattern.compile("article-([0-9]*)-mobile");
            sfposter = new File(new URI(sfposter).getPath()).getName();
            Matcher matcher=pat.matcher(sfposter);
            // Only the URL's last path segment is matched: for .../article-57-mobile.jpg the group
            // is 57, and 57 plus Story.ARTICLE_MAGIC is the story uid looked up.
            if (matcher.find()) {
                int aid = Integer.parseInt(matcher.group(1)) + Story.ARTICLE_MAGIC;
                feature = Story.objects(ctx).get(aid);
                // When that uid has no stored story the fallback's first story is used again, or
                // null if there was none.
                if (feature == null && !stories.isEmpty()) feature = stories.get(0);
            }
        } catch(JSONException e) {  } catch(URISyntaxException e) {  } 
        // With no feature, the poster, feature label and category label are left as the layout has
        // them.
        if (feature != null) {
        RemoteImageView fposter = (RemoteImageView)myLayout.findViewById(R.id.featurePoster);
        fposter.setNoImageDrawable(R.drawable.defaultimg);
        fposter.setImageUrl(feature.getPosterWithBackup( backupImages));
        fposter.getLayoutParams().width = DISPLAY_WIDTH;
        fposter.getLayoutParams().height = (int)Math.floor(DISPLAY_WIDTH * 0.80);
        fposter.loadImage();
        // onFeatureImageClicked reads this tag to know which story to open.
        fposter.setTag( R.id.TAG_STORY, feature);

        TextView flabel = (TextView)myLayout.findViewById(R.id.featureLabel);
        flabel.setText(feature.title.get());

        TextView clabel = (TextView)myLayout.findViewById(R.id.categoryLabel);
        clabel.setText(cat.name.get());
        }

        LinearLayout leftcol = (LinearLayout)myLayout.findViewById(R.id.evenSubCategories);
        LinearLayout rightcol = (LinearLayout)myLayout.findViewById(R.id.oddSubCategories);
        // Tiles are half the display width and 80% as tall: 720 px gives 360 by 288.
        int half_width = (int)Math.floor( DISPLAY_WIDTH / 2);
        int half_height = (int)Math.floor( half_width * 0.80);
        View gridView;
        // j counts tiles actually added, so even counts go to the left column and odd to the
        // right, whatever index the subcategory had.
        int j=0;
        for(int i=0; i < subcategories.length; i++)
        {
            String type, sub=subcategories[i];
            type = "quote";
            if (sub.equals("Articles")) type = "article"; 
            else if (sub.equals("Audio")) type = "audio"; 
            else if (sub.equals("Videos")) type = "video"; 
            else if (sub.equals("Book Reviews")) type = "book"; 
            // Quotes always get a tile; other subcategories get one only when the category has at
            // least one story of that type.
            if ( !(type.equals("quote") || 0 != cat.getSubCategory(ctx, type).count())) continue;
            // The quotes tile uses a local image layout, so below it is cast to a plain ImageView
            // instead of RemoteImageView.
            gridView = sub.equals("Daily Quotes")? inflater.inflate(R.layout.localgridicon, null) : inflater.inflate(R.layout.gridicon, null);
            if ( j % 2 == 0) leftcol.addView(gridView);
            else rightcol.addView(gridView);

            TextView textView = (TextView) gridView.findViewById(R.id.category_grid_label);
            textView.setText(sub);

            if ( sub.equals("Daily Quotes"))
            {
                ImageView imageV = (ImageView)gridView.findViewById(R.id.category_grid_image);
                imageV.getLayoutParams().width = half_width;
                imageV.getLayoutParams().height = half_height;
                imageV.setTag( R.id.TAG_SUBCATEGORY, "quote");
            }
            else
            {
                RemoteImageView imageView = (RemoteImageView)gridView.findViewById(R.id.category_grid_image);
                imageView.setNoImageDrawable(R.drawable.defaultimg);
                String subtag = "article", poster = "http://res.cloudinary.com/bridazo/image/upload/default_poster.png";
                if (sub.equals("Articles")) subtag = "article"; 
                else if (sub.equals("Audio")) subtag = "audio"; 
                else if (sub.equals("Videos")) subtag = "video"; 
                else if (sub.equals("Book Reviews")) subtag = "book"; 
                try { 
                    // With no entry for the category the default URL stays; otherwise the
                    // subcategory's URL, or the default when that key is absent, is cut to its
                    // file name and swapped for the backup URL mapped to that name.
                    poster = catImages.getJSONObject(""+cat_id).optString(subtag,poster); 
                    poster = new File(new URI(poster).getPath()).getName();
                    if ( backupImages.has(poster)) poster = backupImages.getString(poster);
                } catch(JSONException e) {  } catch(URISyntaxException e) {  } 
                // A version segment becomes a width: .../upload/v123/a.jpg turns into
                // .../upload/w_360/a.jpg for a 360 px tile; URLs without one load unchanged.
                String scaledPoster = poster.replaceAll("/v\\d+/", "/w_"+half_width+"/");
                imageView.setImageUrl( scaledPoster);
                imageView.loadImage();
                imageView.getLayoutParams().width = half_width;
                imageView.getLayoutParams().height = half_height;
                imageView.setTag( R.id.TAG_SUBCATEGORY, subtag);
                imageView.setTag( R.id.TAG_CATEGORY, cat);
            }
            j++;
        }

        // Requested before setContentView, as Android requires; the title layout is applied only
        // if the request succeeded.
        boolean titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(myLayout);
        if (titled)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);

        TextView myTitleText = (TextView) findViewById(R.id.title_text);
        if (myTitleText != null)
            myTitleText.setText(cat.name.get());
    }

    /**
     * Opens the tagged story by its subcategory: book uses the audio screen and any unknown value
     * the article screen, each given the story's uid as "story_uid".
     */
    public void onFeatureImageClicked( View v)
    {
        Story aStory = (Story)v.getTag( R.id.TAG_STORY);
        // a category with no story has no feature to open
        if (aStory == null) return;
        String subcat;
        Intent intent;
        int uid = aStory.uid.get();

        subcat = aStory.subcategory.get();
        if (subcat.equals("article")) { intent = new Intent(this, ArticleActivity.class); } 
        else if (subcat.equals("audio")) { intent = new Intent(this, AudioActivity.class); } 
        else if (subcat.equals("video")) { intent = new Intent(this, VideoActivity.class); } 
        else if (subcat.equals("book")) { intent = new Intent(this, AudioActivity.class); } 
        else { intent = new Intent(this, ArticleActivity.class); }
        intent.putExtra("story_uid", uid);
        startActivity(intent); 
    }

    public void onGridImageClicked( View v)
    {
        // The inherited handlingClick flag is set before anything runs, so further taps do nothing
        // until the flag is false again.
        if( !handlingClick) {
            handlingClick = true;
            String subcat = (String)v.getTag( R.id.TAG_SUBCATEGORY);
            Category cat = (Category)v.getTag( R.id.TAG_CATEGORY);
            // Quote tiles carry no TAG_CATEGORY, so cat is null on this branch and only read in
            // the other.
            if (subcat.equals("quote")) {
                doQuotes();
            }
            else {
                Intent intent = new Intent(this, SubCategoryListActivity.class);
                intent.putExtra("subcategory", subcat);
                intent.putExtra("category_id", cat.category_id.get());
                startActivity(intent); 
            }
        }
    }

    @Override
    public void onSearchRequested(View search)
    {
        onSearchRequested();
    }


    @Override
    public void goHome(View home)
    {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses an existing home screen in the task and finishes every activity above
        // it, including this one.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
