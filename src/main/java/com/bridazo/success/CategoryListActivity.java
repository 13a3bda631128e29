/*
 * Lists every story of one category and opens the matching story screen on tap. onCreate builds an
 * empty StoryAdapter, then handleIntent fills it; onNewIntent clears and refills the same adapter,
 * so storyListView must be set before either runs. The options menu offers logout, which clears
 * stored credentials and returns to the login screen.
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

import java.util.ArrayList;
import java.util.List;

public class CategoryListActivity
    extends Activity
{
    private ListView storyListView;
    public static String SOD_PREFS_NAME = "sod_prefs";

    @Override
    protected void onNewIntent( Intent intent)
    {
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // created the activity.
        setIntent( intent);
        StoryAdapter ad = (StoryAdapter) storyListView.getAdapter();
        // Cleared first, otherwise the new category's stories would be appended after the old
        // ones.
        ad.clear();
        handleIntent( intent);
    }

    private void handleIntent(Intent intent)
    {
        // Defaults to category 6 when the intent has no category_id.
        int current_category_id = intent.getIntExtra("category_id", 6);
        Context ctx = getApplicationContext();
        Category cat = Category.objects(ctx).get( current_category_id);

        TextView myTitleText = (TextView) findViewById(R.id.title_text);
        if (myTitleText != null)
            myTitleText.setText(cat.name.get());

        // Every linked story, with no subcategory or client filter and no ordering.
        List<Story> stories = cat.getStories(ctx).all().toList();
        StoryAdapter adapter = (StoryAdapter) storyListView.getAdapter();
        for (Story s: stories)
        {
            adapter.add(s);
        }

        // Set on each call; the new listener replaces the previous one.
        storyListView.setOnItemClickListener( new AdapterView.OnItemClickListener() 
        { 
            @Override 
            public void onItemClick(AdapterView parentView, View childView, int position, long id) { 
                childView.setSelected(true); 
                Story aStory = (Story)childView.getTag( R.id.TAG_STORY);
                String subcat;
                Intent intent;
                int uid = aStory.uid.get();

                // Same routing as the category grid: book opens the audio screen, unknown values
                // the article screen, with the uid passed as "story_uid".
                subcat = aStory.subcategory.get();
                if (subcat.equals("article")) { intent = new Intent(CategoryListActivity.this, ArticleActivity.class); } 
                else if (subcat.equals("audio")) { intent = new Intent(CategoryListActivity.this, AudioActivity.class); } 
                else if (subcat.equals("video")) { intent = new Intent(CategoryListActivity.this, VideoActivity.class); } 
                else if (subcat.equals("book")) { intent = new Intent(CategoryListActivity.this, AudioActivity.class); } 
                else { intent = new Intent(CategoryListActivity.this, ArticleActivity.class); }
                intent.putExtra("story_uid", uid);
                startActivity(intent); 
            } 
        }); 
    }

    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        boolean titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.subcategorylist);
        if (titled)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        storyListView = (ListView) findViewById(R.id.subCategoryView);
        List<Story> stories = new ArrayList<Story>();
        StoryAdapter adapter = new StoryAdapter(this, R.layout.storylistitem, stories);
        // The adapter starts empty; with notify-on-change set, the add and clear calls in
        // handleIntent and onNewIntent are meant to refresh the list themselves.
        adapter.setNotifyOnChange(true);
        storyListView.setAdapter(adapter);
        // Runs after the adapter is attached, since handleIntent fetches it from the ListView and
        // casts it.
        handleIntent(getIntent());
    }

    public void onSearchRequested(View searchButton)
    {
        onSearchRequested();
    }

    public void goHome(View home)
    {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        SharedPreferences.Editor editor;
        SharedPreferences prefs;
        Intent intent;

        // Handle item selection
        switch (item.getItemId()) {
        case R.id.logout:
            prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
            editor = prefs.edit();
            // Logging out clears the flag, the token and the saved password. commit writes them
            // synchronously before the login screen opens.
            editor.putBoolean("logged_in", false);
            editor.remove("auth_token");
            editor.remove("password");
            editor.commit();
            // CLEAR_TOP finishes any activities above an existing login screen, so back does not
            // return to this list.
            intent = new Intent(this, LoginActivity.class);
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        default:
            break;
        }
        return true;
    }

}
