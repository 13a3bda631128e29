/*
 * Drives single screens directly: feature taps, subcategory filtering, quote buttons, the play
 * screens, category links, logout and home on each screen, a category with only quotes, and
 * CategoryAdapter tiles. Most tests seed the local store; a few log in to the stub server.
 */
package com.bridazo.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.ignition.core.widgets.RemoteImageView;
import com.github.ignition.support.images.remote.RemoteImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The screens and taps that the other tests don't cover. */
public class ScreensTest extends AppTest {
	/**
	 * Only Story items count, so header rows are skipped.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Story) {
				titles.add(((Story) item).title.get());
			}
		}
		return titles;
	}

	@Test
	public void featuredTapOpensTheStoryOrTheFeatureList() throws Exception {
		HomeActivity home = login(); // two features
		// With two features, the poster opens the feature list instead of a story.
		home.findViewById(R.id.featurePoster).performClick();
		ClientActivity client = (ClientActivity) AppStart.next(1000);
		ListView list = client.findViewById(R.id.subCategoryView);
		assertEquals("Lead With Purpose", ArticleTest.text(client, R.id.featureLabel));
		assertEquals(List.of("Lead With Purpose", "Success Stories on Film"), titles(list));
		// Position 0 is the header; it carries no story, so nothing starts.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the header row has no story
		assertNull(shadowOf(app).getNextStartedActivity());
		// Position 2 is the second feature, "Success Stories on Film", which is a video.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		assertEquals(VideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// commit writes at once, so the new HomeActivity reads the single feature and its poster
		// opens that story directly.
		prefs().edit().putString("feature_ids", "[300001]").commit();
		Activity single = AppStart.launch(new Intent(app, HomeActivity.class));
		single.findViewById(R.id.featurePoster).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(300001, started.getIntExtra("story_uid", 0));
	}

	@Test
	public void subcategoryListKeepsTheUsersClientNewestFirst() throws Exception {
		registerModels();
		// Client 7 stands for the logged-in user.
		prefs().edit().putInt("client_id", 7).commit();
		story("{article_id: 1, client_id: 0, title: 'old', publish_date: '2012-01-01T12:00:00+0000', categories: [{category_id: 6}]}");
		story("{article_id: 2, client_id: 7, title: 'mine', publish_date: '2012-02-01T12:00:00+0000', categories: [{category_id: 6}]}");
		story("{article_id: 3, client_id: 9, title: 'theirs', publish_date: '2012-03-01T12:00:00+0000', categories: [{category_id: 6}]}");
		// The video story and client 9's story are filtered out; mine (February) comes before old
		// (January).
		story("{video_id: 4, client_id: 0, title: 'video', categories: [{category_id: 6}]}");
		Activity list = AppStart.launch(new Intent(app, SubCategoryListActivity.class).putExtra("category_id", 6).putExtra("subcategory", "article"));
		// The title is the category name and the plural subcategory label, joined by ":\n".
		assertEquals("Leadership:\nArticles", ArticleTest.text(list, R.id.title_text));
		assertEquals(List.of("mine", "old"), titles(list.findViewById(R.id.subCategoryView)));
	}

	@Test
	public void quoteButtonsFlipBothWays() throws Exception {
		// doQuotes goes through the service before QuoteActivity opens.
		login().doQuotes();
		QuoteActivity quotes = (QuoteActivity) AppStart.next(3000);
		ViewFlipper flipper = quotes.findViewById(R.id.quote_flipper);
		quotes.findViewById(R.id.prev_button).performClick();
		// The expected child indexes fix how each button moves the flipper, starting from the
		// first quote.
		assertEquals(1, flipper.getDisplayedChild());
		quotes.findViewById(R.id.next_button).performClick();
		quotes.findViewById(R.id.next_button).performClick();
		assertEquals(2, flipper.getDisplayedChild());
	}

	@Test
	public void playScreensShowTheRatingAndPlayTheUrl() throws Exception {
		registerModels();
		for (String kind : new String[] {"audio", "video"}) {
			// Audio is rated 0 (thumbs down) and video 1 (thumbs up).
			int rating = kind.equals("audio") ? 0 : 1;
			// url_iphone is the address the play intent must carry.
			Story s = story("{" + kind + "_id: 1, title: 'Play me', user_rating: " + rating + ", url_iphone: 'http://localhost/media/1'}");
			Activity screen = AppStart.launch(new Intent(app, kind.equals("audio") ? AudioActivity.class : VideoActivity.class).putExtra("story_uid", s.uid.get()));
			ImageView red = screen.findViewById(rating == 0 ? R.id.thumbsDown : R.id.thumbsUp);
			// The icon must come from the red resource that matches the rating.
			assertEquals(rating == 0 ? R.drawable.thumbsdownred : R.drawable.thumbsupred, shadowOf(red.getDrawable()).getCreatedFromResId());
			if (screen instanceof AudioActivity) {
				((AudioActivity) screen).doAudio(null);
			} else {
				((VideoActivity) screen).doVideo(null);
			}
			Intent play = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals(kind + "/*", play.getType());
			assertEquals("http://localhost/media/1", play.getDataString());
		}
	}

	@Test
	public void categoryLinksOpenAndRefillTheCategoryList() throws Exception {
		registerModels();
		Story s = story("{article_id: 1, title: 'In both', body: '', categories: [{category_id: 6}, {category_id: 7}]}");
		story("{audio_id: 2, title: 'Health only', categories: [{category_id: 7}]}");
		Activity article = AppStart.launch(new Intent(app, ArticleActivity.class).putExtra("story_uid", s.uid.get()));
		TextView links = article.findViewById(R.id.categoryLinks);
		ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
		// Non-breaking spaces and runs of spaces are made plain before comparing, so only the
		// names and the slash are checked.
		assertEquals("Leadership / Health", links.getText().toString().replace('\u00a0', ' ').replaceAll(" +", " "));
		// The first span opens Leadership, whose list has only "In both"; "Health only" is in
		// category 7.
		spans[0].onClick(links);
		Intent first = shadowOf(app).getNextStartedActivity();
		ActivityController<CategoryListActivity> controller = Robolectric.buildActivity(CategoryListActivity.class, first).setup();
		ListView list = controller.get().findViewById(R.id.subCategoryView);
		assertEquals(List.of("In both"), titles(list));
		spans[1].onClick(links);
		// newIntent hands the second link to the same screen, which refills with category 7's two
		// stories and retitles itself Health.
		controller.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals(List.of("In both", "Health only"), titles(list));
		assertEquals("Health", ArticleTest.text(controller.get(), R.id.title_text));
	}

	@Test
	public void logoutAndHomeButtonOnEveryKindOfScreen() throws Exception {
		registerModels();
		Intent[] screens = {new Intent(app, QuoteActivity.class), new Intent(app, SubCategoryListActivity.class),
				new Intent(app, CategoryListActivity.class), new Intent(app, CategoryGridActivity.class), new Intent(app, SearchActivity.class)};
		for (Intent intent : screens) {
			// Logout clears these values, so they are written again before each screen.
			prefs().edit().putBoolean("logged_in", true).putString("auth_token", "t").putString("password", "p").commit();
			Activity screen = AppStart.launch(intent);
			shadowOf(screen).clickMenuItem(R.id.logout);
			Intent login = shadowOf(app).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// Masking out the CLEAR_TOP bit checks that flag alone.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
			assertFalse(prefs().getBoolean("logged_in", true));
			assertFalse(prefs().contains("auth_token"));
			assertFalse(prefs().contains("password"));
			// The home button must also clear the stack back to HomeActivity.
			screen.findViewById(R.id.home_button).performClick();
			Intent home = shadowOf(app).getNextStartedActivity();
			assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
	}

	@Test
	public void categoryWithOnlyQuotesHasNoFeatureToOpen() throws Exception {
		registerModels();
		// No stories are saved for category 7 here, so Daily Quotes is its only tile.
		Activity grid = AppStart.launch(new Intent(app, CategoryGridActivity.class).putExtra("category_id", 7));
		assertEquals(List.of("Daily Quotes"), ServiceTest.tiles(grid, R.id.evenSubCategories, R.id.oddSubCategories));
		// Clearing first means a null afterwards proves the poster tap started nothing.
		shadowOf(app).clearNextStartedActivities();
		grid.findViewById(R.id.featurePoster).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void categoryAdapterShowsNameAndHalfWidthPoster() throws Exception {
		registerModels();
		List<String> urls = new ArrayList<String>();
		// The loader records each URL and returns null, so no real download happens.
		RemoteImageView.setSharedImageLoader(new RemoteImageLoader(app, false) {
			@Override
			public Bitmap load(String url) {
				urls.add(url);
				return null;
			}
		});
		// The screen only serves as the adapter's context.
		Activity screen = AppStart.launch(new Intent(app, QuoteActivity.class));
		CategoryAdapter adapter = new CategoryAdapter(screen, Category.objects(app).all().orderBy("+name").toList());
		// After the name sort, position 1 is Leadership (category 6).
		View tile = adapter.getView(1, null, null);
		assertEquals(2, adapter.getCount());
		assertEquals("Leadership", ((TextView) tile.findViewById(R.id.category_grid_label)).getText().toString());
		// Images load off the main thread, so the test waits for the first URL.
		waitFor(() -> !urls.isEmpty());
		int half = screen.getWindowManager().getDefaultDisplay().getWidth() / 2;
		// The URL asks for half the display width; a 480-pixel display gives
		// "/w_240/category_6_poster.jpg".
		assertTrue(urls.get(0), urls.get(0).endsWith("/w_" + half + "/category_6_poster.jpg"));
	}
}
