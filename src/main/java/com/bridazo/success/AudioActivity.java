/*
 * Builds the detail screen for an audio story. A scroll view wraps the audio layout, which is
 * filled from the inherited aStory with a poster, title, subtitle, rating thumbs and category
 * links. doAudio hands the story's audio URL to another app for playback. Poster backups come from
 * the "category_images" JSON kept in the "sod_prefs" preferences.
 */
package com.bridazo.success;

import android.content.Context;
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

public class AudioActivity
    extends StoryActivity
{
    public static String SOD_PREFS_NAME = "sod_prefs";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ScrollView aLayout = (ScrollView)inflater.inflate(R.layout.story, null);
        aLayout.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        aLayout.setSmoothScrollingEnabled(true);
        sView = inflater.inflate(R.layout.audio, null);
        aLayout.addView(sView);

        this.initializeAudio( sView);

        // The custom title must be requested before setContentView, and its layout can only be set
        // afterwards; when the request returns false the default title stays.
        boolean titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(aLayout);
        if (titled)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
    }

    protected void initializeAudio( View v)
    {
        SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
        String imageJson = prefs.getString("category_images", "{}");
        JSONObject backupImages = new JSONObject();
        // A missing preference, malformed JSON or absent "backups" key throws and is ignored,
        // leaving backupImages empty so getPosterWithBackup gets no substitutes.
        try { backupImages = new JSONObject(imageJson).getJSONObject("backups"); } catch(JSONException e) {  } 

        // Attach image to imgView
        RemoteImageView imageView = (RemoteImageView)v.findViewById(R.id.storyPoster);
        // Fallback image shown when no poster can be loaded
        imageView.setNoImageDrawable(R.drawable.defaultimg);
        imageView.setImageUrl(aStory.getPosterWithBackup( backupImages));
        imageView.getLayoutParams().width = DISPLAY_WIDTH;
        // Poster height is 80% of the display width, floored: 720 px wide gives 576 px high.
        imageView.getLayoutParams().height = (int)Math.floor(DISPLAY_WIDTH * 0.80);
        imageView.loadImage();

        // Retrieve and attach title text to TextView
        TextView titleText = (TextView)v.findViewById(R.id.storyTitle);
        titleText.setText(aStory.title.get());

        // Retrieve and attach subtitle text to TextView
        TextView subtitleText = (TextView)v.findViewById(R.id.storySubtitle);
        subtitleText.setText(aStory.subtitle.get());

        String subcat = aStory.subcategory.get();
        // Only a "book" subcategory relabels this view; other stories keep the text the layout
        // gives it.
        if ( subcat.equals("book"))
        {
        TextView subcatText = (TextView)v.findViewById(R.id.storySubcat);
            subcatText.setText("BOOK REVIEWS");
        }

        // like/dislike buttons appear based on the user rating for the story
        int userrating = aStory.user_rating.get();
        // Rating 0 turns the thumbs-down icon red and 1 turns thumbs-up red; any other value
        // leaves both icons as the layout draws them.
        if ( userrating == 0)
        {
            ImageView thumbsDown = (ImageView)v.findViewById(R.id.thumbsDown);
            thumbsDown.setImageResource(R.drawable.thumbsdownred);
        }
        else if ( userrating == 1)
        {
            ImageView thumbsUp = (ImageView)v.findViewById(R.id.thumbsUp);
            thumbsUp.setImageResource(R.drawable.thumbsupred);
        }
        TextView categoryLinks = (TextView)v.findViewById(R.id.categoryLinks);
        doCategoryLinks( categoryLinks);
    }

    public void doAudio(View v)
    {
        Uri path = Uri.parse( aStory.url_iphone.get());
        Intent intent = new Intent(Intent.ACTION_VIEW, path);
        intent.setDataAndType(path, "audio/*");
        startActivity(intent);
    }
}
