// Replacement of ignition's RemoteImageView (the library is served by no registry), written from this
// app's calls: an ImageView that loads its image from a URL off the main thread.
package com.github.ignition.core.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.ignition.support.images.remote.RemoteImageLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteImageView extends ImageView {
	private static final ExecutorService loaders = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "RemoteImageView");
		t.setDaemon(true);
		return t;
	});
	private static RemoteImageLoader sharedImageLoader;

	private String imageUrl;
	private int noImageDrawable;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static synchronized void setSharedImageLoader(RemoteImageLoader loader) {
		sharedImageLoader = loader;
	}

	private static synchronized RemoteImageLoader imageLoader(Context context) {
		if (sharedImageLoader == null) {
			sharedImageLoader = new RemoteImageLoader(context, false);
		}
		return sharedImageLoader;
	}

	public void setNoImageDrawable(int resId) {
		noImageDrawable = resId;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
	}

	/** Fetches the image URL through the shared loader, then shows it, or the no-image drawable, on the main thread. */
	public void loadImage() {
		final String url = imageUrl;
		final RemoteImageLoader loader = imageLoader(getContext());
		final Handler main = new Handler(Looper.getMainLooper());
		loaders.execute(() -> {
			final Bitmap image = loader.load(url);
			main.post(() -> {
				if (url != imageUrl) {
					return; // the view was given another URL meanwhile
				}
				if (image != null) {
					setImageBitmap(image);
				} else if (noImageDrawable != 0) {
					setImageResource(noImageDrawable);
				}
			});
		});
	}
}
