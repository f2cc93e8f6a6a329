package com.prinobex.music;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up the music stream's audio focus. MusicService reads the results of
 * requestFocus and abandonFocus; focus changes need nothing more here.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;

	public AudioFocusHelper(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Returns true if focus was granted. */
	public boolean requestFocus() {
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/** Returns true if focus was given up. */
	public boolean abandonFocus() {
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
	}
}
