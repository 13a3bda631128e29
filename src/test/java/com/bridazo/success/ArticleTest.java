/*
 * Tests the article screen: a stored body shows at once, a missing body is fetched from the stub
 * server, and each kind of subcategory row opens its own story screen.
 */
package com.bridazo.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ArticleTest extends AppTest {
	static String body(Activity article) {
		WebView wv = article.findViewById(R.id.bodyView);
		// Gives "" until the WebView has been loaded, so the polling checks can run before the
		// fetch lands.
		return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void storedBodyShowsAtOnce() throws Exception {
		registerModels();
		Story s = story("{article_id: 9, title: 'Kept', byline: 'By Me', body: '<p>Stored text</p>', categories: [{category_id: 6}]}");
		Activity article = AppStart.launch(new Intent(app, ArticleActivity.class).putExtra("story_uid", s.uid.get()));
		// endsWith is used because the stylesheet link comes before the body.
		assertTrue(body(article).endsWith("<p>Stored text</p>"));
		assertEquals("Kept", text(article, R.id.storyTitle));
		assertEquals("By Me", text(article, R.id.storyByline));
	}

	@Test
	public void missingBodyIsFetchedThroughTheService() throws Exception {
		login(); // the featured story 100001 is stored without its body
		// uid 100001 is a featured story saved by the login.
		Activity article = AppStart.launch(new Intent(app, ArticleActivity.class).putExtra("story_uid", 100001));
		waitFor(() -> body(article).contains("Purpose turns a group into a team."));
	}

	@Test
	public void subcategoryRowOpensItsStoryScreen() throws Exception {
		registerModels();
		// Each entry pairs a subcategory with the screen it opens; books open AudioActivity.
		String[][] kinds = {{"article", "ArticleActivity"}, {"audio", "AudioActivity"}, {"video", "VideoActivity"}, {"book", "AudioActivity"}};
		for (String[] kind : kinds) {
			// Each kind uses its own id key (such as audio_id), so every pass saves a separate
			// story.
			story("{" + kind[0] + "_id: 1, client_id: 0, title: 'A " + kind[0] + "', categories: [{category_id: 6}]}");
			Activity list = AppStart.launch(new Intent(app, SubCategoryListActivity.class).putExtra("category_id", 6).putExtra("subcategory", kind[0]));
			ListView rows = list.findViewById(R.id.subCategoryView);
			// A null convertView makes the adapter inflate a fresh row to click.
			View row = rows.getAdapter().getView(0, null, rows);
			rows.performItemClick(row, 0, 0);
			Activity screen = AppStart.next(1000);
			assertEquals(kind[1], screen.getClass().getSimpleName());
			assertEquals("A " + kind[0], text(screen, R.id.storyTitle));
			if (kind[0].equals("book")) {
				// Book stories show the "BOOK REVIEWS" label on their screen.
				assertEquals("BOOK REVIEWS", text(screen, R.id.storySubcat));
			}
		}
	}
}
