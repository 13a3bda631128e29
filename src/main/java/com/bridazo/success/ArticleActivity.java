/*
 * Shows one story as an article. The header, poster, rating icons and category links are built
 * from the story the parent screen holds in aStory, inside a scroll view. If the story's body is
 * already stored it goes straight into the WebView; otherwise doStory asks the service for it, and
 * the body appears when the answer arrives.
 */
package com.bridazo.success;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Story screen for articles: poster, title, subtitle, byline, rating icons, category links and
 * the body in a WebView. A body that is not stored yet is fetched through the service, and
 * MiddleManActivity's answer loads it.
 */
public class ArticleActivity extends StoryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The scroll view wraps the whole article, so the header and the body scroll together.
		ScrollView aLayout = (ScrollView) inflater.inflate(R.layout.story, null);
		aLayout.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		aLayout.setSmoothScrollingEnabled(true);
		sView = inflater.inflate(R.layout.article, null);
		aLayout.addView(sView);
		initializeArticle(sView);

		// The custom title must be requested before setContentView, and its layout can only be set
		// after the content is in place.
		boolean titled = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(aLayout);
		if (titled) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
	}

	protected void initializeArticle(View v) {
		// A missing, malformed or backups-free category_images value leaves backupImages empty, so
		// the poster relies on the story's own image.
		SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
		JSONObject backupImages = new JSONObject();
		try {
			backupImages = new JSONObject(prefs.getString("category_images", "{}")).getJSONObject("backups");
		} catch (JSONException e) {
		}

		RemoteImageView imageView = (RemoteImageView) v.findViewById(R.id.storyPoster);
		imageView.setNoImageDrawable(R.drawable.defaultimg);
		imageView.setImageUrl(aStory.getPosterWithBackup(backupImages));
		imageView.getLayoutParams().width = DISPLAY_WIDTH;
		// The poster is 80% as tall as it is wide; a 480-pixel display gives 384.
		imageView.getLayoutParams().height = (int) Math.floor(DISPLAY_WIDTH * 0.80);
		imageView.loadImage();

		((TextView) v.findViewById(R.id.storyTitle)).setText(aStory.title.get());
		((TextView) v.findViewById(R.id.storySubtitle)).setText(aStory.subtitle.get());
		((TextView) v.findViewById(R.id.storyByline)).setText(aStory.byline.get());

		int userRating = aStory.user_rating.get();
		// 0 marks thumbs down and 1 thumbs up; any other value, such as -1, leaves both icons
		// plain.
		if (userRating == 0) {
			((ImageView) v.findViewById(R.id.thumbsDown)).setImageResource(R.drawable.thumbsdownred);
		} else if (userRating == 1) {
			((ImageView) v.findViewById(R.id.thumbsUp)).setImageResource(R.drawable.thumbsupred);
		}
		doCategoryLinks((TextView) v.findViewById(R.id.categoryLinks));

		// A null loaded value counts as not loaded.
		if (Boolean.TRUE.equals(aStory.loaded.get())) {
			WebView wv = (WebView) v.findViewById(R.id.bodyView);
			// The stylesheet link is put before the body so the body is styled by style.css, and
			// relative links in the body resolve against the base URL.
			wv.loadDataWithBaseURL("http://www.success.com/", "<link rel='stylesheet' type='text/css' href='file:///android_asset/style.css'/>" + aStory.body.get(), "text/html", "UTF-8", null);
		} else {
			// The body is loaded later, when the service's answer comes back.
			doStory(aStory);
		}
	}
}
