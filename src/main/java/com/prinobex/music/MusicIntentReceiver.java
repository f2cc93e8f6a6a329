package com.prinobex.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media button receiver registered by MusicService. It turns each pressed media key into the
 * bare action broadcast (e.g. "ACTION_MEDIA_NEXT") that the service listens for.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String action;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
			action = "ACTION_MEDIA_PLAY_PAUSE";
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			action = "ACTION_MEDIA_NEXT";
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			action = "ACTION_MEDIA_PREVIOUS";
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			action = "ACTION_MEDIA_PLAY";
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			action = "ACTION_MEDIA_PAUSE";
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			action = "ACTION_MEDIA_STOP";
			break;
		default:
			return;
		}
		context.sendBroadcast(new Intent(action));
	}
}
