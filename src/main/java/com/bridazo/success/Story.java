/*
 * Persistent story record for an androrm database, filled from a JSON object. Its uid combines the
 * story's kind with its kind-specific id and serves as the row id on save, while getIdNumber
 * reverses that mapping using subcategory. The JSON constructor also picks thumbnail and poster
 * URLs from an images array and links the story to stored Category rows found by category_id. The
 * poster getters fall back to a default image URL when no poster is set.
 */
package com.bridazo.success;

import android.content.Context;
import android.util.Log;

import com.orm.androrm.Model;
import com.orm.androrm.QuerySet;
import com.orm.androrm.field.BooleanField;
import com.orm.androrm.field.CharField;
import com.orm.androrm.field.DateField;
import com.orm.androrm.field.IntegerField;
import com.orm.androrm.field.ManyToManyField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Story extends Model {
	
	// Magical UID generators to avoid collisions
	public static final int ARTICLE_MAGIC = 100000;
	public static final int AUDIO_MAGIC = 200000;
	public static final int VIDEO_MAGIC = 300000;
	public static final int BOOK_MAGIC = 400000;
	
	public IntegerField uid = new IntegerField();
    public CharField story_id = new CharField(20);
	public IntegerField client_id = new IntegerField();
	public CharField title = new CharField(255);
	public CharField subtitle = new CharField(255);
	public CharField byline = new CharField(255);
	public CharField body = new CharField();
	public DateField publish_date = new DateField();
	public IntegerField user_rating = new IntegerField();
	public IntegerField article_id = new IntegerField();
	public IntegerField book_id = new IntegerField();
	public IntegerField video_id = new IntegerField();
	public IntegerField audio_id = new IntegerField();
	public CharField url_iphone = new CharField(255);
	/**
	 * Set true only when the JSON carried a body.
	 */
	public BooleanField loaded = new BooleanField();
	public CharField thumbnail = new CharField(255);
	/**
	 * One of article, audio, video or book, chosen by which id key the JSON has; it stays unset
	 * when none is present.
	 */
	public CharField subcategory = new CharField(10);
	public CharField poster = new CharField(255);
	public CharField backup_poster = new CharField(255);
	public ManyToManyField<Story, Category> categories = new ManyToManyField<Story, Category>(Story.class, Category.class);
	
	public Story() {
		super(true);
	}

	public Story(Context ctx, JSONObject obj) throws JSONException {
		this();
		uid.set(generateUID(obj));
		story_id.set(obj.optString("story_id"));
		title.set(obj.optString("title"));
		subtitle.set(obj.optString("subtitle"));
		byline.set(obj.optString("byline"));
		client_id.set(obj.optInt("client_id"));

		// The key order matches generateUID, so subcategory and the uid offset agree even when
		// several id keys are present.
		if (obj.has("article_id")) { subcategory.set("article");
		} else if (obj.has("audio_id")) { subcategory.set("audio");
		} else if (obj.has("video_id")) { subcategory.set("video");
		} else if (obj.has("book_id")) { subcategory.set("book");
		}
		if (obj.has("body")) {
			body.set(obj.getString("body"));
			loaded.set(true);
		}
		// The date must carry a numeric zone offset such as +0000; an unparsable date is printed
		// and publish_date stays unset.
		if (obj.has("publish_date")) {
			try {
				Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(obj.getString("publish_date"));
				publish_date.set(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// -1 stands for a missing user_rating.
		user_rating.set(obj.optInt("user_rating",-1));
		url_iphone.set(obj.optString("url_iphone"));
		if(obj.has("images")) {
			JSONArray imgs = obj.getJSONArray("images");
			// Later image entries overwrite earlier ones, so the last search and mobile URLs win.
			for(int i = 0; i < imgs.length(); i++) {
				JSONObject jimg = imgs.getJSONObject(i);
				if(jimg.has("search")) {
					thumbnail.set(jimg.getString("search"));
				}
				if(jimg.has("mobile")) {
					poster.set(jimg.getString("mobile"));
				}
			}
			// A featured image becomes the poster only when no mobile image was found, again with
			// the last one winning.
			if(poster.get() == null || poster.get().equals("")) {
				for(int i = 0; i < imgs.length(); i++) {
					JSONObject jimg = imgs.getJSONObject(i);
					if(jimg.has("featured")) {
						poster.set(jimg.getString("featured"));
					}
				}
			}
		}
		if(obj.has("categories")) {
			JSONArray cats = obj.getJSONArray("categories");
			for(int i = 0; i < cats.length(); i++) {
				JSONObject jcat = cats.getJSONObject(i);
				int cid = jcat.getInt("category_id");
				Log.i("SOD", obj.optString("story_id") + " + category " + cid);
				// Each category_id is looked up among Category rows already stored, so linking
				// depends on those categories being saved first.
				categories.add(Category.objects(ctx).get(cid));
			}
		} else {
			Log.i("SOD", "No Categories for " + obj.optString("story_id"));
		}
	}

	/**
	 * Adds the kind's offset to its id, checking keys in the order article, audio, video, book;
	 * for example article_id 42 gives 100042. Returns 0 when no id key exists.
	 */
	private static int generateUID(JSONObject obj) throws JSONException {
		if(obj.has("article_id")) return ARTICLE_MAGIC + obj.getInt("article_id");
		if(obj.has("audio_id")) return AUDIO_MAGIC + obj.getInt("audio_id");
		if(obj.has("video_id")) return VIDEO_MAGIC + obj.getInt("video_id");
		if(obj.has("book_id")) return BOOK_MAGIC + obj.getInt("book_id");
		return 0;
    }
	
	@Override
	public boolean save(Context ctx) {
		// Saves with uid as the row id, which is the same value Story.objects().get(uid) looks up.
		return super.save(ctx, uid.get());
	}
	
	/**
	 * Strips the offset chosen by subcategory, so a video with uid 300015 gives 15; any other
	 * subcategory returns 0.
	 */
	public int getIdNumber() {
		String sub = subcategory.get();
		if(sub.equals("article")) return uid.get() - ARTICLE_MAGIC;
		if(sub.equals("audio")) return uid.get() - AUDIO_MAGIC;
		if(sub.equals("video")) return uid.get() - VIDEO_MAGIC;
		if(sub.equals("book")) return uid.get() - BOOK_MAGIC;
		return 0;
	}
	
	/**
	 * With no poster it returns the default URL without consulting backups. Otherwise it prefers
	 * the backup keyed like article-42-mobile-ipad.jpg, then the matching -mobile-iphone.jpg key,
	 * and keeps the stored poster when neither key exists. A JSONException leaves the value chosen
	 * so far.
	 */
	public String getPosterWithBackup(JSONObject backups) {
		String p = poster.get();
		if(p == null || p.equals("")) {
				p = "http://res.cloudinary.com/sample-account/image/upload/default_poster.png";
		} else {
			try {
			   String posterName = subcategory.get() + "-" + getIdNumber() + "-mobile-ipad.jpg";
			   if(backups.has(posterName)) {
				   p = backups.getString(posterName);
			   } else {
				   posterName = subcategory.get() + "-" + getIdNumber() + "-mobile-iphone.jpg";
				   if(backups.has(posterName)) {
					   p = backups.getString(posterName);
				   }
			   }
			} catch(JSONException e) {
			}
		}
		return p;
	}

	public String getPoster() {
		String p = poster.get();
		if(p == null || p.equals("")) p = "http://res.cloudinary.com/sample-account/image/upload/default_poster.png";
		return p;
	}
	
	/**
	 * Query entry point for stored stories.
	 */
	public final static QuerySet<Story> objects(Context context) {
		return Model.objects(context, Story.class);
	}
	   
	public QuerySet<Category> getCategories(Context context) {
		return categories.get(context, this);
	}
}
