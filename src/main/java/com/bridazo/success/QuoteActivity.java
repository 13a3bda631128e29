/*
 * Shows every stored quote, newest first, one per page in a ViewFlipper under a custom title bar.
 * Horizontal swipes and the two flip buttons move between pages with slide animations. Quotes come
 * only from the local database, so the screen shows whatever earlier replies saved.
 */
package com.bridazo.success;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.List;

public class QuoteActivity extends MiddleManActivity { // activity to show the quotes from our database in a flipper
	protected LayoutInflater inflater = null;
	private ViewFlipper flip;
	private float lastX;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Context ctx = getApplicationContext();
		// The leading minus orders by publish_date descending, newest first.
		List<Quote> qs = Quote.objects(ctx).all().orderBy("-publish_date").toList();
		
		inflater = this.getLayoutInflater();
		View frame = inflater.inflate(R.layout.quoteflipper, null);
		flip = (ViewFlipper)frame.findViewById(R.id.quote_flipper);
		
		for (Quote q:qs) {
			LinearLayout aLayout = (LinearLayout)inflater.inflate(R.layout.quote, null);
			initializeQuote(aLayout, q);
			flip.addView(aLayout);
		}
		
        // The framework requires this request before setContentView; the titlebar layout is
        // applied only if the feature is granted.
        boolean titled = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(frame);
		
	    if (titled) {
	    	Window w = getWindow();
	    	w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	    }
	    TextView myTitleText = (TextView)findViewById(R.id.title_text);
	    if (myTitleText != null) {
	    	myTitleText.setText("Daily Quotes"); // set the desired text here
	    }
	}
	
	public void initializeQuote(View l, Quote q) {
		TextView qText = (TextView)l.findViewById(R.id.quote_text);
		// Html.fromHtml turns the entity names into curly quote marks around the text.
		qText.setText(Html.fromHtml("&ldquo;" + q.quote.get() + "&rdquo;"));
		
		TextView qCitation = (TextView)l.findViewById(R.id.quote_citation);
		qCitation.setText("- " + q.byline.get());
		
		TextView qDate = (TextView)l.findViewById(R.id.quote_date);
		// Full month name, unpadded day and four-digit year.
		String dateString = new SimpleDateFormat("MMMM d, yyyy").format(q.publish_date.get());
		qDate.setText(dateString);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
	    // Swipe direction is the sign of the X change between ACTION_DOWN and ACTION_UP; equal X
	    // changes nothing. The method returns false in every case.
	    switch (touchevent.getAction()) {
	    // when user first touches the screen we get the x coordinate
	    case MotionEvent.ACTION_DOWN:
	    {
	        lastX = touchevent.getX();
	        break;
	    }
	    case MotionEvent.ACTION_UP:
	    {
	        float currentX = touchevent.getX();
	        
	        // Handling left to right screen swap.
	        if (lastX < currentX)
	        {
	            // Next screen comes in from left.
	            flip.setInAnimation(this, R.anim.in_from_left);
	            // Current screen goes out from right.
	            flip.setOutAnimation(this, R.anim.out_to_right);
	 
	            // Display next screen.
	            flip.showNext();
	        }
	 
	        // Handling right to left screen swap.
	        if (lastX > currentX)
	        {
	        // Next screen comes in from right.
	            flip.setInAnimation(this, R.anim.in_from_right);
	            // Current screen goes out from left.
	            flip.setOutAnimation(this, R.anim.out_to_left);
	        // Display previous screen.
	            flip.showPrevious();
	        }
	        break;
	    }
	    default:
	    	break;
	    }
	    return false;
	}
	
	/**
	 * Uses the same animations and showNext as a left-to-right swipe.
	 */
	public void flipPrev(View v) {
		flip.setInAnimation(this, R.anim.in_from_left);
        // Current screen goes out from right.
		flip.setOutAnimation(this, R.anim.out_to_right);
 
		// Display next screen.
		flip.showNext();
		
	}
	
	/**
	 * Uses the same animations and showPrevious as a right-to-left swipe.
	 */
	public void flipNext(View v) {
		flip.setInAnimation(this, R.anim.in_from_right);
        // Current screen goes out from left.
		flip.setOutAnimation(this, R.anim.out_to_left);
 
		// Display previous screen.
		flip.showPrevious();
	}
}
