// The start: Robolectric is this app's Android host here, and this class does the host's part.
// It binds ApiService for the app as Android would, launches MainActivity with the extras user and
// pass taken from the command line, launches each screen the app starts while the main looper runs,
// then prints the screen it reached and writes a screenshot of it.
//   mvn test -Dtest=AppStart -Duser=EMAIL -Dpass=PASSWORD [-Dserver=URL] [-Dscreenshot=FILE]
package com.bridazo.success;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode lets Robolectric really draw views into a Bitmap, which the screenshot
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// This comes before anything is bound or launched; without -Dserver the lookup returns the
		// current value, so the URL stays as it was.
		ApiService.serverUrl = System.getProperty("server", ApiService.serverUrl);
		// Done before the first screen is built, so any bind that screen makes while it is set up
		// already finds the registered binder.
		bindApiService();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.putExtra("user", System.getProperty("user")).putExtra("pass", System.getProperty("pass"));
		// Each further screen must be started within 3000 ms of the previous one, or following
		// stops at the screen reached so far.
		Activity screen = follow(launcher.setClass(RuntimeEnvironment.getApplication(), MainActivity.class), 3000);
		idle(1000); // lets the images come in
		String file = System.getProperty("screenshot", "target/screen.png");
		screenshot(screen, file);
		// This is null when no toast was shown, and then nothing is added to the printed line.
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + (toast == null ? "" : " (message: " + toast + ")"));
		System.out.println("Screenshot: " + file);
	}

	/** Binds ApiService for the app, as Android would; Robolectric does not. */
	public static ApiService bindApiService() {
		Application app = RuntimeEnvironment.getApplication();
		// setupService creates the service and runs its onCreate before it is bound.
		ApiService service = Robolectric.setupService(ApiService.class);
		// The binder from onBind is registered under ApiService's component name, so later
		// bindService calls from the app for that component receive it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApiService.class),
				service.onBind(new Intent(app, ApiService.class)));
		return service;
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name a component; an implicit one has a null component and fails here,
		// and a class that is not an Activity fails in asSubclass.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Launches the intent's activity, then each one the app starts, until none comes within millis; gives the last. */
	public static Activity follow(Intent intent, long millis) throws Exception {
		Activity screen = launch(intent);
		// Each launched screen replaces the one before as the result; the earlier screens are not
		// finished here.
		for (Activity next; (next = next(millis)) != null;) {
			screen = next;
		}
		return screen;
	}

	/** Runs the main looper until the app starts another activity, and launches it; null when none comes in time. */
	public static Activity next(long millis) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The window is measured in wall-clock time, and each round idles at least 50 ms, so
		// millis 3000 allows at most about 60 checks.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			idle(50);
			// getNextStartedActivity removes the intent it returns, so each started screen is
			// launched once; when several were started, the rest wait for later rounds.
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return launch(started);
			}
		}
		return null;
	}

	/** Runs the main looper for the given time, while other threads work. */
	public static void idle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			// Each round moves the main looper's clock on by 50 ms and runs whatever is due, but
			// takes only about 10 ms of real time, so idle(1000) can cover up to about 5 s of
			// looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep gives background threads time to finish their work and post results
			// to the main looper before the next round runs them.
			Thread.sleep(10);
		}
	}

	static void screenshot(Activity screen, String file) throws IOException {
		View root = screen.getWindow().getDecorView();
		// The decor view's laid-out size sets the image size; a width or height of 0 makes
		// createBitmap throw.
		Bitmap image = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(image));
		// An existing file is overwritten, and a missing parent folder makes the stream fail to
		// open.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
