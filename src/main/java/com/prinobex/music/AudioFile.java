package com.prinobex.music;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * One song of the device's media store.
 */
public class AudioFile {
	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	private final long id;
	private final String artist;
	private final String album;
	private final long albumId;
	private final String title;
	private final long duration;

	/**
	 * @param track the track number; kept only for the media store's ordering, not stored
	 * @param duration length in milliseconds
	 */
	public AudioFile(long id, String artist, String album, long albumId, int track,
			String title, long duration) {
		this.id = id;
		this.artist = artist;
		this.album = album;
		this.albumId = albumId;
		this.title = title;
		this.duration = duration;
	}

	/** Content URI of the song itself. */
	public Uri getUri() {
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}

	/** Content URI of the album art of the song's album. */
	public Uri getImageUri() {
		return ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	/** Length in milliseconds. */
	public long getDuration() {
		return duration;
	}

	/** The same song, even when read again from the media store. */
	@Override
	public boolean equals(Object o) {
		return o instanceof AudioFile && ((AudioFile) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	/** The line shown for the song: "artist - title". */
	@Override
	public String toString() {
		return artist + " - " + title;
	}

	/** Formats milliseconds as "mm:ss". */
	public static String formatDuration(long ms) {
		long s = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
