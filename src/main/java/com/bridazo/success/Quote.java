/*
 * Androrm model for one daily quote, filled from a JSON object and saved under its quote_id. The
 * static objects method gives the query set that QuoteActivity reads.
 */
package com.bridazo.success;

import android.content.Context;

import com.orm.androrm.Model;
import com.orm.androrm.QuerySet;
import com.orm.androrm.field.CharField;
import com.orm.androrm.field.DateField;
import com.orm.androrm.field.IntegerField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Quote extends Model {
	protected IntegerField quote_id;
	protected CharField byline;
	protected CharField quote;
	protected DateField publish_date;
	protected CharField subcategory;

	public Quote() {
		super(true);
		
		quote_id = new IntegerField();
		byline = new CharField(80);
		quote = new CharField(255);
		publish_date = new DateField();		
		subcategory = new CharField(5);
	}
	
	public Quote(Context ctx, JSONObject obj) throws JSONException {
		this();
		
		// Missing keys become 0 or an empty string through optInt and optString; subcategory is
		// always set to "quote".
		quote_id.set(obj.optInt("quote_id"));
		quote.set(obj.optString("quote"));
		byline.set(obj.optString("byline"));
		subcategory.set("quote");
		if (obj.has("publish_date")) {
			Date date;
			try {
				// If publish_date does not match this pattern, the exception is printed and the
				// field stays unset.
				date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(obj.getString("publish_date"));
				publish_date.set(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean save(Context ctx) {
		// Passes quote_id as the id for the save.
		return super.save(ctx, quote_id.get());
	}
	
	public static final QuerySet<Quote> objects(Context ctx) {
		return objects(ctx, Quote.class);
	}

}
