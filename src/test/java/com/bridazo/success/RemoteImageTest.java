package com.bridazo.success;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;

public class RemoteImageTest extends AppTest {
	private ImageView posterOf(String poster) throws Exception {
		registerModels();
		Story s = story("{audio_id: 1, title: 'Talk', images: [{mobile: '" + poster + "'}]}");
		return AppStart.launch(new Intent(app, AudioActivity.class).putExtra("story_uid", s.uid.get())).findViewById(R.id.storyPoster);
	}

	@Test
	public void posterServedOnLocalhostIsShown() throws Exception {
		ImageView poster = posterOf(server.url() + "/images/v1/story.png");
		waitFor(() -> poster.getDrawable() instanceof BitmapDrawable);
		assertEquals(80, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void unreadablePosterLeavesDefaultImage() throws Exception {
		ImageView poster = posterOf(server.url() + "/images/v1/missing.png");
		waitFor(() -> poster.getDrawable() != null);
		Drawable shown = poster.getDrawable();
		assertEquals(R.drawable.defaultimg, shadowOf(shown).getCreatedFromResId());
	}
}
