/*
 * Shows the now-playing screen for a music service reached through the IMusicService binder
 * interface. onStart starts and binds MusicService; once connected, the binder is stored in
 * mService and on the SmartBT application object, and updatePlayingInfo fills in the title, artist
 * and album art. Buttons and the seek bar pass play/pause, next, previous, repeat and seek
 * requests to the service, and each service call is skipped while mService is null. A receiver
 * registered in onCreate refreshes the display when the service reports a prepared track. An
 * Updater runnable polls position, duration and state every 300 ms until onStop removes it.
 */
package com.prinobex.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Pelravel.Pelravel.R;
import com.Pelravel.Pelravel.SmartBT;
import com.prinobex.music.control.IMusicService;

import java.io.IOException;
import java.io.InputStream;

public class ActivityMusicPlay extends Activity {
	private static final boolean D = true;

	protected static final String TAG = "MusicPlayerTabWidget";

	/**
	 * Null until the connection arrives and again after an unexpected disconnect, so every caller
	 * checks it first.
	 */
	private IMusicService mService = null;

	/**
	 * Updater takes the current track and its duration from this shared playlist, not from the
	 * service.
	 */
	public static PlayList playList = PlayList.instance;

	private int removePos;
	/**
	 * Holds the repeat mode as an int that changeRepeat cycles through 0, 1 and 2.
	 */
	MusicService.Repeat mRepeat = MusicService.Repeat.off;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IMusicService.Stub.asInterface(service);
			((SmartBT) getApplicationContext()).mService = mService;
            // Binding finishes asynchronously, so the updatePlayingInfo call in onStart can run
            // before mService is set; this call fills the screen once it is.
            updatePlayingInfo();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			Utils.log(TAG, "onService disconnected.");
			// Clearing both references makes the null checks skip the service until it connects
			// again.
			mService = null;
			((SmartBT) getApplicationContext()).mService = null;
		}

	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.log(TAG, "Broadcast: " + intent.getAction());
			if (MusicService.ACTION_ON_PREPARED.equals(intent.getAction())) {
                updatePlayingInfo();
			}
		}
	};


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Utils.log(TAG, "OnCreate(), unbind Music service.");
        setContentView(R.layout.activity_music_play);

		IntentFilter filter = new IntentFilter();
		filter.addAction(MusicService.ACTION_ON_PREPARED);
		
		// Registered here and unregistered in onDestroy, so broadcasts also arrive while the
		// activity is stopped.
		registerReceiver(mReceiver, filter);

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
		View.OnClickListener repeatListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRepeat();
			}
		};
		View.OnClickListener playPauseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mService != null) {
					try {
						mService.processPlayPauseRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};

		View.OnClickListener nextListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mService != null) {
					try {
						// The next button sends processPlayNowRequest.
						mService.processPlayNowRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};

		View.OnClickListener prevListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mService != null) {
					try {
						mService.processPlayPrevRequest();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};

        // Each creation resets the mode to 0, matching the shuffle icon set below; the service
        // learns the mode only when changeRepeat runs.
        mRepeat.setRepeat(0);
		Button b = (Button) findViewById(R.id.btn_shuffle);
		b.setBackgroundResource(R.drawable.button_player_shuffle);
		b.setOnClickListener(repeatListener);
		findViewById(R.id.btn_next).setOnClickListener(nextListener);
		findViewById(R.id.btn_prev).setOnClickListener(prevListener);
		// Tapping the album art toggles play/pause just like the play button.
		findViewById(R.id.playingIcon).setOnClickListener(playPauseListener);
        findViewById(R.id.playPauseIcon).setOnClickListener(playPauseListener);
        findViewById(R.id.rl_back).setOnClickListener(backListener);
        findViewById(R.id.btn_list).setOnClickListener(backListener);
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// fromUser filters out the setProgress calls made by Updater; without it every
				// poll would seek the service to its own position.
				if (fromUser && mService != null) {
					try {
						mService.setPosition(progress);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};

		SeekBar s = (SeekBar) findViewById(R.id.playingSeekBar);
		s.setOnSeekBarChangeListener(seekListener);

	}

	@Override
	protected void onStart() {
		super.onStart();

        Utils.log(TAG, "OnStart(), unbind Music service.");

		Intent intent = new Intent(this, MusicService.class);
		// Starting the service as well as binding it means it keeps running after onStop unbinds.
		startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        updatePlayingInfo();
		// The first poll runs 100 ms after start; after that, Updater reposts itself every 300 ms.
		updateHandler.postDelayed(new Updater(), 100);
	}

	@Override
	protected void onStop() {
		super.onStop();
        Utils.log(TAG, "OnStop(), unbind Music service.");
        // Unbinding does not call onServiceDisconnected, so mService keeps its old proxy until the
        // next connection replaces it.
        if (mConnection != null)
            unbindService(mConnection);
		// Polling stops with the screen; onStart posts a new Updater.
		updateHandler.removeCallbacksAndMessages(null);

	}

	protected void updatePlayingInfo() {
		if (mService != null) {
			try {
                // A RemoteException from any of these four calls skips the whole update, leaving
                // the previous text and art.
                String fileInfo = mService.getCurDisplayStr();
				Uri imageUri = mService.getAlbumUri();
				String title = mService.getCurTitle();
				String artist = mService.getCurArtist();
				updateMusicInfo(fileInfo, title, artist, imageUri);
                // The header also shows the title.
                TextView tv = (TextView) findViewById(R.id.tv_back);
                tv.setText(title);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The album goes in as fileInfo, so only whether it is null matters: a track with no album
	 * shows "unkown".
	 */
	public void changeFile(AudioFile file) {
		if (file != null) {
			updateMusicInfo(file.getAlbum(), file.getTitle(), file.getArtist(), file.getImageUri());
		}
	}

	/**
	 * playingInfo shows the artist.
	 */
	private void updateMusicInfo(String fileInfo, String title,
			String artist, Uri imageUri) {
		ImageView art = (ImageView) findViewById(R.id.playingIcon);
		ImageView art1 = (ImageView) findViewById(R.id.playingIcon1);
		TextView info = (TextView) findViewById(R.id.playingInfo);
		TextView name = (TextView) findViewById(R.id.playingName);
		// fileInfo only picks between real and placeholder text; the artist goes to playingInfo
		// and the title to playingName.
		if (fileInfo != null) {
			try {
                // If the album image cannot be opened, the catch shows the default image and makes
                // the second icon visible instead.
                InputStream in = getContentResolver().openInputStream(imageUri);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				art.setImageBitmap(bitmap);
				art1.setVisibility(View.GONE);
			} catch (IOException e) {
                Log.i(TAG, "bitmap error: "+e.toString());
				art1.setVisibility(View.VISIBLE);
				art.setImageResource(R.drawable.player_img_default);
			}
            info.setText(artist);
            name.setText(title);
		} else {
            info.setText("unkown");
            name.setText("unkown");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes from the playlist's current track instead of asking the service.
		changeFile(PlayList.instance.getCurrent());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.log(TAG, "OnDestroy(), unbind Music service.");
		unregisterReceiver(mReceiver);
		
	}

	private void changeRepeat() {
		Button b = (Button) findViewById(R.id.btn_shuffle);
		// Example: 0 (shuffle icon) becomes 1 (single), then 2 (loop), then 0 again; a value
		// outside 0 to 2 is left as it is but still sent.
		switch (mRepeat.getRepeat()) {
		case 0:
			mRepeat.setRepeat(1);
			b.setBackgroundResource(R.drawable.button_player_single);
			break;
		case 1:
			mRepeat.setRepeat(2);
			b.setBackgroundResource(R.drawable.button_player_loop);
			break;
		case 2:
			mRepeat.setRepeat(0);
			b.setBackgroundResource(R.drawable.button_player_shuffle);
			break;
		}

        if (mService != null) {
            try {
                // With no bound service, only the local value and icon change.
                mService.setRepeat(mRepeat.getRepeat());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
		
	}
	
	private Handler updateHandler = new Handler();
	/**
	 * Kept as an ordinal because getState returns an int across the binder, which is compared
	 * against State ordinals.
	 */
	int mMusicState = MusicService.State.Paused.ordinal();

	private class Updater implements Runnable {
		public void run() {

			TextView playTime = (TextView) findViewById(R.id.playingTime);
			TextView totalTime = (TextView) findViewById(R.id.totalTime);
			SeekBar bar = (SeekBar) findViewById(R.id.playingSeekBar);
			Button play =  (Button) findViewById(R.id.playPauseIcon);

			// With no current track, or no service bound yet, the times, seek bar and button are
			// reset to zero and the stopped icon.
			if ((playList.getCurrent() != null) && mService != null) {
				int pos;
                try {
                    pos = mService.getPosition();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Returning here skips the repost below, so polling stops until the next
                    // onStart.
                    return;
                }
                // The position comes from the service and the duration from the playlist's current
                // track, which also becomes the seek bar maximum.
                int duration = (int) playList.getCurrent().getDuration();
				playTime.setText(AudioFile.formatDuration(pos));
				totalTime.setText(AudioFile.formatDuration(duration));
				bar.setMax(duration);
				bar.setProgress(pos);
                // Each poll also reloads the title, artist and album image through the service.
                updatePlayingInfo();

                try {
                    mMusicState = mService.getState();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
				// Stopped and Paused show the stop icon and Preparing and Playing show the play
				// icon; any other state leaves the icon as it was.
				if (mMusicState == MusicService.State.Stopped.ordinal() ||
                        mMusicState == MusicService.State.Paused.ordinal()) {
					play.setBackgroundResource(R.drawable.button_player_stop);
				}
				else if (mMusicState == MusicService.State.Preparing.ordinal() ||
						mMusicState == MusicService.State.Playing.ordinal()) {
					play.setBackgroundResource(R.drawable.button_player_play);
				}

			} else {
				playTime.setText("00:00");
				totalTime.setText("00:00");
				bar.setMax(0);
				bar.setProgress(0);
				play.setBackgroundResource(R.drawable.button_player_stop);
			}
			// Reschedules itself, giving a 300 ms polling loop while the activity is started.
			updateHandler.postDelayed(this, 300);
		}
	}
}
