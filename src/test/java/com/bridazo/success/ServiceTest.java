/*
 * Tests the app end to end through ApiService and the stub server: login and its stored values,
 * the home grid and features, saved logins, swipes, failed logins (including one with the server
 * stopped), category grids and their 12-hour reuse, quotes, rating, and paged search.
 */
package com.bridazo.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the app does through ApiService with the replacement server. */
public class ServiceTest extends AppTest {
	/** The labels of a grid's tiles, left column then right column. */
	static List<String> tiles(Activity screen, int left, int right) {
		// The left column's labels come first, so home reads Health, Money on the left and
		// Leadership on the right.
		List<String> labels = new ArrayList<String>();
		for (int col : new int[] {left, right}) {
			ViewGroup column = screen.findViewById(col);
			for (int i = 0; i < column.getChildCount(); i++) {
				labels.add(((TextView) column.getChildAt(i).findViewById(R.id.category_grid_label)).getText().toString());
			}
		}
		return labels;
	}

	static View tile(Activity screen, int column, int index) {
		// The image of the tile at index in the given column, which is the part that takes the
		// tap.
		return ((ViewGroup) screen.findViewById(column)).getChildAt(index).findViewById(R.id.category_grid_image);
	}

	@Test
	public void loginReachesHomeWithTheServersContent() throws Exception {
		HomeActivity home = login();
		assertTrue(prefs().getBoolean("logged_in", false));
		// The stub server's login answer gives client 7.
		assertEquals(7, prefs().getInt("client_id", 0));
		assertFalse(prefs().getString("auth_token", "").isEmpty());
		assertEquals(List.of("Health", "Money", "Leadership"), tiles(home, R.id.evenCategories, R.id.oddCategories));
		ViewFlipper features = home.findViewById(R.id.featureFlipper);
		assertEquals(2, features.getChildCount());
		assertEquals("Lead With Purpose", ((TextView) features.getChildAt(0).findViewById(R.id.featureLabel)).getText().toString());
	}

