/*
 * Base for the Robolectric tests. Before each test it starts the stub content server, points
 * ApiService at it, binds the service, and clears the statics that Robolectric carries from test
 * to test. After each test it stops the server. The helpers start and log in to the app, poll the
 * main looper, and seed the local store with categories and stories.
 */
package com.bridazo.success;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.github.ignition.core.widgets.RemoteImageView;
import com.github.ignition.support.images.remote.RemoteImageLoader;

import contentserver.ContentServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app with ApiService bound, as the start binds it, to the replacement server running in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ContentServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new ContentServer(0, Paths.get("stubs/server/content.json"));
		// Set before the service is bound, so every request in the test goes to this server.
		ApiService.serverUrl = server.url();
		app = RuntimeEnvironment.getApplication();
		AppStart.bindApiService();
		// Robolectric keeps static fields from one test to the next
		MiddleManActivity.storyToLoad = null;
		MiddleManActivity.searchQuery = null;
		MiddleManActivity.pleaseDoFeatured = false;
		// A fresh shared loader per test, so no loader left over from an earlier test is used.
		RemoteImageView.setSharedImageLoader(new RemoteImageLoader(app, true));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(MiddleManActivity.SOD_PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	/** Starts the app as its launcher does, with the extras user and pass, and follows it to the screen it settles on. */
	protected Activity start(String user, String pass) throws Exception {
		// The app's start reads the user and pass extras.
		return AppStart.follow(new Intent(app, MainActivity.class).putExtra("user", user).putExtra("pass", pass), 1500);
	}

	protected HomeActivity login() throws Exception {
		// These are credentials the stub server accepts; ServiceTest shows the password "wrong"
		// being refused.
		return (HomeActivity) start("reader@example.com", "success");
	}

	/** Runs the main looper until the condition holds, failing after a few seconds. */
	protected static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 100 rounds of about 50 ms of looper time, checked before each round, then one last
		// check.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			AppStart.idle(50);
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** Registers the models as MainActivity does, with two categories. */
	protected void registerModels() throws Exception {
		Robolectric.buildActivity(MainActivity.class).create();
		// Categories 6 and 7 are the ids the tests' stories link to.
		new Category(app, new JSONObject("{category_id: 6, name: 'Leadership'}")).save(app);
		new Category(app, new JSONObject("{category_id: 7, name: 'Health'}")).save(app);
	}

	protected Story story(String json) throws Exception {
		// The story is saved so that screens and queries can find it by its uid.
		Story s = new Story(app, new JSONObject(json));
		s.save(app);
		return s;
	}
}
