/*
 * Binds story rows for the lists, reusing recycled rows, and refreshes the title, thumbnail and
 * tag on every call.
 */
package com.bridazo.success;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.github.ignition.core.widgets.RemoteImageView;

import java.util.List;

/**
 * Story list rows: each shows its story's title and thumbnail and carries the Story under
 * R.id.TAG_STORY for the lists' click listeners.
 */
public class StoryAdapter extends ArrayAdapter<Story> {
	/**
	 * The row layout used for every row.
	 */
	private final int resource;

	public StoryAdapter(Context context, int resource, List<Story> stories) {
		super(context, resource, stories);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// attachToRoot is false: the parent's layout params apply, but the list adds the row
			// itself.
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Story story = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.story_list_title);
		title.setText(story.title.get());
		RemoteImageView thumbnail = (RemoteImageView) row.findViewById(R.id.story_thumbnail);
		// The placeholder image shows while the thumbnail loads, or when it can't be had.
		thumbnail.setNoImageDrawable(R.drawable.defaultimg);
		thumbnail.setImageUrl(story.thumbnail.get());
		thumbnail.loadImage();
		// The tag is set on every bind, so a recycled row never keeps the story it showed before.
		row.setTag(R.id.TAG_STORY, story);
		return row;
	}
}