	@Test
	public void homeWithoutFeaturesStillShowsTheCategoryPosters() throws Exception {
		login();
		// An empty feature list leaves home with category posters only.
		prefs().edit().putString("feature_ids", "[]").commit();
		Activity home = AppStart.launch(new Intent(app, HomeActivity.class));
		// Index 1 of the left column is Money.
		ImageView money = (ImageView) tile(home, R.id.evenCategories, 1); // its poster comes through a backup
		waitFor(() -> money.getDrawable() != null);
		// A loaded poster means something other than the placeholder was used.
		assertNotEquals(R.drawable.defaultimg, shadowOf(money.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void savedLoginFillsTheFieldsAndGoesStraightHome() throws Exception {
		login();
		Activity screen = AppStart.launch(new Intent(app, LoginActivity.class));
		assertEquals("reader@example.com", ArticleTest.text(screen, R.id.login_email));
		assertEquals("success", ArticleTest.text(screen, R.id.login_password));
		// A saved login goes on to home without a tap.
		assertTrue(AppStart.next(3000) instanceof HomeActivity);
	}

	@Test
	public void featuresFlipWithSwipes() throws Exception {
		HomeActivity home = login();
		ViewFlipper features = home.findViewById(R.id.featureFlipper);
		// Each row is start x, end x and the expected child: a drag from right to left shows child
		// 1, and from left to right returns to 0.
		for (int[] swipe : new int[][] {{300, 20, 1}, {20, 300, 0}}) {
			home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, swipe[0], 100, 0));
			home.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (swipe[0] + swipe[1]) / 2, 100, 0));
			home.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, swipe[1], 100, 0));
			assertEquals(swipe[2], features.getDisplayedChild());
		}
	}

	@Test
	public void failedLoginStaysWithTheMessage() throws Exception {
		// The stub server refuses this password, so the app stays on login and shows the server's
		// message.
		Activity screen = start("reader@example.com", "wrong");
		assertTrue(screen instanceof LoginActivity);
		assertEquals("Login failed. Wrong email or password.", ShadowToast.getTextOfLatestToast().toString());
		assertFalse(prefs().getBoolean("logged_in", true));
		assertFalse(prefs().contains("password"));
		// With the server stopped, the next try fails to connect, so the toast changes to a
		// different "Login failed. " message.
		server.stop();
		((LoginActivity) screen).doLogin((View) null);
		waitFor(() -> !ShadowToast.getTextOfLatestToast().toString().endsWith("password."));
		assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Login failed. "));
		// No screen follows a failed login.
		assertNull(AppStart.next(300));
	}

	@Test
	public void categoryTileOpensTheSubcategoriesThatHaveStories() throws Exception {
		HomeActivity home = login();
		// Left index 0 is Health, category 7.
		tile(home, R.id.evenCategories, 0).performClick(); // Health
		CategoryGridActivity grid = (CategoryGridActivity) AppStart.next(3000);
		// Only subcategories that have stories get a tile, plus Daily Quotes.
		assertEquals(List.of("Articles", "Videos", "Audio", "Daily Quotes"), tiles(grid, R.id.evenSubCategories, R.id.oddSubCategories));
		assertEquals("Health", ((TextView) grid.findViewById(R.id.categoryLabel)).getText().toString());
		assertEquals("The Habit of Success", ((TextView) grid.findViewById(R.id.featureLabel)).getText().toString());
		// fetched less than 12 hours ago: the grid opens without asking the server again
		long fetched = prefs().getLong("category_7_update_time", 0);
		// The pause makes sure a new fetch would store a different time.
		Thread.sleep(5);
		home.doStories(7);
		assertTrue(AppStart.next(1000) instanceof CategoryGridActivity);
		assertEquals(fetched, prefs().getLong("category_7_update_time", 0));
	}

	@Test
	public void dailyQuotesOpenNewestFirst() throws Exception {
		HomeActivity home = login();
		tile(home, R.id.evenCategories, 0).performClick();
		Activity grid = AppStart.next(3000);
		// The right column holds Audio and Daily Quotes, so index 1 is Daily Quotes.
		tile(grid, R.id.oddSubCategories, 1).performClick(); // Daily Quotes
		QuoteActivity quotes = (QuoteActivity) AppStart.next(3000);
		View first = ((ViewFlipper) quotes.findViewById(R.id.quote_flipper)).getChildAt(0);
		// The quote is wrapped in curly quotes, the citation gets "- ", and the date is spelled
		// out.
		assertEquals("\u201cThe secret of getting ahead is getting started.\u201d", ((TextView) first.findViewById(R.id.quote_text)).getText().toString());
		assertEquals("- Mark Twain", ((TextView) first.findViewById(R.id.quote_citation)).getText().toString());
		assertEquals("June 3, 2012", ((TextView) first.findViewById(R.id.quote_date)).getText().toString());
	}

	@Test
	public void thumbsUpReachesTheServer() throws Exception {
		login();
		ArticleActivity article = (ArticleActivity) AppStart.launch(new Intent(app, ArticleActivity.class).putExtra("story_uid", 100001));
		// A null view is passed, as the tap would send its own.
		article.thumbsUp(null);
		waitFor(() -> Story.objects(app).get(100001).user_rating.get() == 1);
		assertEquals(R.drawable.thumbsupred, shadowOf(((ImageView) article.findViewById(R.id.thumbsUp)).getDrawable()).getCreatedFromResId());
		Story kept = Story.objects(app).get(100001);
		// Setting -1 locally and fetching again shows that the server's rating of 1 is stored
		// again.
		kept.user_rating.set(-1);
		kept.save(app);
		article.doStory(kept); // a later fetch of the story carries the server's rating
		waitFor(() -> Story.objects(app).get(100001).user_rating.get() == 1);
	}

	@Test
	public void searchLoadsPageByPageUntilTheLast() throws Exception {
		login();
		Intent query = new Intent(app, SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SUCCESS");
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, query).setup();
		SearchActivity search = controller.get();
		ListView list = search.findViewById(R.id.subCategoryView);
		StoryAdapter results = (StoryAdapter) list.getTag(R.id.TAG_ADAPTER);
		// SUCCESS's first page brings three results.
		waitFor(() -> results.getCount() == 3 && results.getItem(0).title.get().startsWith("Lead"));
		// a new query starts over, with one loading footer
		controller.newIntent(new Intent(query).putExtra(SearchManager.QUERY, "habit"));
		assertEquals(0, results.getCount());
		assertEquals(1, list.getFooterViewsCount());
		waitFor(() -> results.getCount() == 3 && results.getItem(0).title.get().startsWith("The Habit"));
		controller.newIntent(query);
		waitFor(() -> results.getCount() == 3 && results.getItem(0).title.get().startsWith("Lead"));
		// An idle scroll asks for the next page: 6 results, and the footer stays because more
		// pages remain.
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> results.getCount() == 6);
		assertEquals(1, list.getFooterViewsCount());
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The seventh result comes on the last page, so the footer is removed.
		waitFor(() -> results.getCount() == 7);
		assertEquals(0, list.getFooterViewsCount());
	}
}
