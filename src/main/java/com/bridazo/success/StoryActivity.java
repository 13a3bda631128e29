/*
 * Base screen for one stored story: onCreate loads the Story whose uid arrives in the story_uid
 * extra, and onStart shows the view_title extra in the custom title when that view exists. The
 * thumbs handlers send a rating through doRating and swap the icons inside sView. doCategoryLinks
 * renders the story's categories as HTML links, and setTextViewHTML replaces each link with a span
 * that opens CategoryListActivity for that category id.
 */
package com.bridazo.success;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class StoryActivity extends MiddleManActivity {
    protected LayoutInflater inflater = null;
	protected Story aStory = null;
	/**
	 * Story view that holds the thumbs icons; it is never set here, so it must point to the
	 * inflated story layout before thumbsUp or thumbsDown run.
	 */
	protected View sView = null;
	protected String viewTitle = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        
        int story_uid = getIntent().getIntExtra("story_uid", 0);
        viewTitle = getIntent().getStringExtra("view_title");
        aStory = Story.objects(getApplicationContext()).get(story_uid);
    }
	
	@Override
    public void onStart() {
        super.onStart();
        // A missing view_title extra shows an empty title instead of null.
        if(viewTitle == null) viewTitle = "";
    	TextView myTitleText = (TextView) findViewById(R.id.title_text);
    	if (myTitleText != null) {
    	   myTitleText.setText(viewTitle);
    	}
    }
	
	public void thumbsUp(View v) {
		// 1 rates up and 0 rates down; the icons are swapped so only the chosen thumb is red.
		super.doRating(aStory, 1);
		ImageView up = (ImageView)sView.findViewById(R.id.thumbsUp);
    	ImageView down = (ImageView)sView.findViewById(R.id.thumbsDown);
    	up.setImageResource(R.drawable.thumbsupred);
    	down.setImageResource(R.drawable.thumbsdown);
	}
	
	public void thumbsDown(View v) {
		super.doRating(aStory, 0);
		ImageView up = (ImageView)sView.findViewById(R.id.thumbsUp);
    	ImageView down = (ImageView)sView.findViewById(R.id.thumbsDown);
    	up.setImageResource(R.drawable.thumbsup);
    	down.setImageResource(R.drawable.thumbsdownred);
	}
	
	protected void doCategoryLinks(TextView v) {
        v.setLinksClickable(true);
        // LinkMovementMethod is what lets taps reach the spans made in setTextViewHTML.
        v.setMovementMethod(LinkMovementMethod.getInstance());
		v.setLineSpacing(0, 1.5f);
		v.setLinkTextColor(0xff7a0622);
        String catHtml = "";
        List<Category> scats = aStory.getCategories(getApplicationContext()).all().toList();
    	for(Category cat:scats) {
    		// Puts a slash separator between links but not before the first; categories 6 and 7
    		// give two links with hrefs 6 and 7. Names are HTML-escaped so markup in them shows as
    		// plain text.
    		if(!catHtml.equals("")) catHtml += " &nbsp;/&nbsp ";
    		catHtml += "<a href=\"" + cat.category_id.get() + "\"><font color=\"#7a0622\">" + TextUtils.htmlEncode(String.valueOf(cat.name.get())) + "</font></a>";
    	}
    	setTextViewHTML(v, catHtml);
	}
	
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
    final int start = strBuilder.getSpanStart(span);
    final int end = strBuilder.getSpanEnd(span);
    final int flags = strBuilder.getSpanFlags(span);
    // the link target holds the category id
    ClickableSpan clickable = new ClickableSpan() {
	    public void onClick(View view) {
	    	Intent intent = new Intent(StoryActivity.this,CategoryListActivity.class);			
    		// The href was built from category_id, so it parses back to that int here.
    		intent.putExtra("category_id", Integer.parseInt(span.getURL()));
    		startActivity(intent);
	    }
    };
    // The clickable span takes the link's exact range and flags, and the URLSpan is removed so
    // only this handler reacts to a tap.
    strBuilder.setSpan(clickable, start, end, flags);
    strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html){
        // Html.fromHtml turns each anchor tag into a URLSpan, which the loop below replaces.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);   
        for(URLSpan span : urls){
            makeLinkClickable(strBuilder, span);
        }
       text.setText(strBuilder);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}
}
