/*
 * Launches with the server stopped and checks three things: ApiService was the next service
 * started, the login screen stayed up, and its e-mail and password fields hold the credentials
 * that were given.
 */
package com.bridazo.success;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void launcherOpensLoginWithTheGivenCredentials() throws Exception {
		server.stop(); // the login screen stays up when the server can't be reached
		Activity screen = start("someone@example.com", "secret");
		// getNextStartedService takes the earliest service start that Robolectric recorded and
		// removes it from the queue.
		assertEquals(ApiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(screen instanceof LoginActivity);
		assertEquals("someone@example.com", ((EditText) screen.findViewById(R.id.login_email)).getText().toString());
		assertEquals("secret", ((EditText) screen.findViewById(R.id.login_password)).getText().toString());
	}
}
