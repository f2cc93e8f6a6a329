package com.prinobex.music;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Requests and gives up the music stream's audio focus. Losing focus pauses playback through
 * the service's "ACTION_MEDIA_PAUSE" broadcast.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final Context context;
    private final AudioManager audioManager;

    public AudioFocusHelper(Context context) {
        this.context = context;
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
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            context.sendBroadcast(new Intent("ACTION_MEDIA_PAUSE"));
        }
    }
}
