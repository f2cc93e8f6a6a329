package com.prinobex.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List of songs: each row shows an icon, the title and the artist. Text filtering matches the
 * songs' "artist - title" lines.
 */
public class MusicListAdapter extends ArrayAdapter<AudioFile> {
	private final int titleId;
	private final int artistId;

	/**
	 * @param resource the row layout
	 * @param textViewResourceId the row's TextView that ArrayAdapter fills first
	 * @param iconId the row's ImageView, which keeps the layout's default image
	 * @param titleId the row's TextView for the title
	 * @param artistId the row's TextView for the artist
	 */
	public MusicListAdapter(Context context, int resource, int textViewResourceId,
			List<AudioFile> objects, int iconId, int titleId, int artistId) {
		super(context, resource, textViewResourceId, objects);
		this.titleId = titleId;
		this.artistId = artistId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		AudioFile file = getItem(position);
		((TextView) v.findViewById(titleId)).setText(file.getTitle());
		((TextView) v.findViewById(artistId)).setText(file.getArtist());
		return v;
	}
}
