// Replacement of ignition's RemoteImageLoader (the library is served by no registry), written from
// this app's calls: downloads an image over HTTP and decodes it, keeping what it loaded when asked to.
package com.github.ignition.support.images.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteImageLoader {
	private final Map<String, Bitmap> cache;

	/** With cacheImages, each URL is fetched once and its image kept in memory. */
	public RemoteImageLoader(Context context, boolean cacheImages) {
		cache = cacheImages ? new ConcurrentHashMap<String, Bitmap>() : null;
	}

	/** Blocks while it downloads; null when the URL can't be read or its image decoded. */
	public Bitmap load(String url) {
		Bitmap image = cache == null || url == null ? null : cache.get(url);
		if (image != null) {
			return image;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream()) {
				image = BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (IOException | RuntimeException e) {
			return null;
		}
		if (image != null && cache != null) {
			cache.put(url, image);
		}
		return image;
	}
}
