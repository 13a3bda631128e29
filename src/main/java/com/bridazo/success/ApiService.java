/*
 * Runs the app's server requests off the main thread. Binder messages arrive on the main looper,
 * are copied, and are queued onto one worker thread, so requests are answered one at a time in
 * arrival order. Each request code becomes a form POST to serverUrl. The JSON answer is saved as
 * Category, Quote or Story records, and a reply with the same what goes back to the sender's
 * replyTo. The caller must put the token from the login reply into every later request's data.
 */
package com.bridazo.success;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's link to its content server. MiddleManActivity sends each request as a Message (what,
 * arg1, arg2 and data, with the auth_token from login on); the network and database work runs on a
 * worker thread and the answer goes to msg.replyTo.
 */
public class ApiService extends Service {
	/** The content server's base URL, on this machine unless set otherwise. */
	public static String serverUrl = "http://localhost:8080";

	/**
	 * A single thread means two requests never save records at the same time, and replies come
	 * back in the order the requests came in.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * The handler runs on the main looper, so handleMessage itself must stay quick; all network
	 * and database work is handed to the worker.
	 */
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg is recycled once this returns: the worker gets a copy
			final Message request = Message.obtain(msg);
			worker.execute(new Runnable() {
				public void run() {
					answer(request);
				}
			});
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		// Clients build their Messenger from this binder, and every request reaches the handler
		// above.
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		// Shutdown stops new work, but requests already queued still run to the end.
		worker.shutdown();
		super.onDestroy();
	}

	/**
	 * Builds the one reply for a request. arg1 is 1 on success and 0 on any failure, and a failure
	 * also carries error_message in the data. arg2 and the data keys depend on the request code.
	 * An unknown code returns early, so its sender gets no reply at all.
	 */
	private void answer(Message request) {
		Message reply = Message.obtain(null, request.what);
		Bundle in = request.getData();
		Bundle out = new Bundle();
		// A missing token becomes "", because call() URL-encodes it and cannot take null; the
		// login request itself goes out with this empty token.
		String token = in.getString("auth_token", "");
		// Start from success; the catch below is the only place that turns it to 0.
		reply.arg1 = 1;
		try {
			switch (request.what) {
			case 2: // login
				// The arguments after the token alternate name and value.
				JSONObject login = call("/login", token, "email", in.getString("email"), "password", in.getString("password"));
				// The client id goes back in arg2 and the new token in the data, for the caller to
				// send with its later requests.
				reply.arg2 = login.getInt("client_id");
				out.putString("auth_token", login.getString("auth_token"));
				break;
			case 3: // featured: categories first, as the stories link to them
				JSONObject featured = call("/featured", token);
				JSONArray categories = featured.getJSONArray("categories");
				for (int i = 0; i < categories.length(); i++) {
					new Category(this, categories.getJSONObject(i)).save(this);
				}
				// feature_ids is the JSON text of the saved stories' uids in answer order, for
				// example "[100001,300001]".
				out.putString("feature_ids", new JSONArray(saveStories(featured)).toString());
				out.putString("category_images", featured.getJSONObject("category_images").toString());
				break;
			case 4: // daily quotes
				JSONArray quotes = call("/quotes", token).getJSONArray("quotes");
				for (int i = 0; i < quotes.length(); i++) {
					new Quote(this, quotes.getJSONObject(i)).save(this);
				}
				break;
			case 5: // the stories of category arg1
				// The category id is echoed back, so the caller knows which category's stories
				// were refreshed.
				reply.arg2 = request.arg1;
				saveStories(call("/stories", token, "category_id", String.valueOf(request.arg1)));
				break;
			case 6: // one story, with its body
				reply.arg2 = request.arg2;
				// The story is looked up by its local uid. An unknown uid gives null, and the null
				// dereference on the next line is caught below as a failed reply.
				Story story = Story.objects(this).get(request.arg2);
				// The server knows a story by its kind (the subcategory) and its id number, not by
				// the local uid.
				saveStories(call("/story", token, "type", story.subcategory.get(), "id", String.valueOf(story.getIdNumber())));
				break;
			case 7: // rating arg1 of story arg2
				Story rated = Story.objects(this).get(request.arg2);
				// The rating is stored locally only after the server call returns; a failed call
				// leaves the stored rating as it was.
				call("/rate", token, "type", rated.subcategory.get(), "id", String.valueOf(rated.getIdNumber()), "rating", String.valueOf(request.arg1));
				rated.user_rating.set(request.arg1);
				rated.save(this);
				break;
			case 8: // search, page arg1
				JSONObject page = call("/search", token, "q", in.getString("query"), "page", String.valueOf(request.arg1));
				// The result uids come in the page's order; arg2 set to 1 tells the caller that
				// this was the last page.
				out.putIntegerArrayList("resultids", saveStories(page));
				reply.arg2 = page.getBoolean("last_page") ? 1 : 0;
				break;
			default:
				return;
			}
		} catch (IOException | JSONException | RuntimeException e) {
			Log.w("SOD", "request " + request.what + " failed", e);
			reply.arg1 = 0;
			out.putString("error_message", e.getMessage());
		}
		// The data is attached on both the success path and the failure path.
		reply.setData(out);
		try {
			// If the sender has gone away, send throws RemoteException and the reply is only
			// logged.
			request.replyTo.send(reply);
		} catch (RemoteException e) {
			Log.w("SOD", "reply " + request.what + " lost", e);
		}
	}

	/** Saves the stories of an answer ("stories", or "story" alone) and gives their uids. */
	private ArrayList<Integer> saveStories(JSONObject answer) throws JSONException {
		// A single "story" object is wrapped in a one-element array, so one loop handles both
		// answer shapes; an answer with neither key throws JSONException.
		JSONArray stories = answer.has("story") ? new JSONArray().put(answer.get("story")) : answer.getJSONArray("stories");
		ArrayList<Integer> uids = new ArrayList<Integer>();
		for (int i = 0; i < stories.length(); i++) {
			Story s = new Story(this, stories.getJSONObject(i));
			s.save(this);
			// The uids list follows the answer's order, one entry for each saved story.
			uids.add(s.uid.get());
		}
		return uids;
	}

	/** POSTs the token and the name/value pairs as a form to the server's path and gives its JSON answer. */
	private JSONObject call(String path, String token, String... pairs) throws IOException, JSONException {
		// The token is always the first field. For example, token "a b" with the pair "q", "x&y"
		// gives "auth_token=a+b&q=x%26y". Only the values are encoded, so names must already be
		// form-safe, and pairs must come in an even number.
		StringBuilder form = new StringBuilder("auth_token=" + URLEncoder.encode(token, "UTF-8"));
		for (int i = 0; i < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// serverUrl is read on every call, so a change to it applies to the next request.
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Closing the body stream ends the request body before the status is read.
			try (OutputStream body = connection.getOutputStream()) {
				body.write(form.toString().getBytes("UTF-8"));
			}
			int status = connection.getResponseCode();
			// A status of 400 or higher reads the error stream, whose body must still be JSON; a
			// body that is not JSON surfaces as JSONException.
			JSONObject answer = new JSONObject(read(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
			if (status >= 400) {
				// The server's error_message becomes the failure text; without one it reads, for
				// example, "HTTP 401".
				throw new IOException(answer.optString("error_message", "HTTP " + status));
			}
			return answer;
		} finally {
			// The connection is released on every path, failures included.
			connection.disconnect();
		}
	}

	/**
	 * Reads the stream to its end into memory and decodes it as UTF-8, closing the stream in every
	 * case.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream stream = in) {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = stream.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		}
		return bytes.toString("UTF-8");
	}
}
