package com.prinobex.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.Pelravel.Pelravel.ActivityMainmenu1;
import com.Pelravel.Pelravel.R;
import com.prinobex.music.control.IMusicService;
import com.prinobex.music.control.MusicData;

import java.io.IOException;

public class MusicService extends Service
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
MediaPlayer.OnErrorListener 
{
	static final boolean D = true;
	static final String TAG = "RandomMusicPlayer";

	private static final String INTENT_PREFIX = MusicService.class
			.getPackage().getName();
	/**
	 * Built from this class's package, giving "com.prinobex.music.ACTION_ON_PREPARED".
	 */
	public static final String ACTION_ON_PREPARED =
			INTENT_PREFIX + ".ACTION_ON_PREPARED";

	MediaPlayer mPlayer = null;
	AudioFocusHelper mAudioFocusHelper = null;
	public static enum Shuffle
	{
		off (0),
		on (1);
		Shuffle(int s)
		{
			this.s = s; 
		}
		private int s;
		public int getShuffle()
		{
			return s;
		}
		public void setShuffle(int s)
		{
			this.s = s;
		}
	}
	public static enum Repeat
	{
		off(0),
		one(1),
		all(2);
		Repeat(int r)
		{
			this.r = r;
		}
		private int r;
		public int getRepeat()
		{
			return r;
		}
		public void setRepeat(int r)
		{
			this.r = r;
		}
	};
	Shuffle mShuffle = Shuffle.off;
	Repeat mRepeat = Repeat.all;
	public static enum State {
		Stopped, // media player is stopped and not prepared to play
		Preparing, // media player is preparing...
		Playing, // playback active (media player ready!). (but the media
		// player
		// may actually be
		// paused in this state if we don't have audio focus. But we stay
		// in this state
		// so that we know we have to resume playback
		// once we get
		// focus back)
		Paused // playback paused (media player ready!)
	};

	State mState = State.Stopped;
	State phoneState = State.Stopped;

	// do we have to start playing immediately after the media player is
	// prepared?
	boolean mStartPlayingAfterRetrieve = false;

	// if in retrieve mode, this indicates the music to play after we retrieve
	// it
	Uri mWhatToPlayAfterRetrieve = null;

	enum PauseReason
	{
		UserRequest, // paused by user request
		FocusLoss, // paused because of audio focus loss
	};

	// why did we pause? (only relevant if mState == State.Paused)
	PauseReason mPauseReason = PauseReason.UserRequest;

	// do we have audio focus?
	enum AudioFocus
	{
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
		// ("ducking")
		Focused
		// we have full audio focus
	}

	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// The volume we set the media player to when we lose audio focus, but are
	// allowed to reduce the volume instead of stopping playback.
	public final float DUCK_VOLUME = 0.1f;

	PlayList playList = PlayList.instance;

	NotificationManager mNotificationManager;

	final int NOTIFICATION_ID = 1;

	Notification mNotification = null;

	NotificationCompat.Builder mNotificationBuilder = null;

	public MusicService()
	{

	}

	/**
	 * Releases resources used by the service for playback. This includes the
	 * "foreground service" status and possibly the MediaPlayer.
	 *
	 * @param releaseMediaPlayer Indicates whether the Media Player should also
	 *           be released or not
	 */
	void relaxResources(boolean releaseMediaPlayer) {
		// stop being a foreground service
		stopForeground(true);

		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer && mPlayer != null) {
			// reset() before release() stops playback and drops the current source before the
			// native resources are freed.
			mPlayer.reset();
			mPlayer.release();
			// Nulling the field makes createMediaPlayerIfNeeded build a fresh player, with the
			// listeners and wake mode set again.
			mPlayer = null;
		}
	}

	/**
	 * Makes sure the media player exists and has been reset. This will create
	 * the media player if needed, or reset the existing media player if one
	 * already exists.
	 */
	void createMediaPlayerIfNeeded() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();

			// Make sure the media player will acquire a wake-lock while
			// playing. If we don't do that, the CPU might go to sleep while the
			// song is playing, causing playback to stop.
			mPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			// we want the media player to notify us when it's ready preparing,
			// and when it's done playing:
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
		} else {
			// reset() returns the player to the Idle state, which setDataSource requires. Calling
			// setDataSource on a player that already has a source throws IllegalStateException.
			mPlayer.reset();
		}
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "debug: Creating service");

		playList.service = this;

		mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// mAudioFocusHelper is never set in this class, so tryToGetAudioFocus and giveUpAudioFocus
		// leave this value alone and configAndStartMediaPlayer always plays at full volume.
		mAudioFocus = AudioFocus.Focused; // no focus feature, so we always "have"
		// audio focus

		phoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Incoming call, pause the player

					phoneState = mState;
					processPauseRequest();

				} else if (state == TelephonyManager.CALL_STATE_IDLE) {

					// Resumes only if phoneState was Playing. A user pause made before the call
					// stays paused.
					processResumeRequest();
					phoneState = State.Stopped;

				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// A call is established, pause the player. An answered call keeps the state
					// saved when it rang.
					if (phoneState != State.Playing) phoneState = mState;
					processPauseRequest();

				}

				super.onCallStateChanged(state, incomingNumber);
			}
		};

		TelephonyManager mgr =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		AudioManager audioManager;
		// obtain the audio manager from the system  
		audioManager = (AudioManager)  
				getSystemService (Context.AUDIO_SERVICE);  
		ComponentName mbCN = new ComponentName(getPackageName(), 
				MusicIntentReceiver.class.getName());     
		// register the Medial Button Event Receiver  
		audioManager.registerMediaButtonEventReceiver(mbCN);  

		// These are bare action strings rather than Intent or KeyEvent constants, so senders must
		// use exactly these names for mMediaButtonReceiver to react.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_MEDIA_NEXT");
		filter.addAction("ACTION_MEDIA_PLAY_PAUSE");
		filter.addAction("ACTION_MEDIA_PAUSE");
		filter.addAction("ACTION_MEDIA_PLAY");
		filter.addAction("ACTION_MEDIA_STOP");
		filter.addAction("ACTION_MEDIA_PREVIOUS");
		// Pauses when audio is about to move to the speaker, for example when headphones are
		// unplugged.
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		// Registered here and unregistered in onDestroy. The two calls must stay paired or the
		// receiver leaks or unregister throws.
		registerReceiver(mMediaButtonReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY; // Means we started the service, but don't want
		// it to
		// restart in case it's killed.
	}

	PhoneStateListener phoneStateListener;

	/**
	 * Called when we receive a request to start playback.
	 */
	public void processPlayRequest() {
		// Only resumes from Paused. A play request while Stopped or Preparing does nothing; use
		// processPlayPauseRequest to start from Stopped.
		switch (mState) {
		case Paused:
			tryToGetAudioFocus();
			mState = State.Playing;
			setUpAsForeground(null);
			configAndStartMediaPlayer();
			break;
		default:
			break;
		}
	}

	/**
	 * Called when there's a request to toggle between Play and Pause states.
	 */
	public void processPlayPauseRequest() {
		switch (mState) {
		case Paused:
			tryToGetAudioFocus();
			mState = State.Playing;
			setUpAsForeground(null);
			configAndStartMediaPlayer();
			break;
		// From Stopped, playback starts with the playlist's next file rather than the current one.
		case Stopped:
			tryToGetAudioFocus();
			playNextSong();
			break;
		case Playing:
		case Preparing:
			mState = State.Paused;
			mPlayer.pause();
			// The player is kept while paused so it can be resumed without preparing again.
			relaxResources(false); // while paused, we always retain the mPlayer
			giveUpAudioFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * Called when there's a request to play the next song.
	 */
	public void processPlayNowRequest() {
		tryToGetAudioFocus();
		playNextLoopSong();
	}
	
	
	
	/**
	 * Called when there's a request to play the previous song.
	 */
	public void processPlayPrevRequest() {
		tryToGetAudioFocus();
		playPrevLoopSong();
	}
	
	/**
	 * 寻找
	 * */
	public void setPosition(int pos)
	{
		// pos is passed to seekTo in milliseconds. The call is ignored when no player exists yet.
		if(mPlayer!=null)
		{
			mPlayer.seekTo(pos);
		}
	}
	/**
	 * Called when we receive a request to pause playback. Does nothing if we are
	 * already paused.
	 */
	void processPauseRequest() {
		// Stopped and Paused are left unchanged, so repeated pause requests are harmless.
		if (mState == State.Playing || mState == State.Preparing) {
			// Pause media player and cancel the 'foreground service' state.
			mState = State.Paused;
			mPlayer.pause();
			relaxResources(false); // while paused, we always retain the mPlayer
			giveUpAudioFocus();
		}
	}

	void processResumeRequest() {
		// Only a song the call paused resumes; a stop during the call released the player.
		if (phoneState == State.Playing && mState == State.Paused) {
			tryToGetAudioFocus();
			mState = State.Playing;
			setUpAsForeground(null);
			configAndStartMediaPlayer();
		}
	}

	/**
	 * Called when we receive an explicit request to stop the music.
	 */
	void processStopRequest() {
		// Preparing and Stopped are ignored here, so a stop during loading does not release the
		// player.
		if (mState == State.Playing || mState == State.Paused) {
			mState = State.Stopped;

			// let go of all resources...
			relaxResources(true);
			giveUpAudioFocus();

			// stopSelf ends a started service. While clients are still bound it keeps running.
			stopSelf();
		}
	}

	void giveUpAudioFocus() {
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	/**
	 * Reconfigures MediaPlayer according to audio focus settings and
	 * startPlaying the music.
	 */
	void configAndStartMediaPlayer() {
		// In NoFocusNoDuck, mState stays Playing while the player is paused, so regaining focus
		// knows to resume.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// If we don't have audio focus and can't duck, we have to pause,
			// even if mState is State.Playing. But we stay in the Playing
			// state
			// so that we know we have to resume playback once we get the
			// focus back.
			if (mPlayer.isPlaying()) mPlayer.pause();
			return;
		}
		else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // we'll be
		// relatively
		// quiet
		else
			mPlayer.setVolume(1.0f, 1.0f); // we can be loud

		// start() is skipped if already playing, so calling this again only adjusts volume.
		if (!mPlayer.isPlaying()) mPlayer.start();
	}

	/**
	 * Shows a short toast.
	 *
	 * @param message The message to show in the toast.
	 */
	void say(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private Uri getCurAlbumUri()
	{
		// These helpers return null when there is no current file, and callers across the binder
		// get null too.
		return playList != null && playList.getCurrent() != null ? playList.getCurrent().getImageUri() : null;
	}
	
	private String getCurDisplayString()
	{
		return playList != null && playList.getCurrent() != null ? playList.getCurrent().toString() : null;
	}
	
	private String getCurTitle()
	{
		return playList != null && playList.getCurrent() != null ? playList.getCurrent().getTitle() : null;
	}
	
	private String getCurArtist()
	{
		return playList != null && playList.getCurrent() != null ? playList.getCurrent().getArtist() : null;
	}
	/**
	 * Tries to acquire audio focus.
	 */
	void tryToGetAudioFocus() {
		// Changes focus state only when a helper exists and the request succeeds.
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}
	
	void playNextSong() {
		// State drops to Stopped and foreground status is released before the next file is looked
		// up. If the playlist returns null, or setDataSource throws, the service stays Stopped and
		// not in the foreground, because Preparing is set only after setDataSource succeeds.
		mState = State.Stopped;
		relaxResources(false); // release everything except MediaPlayer

		AudioFile file = playList.nextFile();

		if (file != null) {
			// set the source of the media player a a content URI
			createMediaPlayerIfNeeded();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(getApplicationContext(), file.getUri());
				mState = State.Preparing;
				setUpAsForeground(file.getTitle() + " (loading)");
				// Completion is reported through onPrepared or onError. onPrepared moves the state
				// to Playing.
				mPlayer.prepareAsync(); // prepare async to not block main thread
			} catch (IOException ex) {
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	void playNextLoopSong() {
		mState = State.Stopped;
		relaxResources(false); // release everything except MediaPlayer

		AudioFile file = playList.nextLoopFile();

		if (file != null) {
			// set the source of the media player a a content URI
			createMediaPlayerIfNeeded();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(getApplicationContext(), file.getUri());
				mState = State.Preparing;
				setUpAsForeground(file.getTitle() + " (loading)");
				mPlayer.prepareAsync(); // prepare async to not block main thread
			} catch (IOException ex) {
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	void playPrevSong() {
		mState = State.Stopped;
		relaxResources(false); // release everything except MediaPlayer

		AudioFile file = playList.prevFile();

		if (file != null) {
			// set the source of the media player a a content URI
			createMediaPlayerIfNeeded();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(getApplicationContext(), file.getUri());
				mState = State.Preparing;
				setUpAsForeground(file.getTitle() + " (loading)");
				mPlayer.prepareAsync(); // prepare async to not block main thread
			} catch (IOException ex) {
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	void playPrevLoopSong() {
		mState = State.Stopped;
		relaxResources(false); // release everything except MediaPlayer

		AudioFile file = playList.prevLoopFile();

		if (file != null) {
			// set the source of the media player a a content URI
			createMediaPlayerIfNeeded();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(getApplicationContext(), file.getUri());
				mState = State.Preparing;
				setUpAsForeground(file.getTitle() + " (loading)");
				mPlayer.prepareAsync(); // prepare async to not block main thread
			} catch (IOException ex) {
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	void playRandomSong() {
		mState = State.Stopped;
		relaxResources(false); // release everything except MediaPlayer

		AudioFile file = playList.randomFile();

		if (file != null) {
			// set the source of the media player a a content URI
			createMediaPlayerIfNeeded();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(getApplicationContext(), file.getUri());
				mState = State.Preparing;
				setUpAsForeground(file.getTitle() + " (loading)");
				mPlayer.prepareAsync(); // prepare async to not block main thread
			} catch (IOException ex) {
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	void playCurrentSong() {
		mState = State.Stopped;
		relaxResources(false); // release everything except MediaPlayer

		AudioFile file = playList.getCurrent();

		if (file != null) {
			// set the source of the media player a a content URI
			createMediaPlayerIfNeeded();
			try {
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(getApplicationContext(), file.getUri());
				mState = State.Preparing;
				setUpAsForeground(file.getTitle() + " (loading)");
				mPlayer.prepareAsync(); // prepare async to not block main thread
			} catch (IOException ex) {
				Log.e("MusicService", "IOException playing next song: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Called when media player is done playing current song.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {

		// Repeat-one wins over shuffle, and shuffle wins over repeat off/all. Off stops at the end
		// of the list, while all wraps around via nextLoopFile. setRepeat changes the value held
		// by an enum constant, so the value is compared with the constants' fixed ordinals.
		if (mRepeat.r == Repeat.one.ordinal()) {
			playCurrentSong();
		} else if (mShuffle.s == Shuffle.on.s) {
			playRandomSong();
		} else if (mRepeat.r == Repeat.off.ordinal()) {
			playNextSong();
		} else if (mRepeat.r == Repeat.all.ordinal()) {
			playNextLoopSong();
		}
	}

	/**
	 * Called when media player is done preparing.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		// The media player is done preparing. That means we can start playing if
		// we have audio focus, unless a pause or a call came while it prepared.
		if (mState == State.Paused) return;
		mState = State.Playing;

		// getCurrent() is expected to be non-null here, since prepareAsync is only reached after
		// the playlist returned a file.
		updateNotification(playList.getCurrent().getTitle());

		configAndStartMediaPlayer();
		broadcastUpdate(ACTION_ON_PREPARED);
	}

	void updateNotification(String text)
	{
		// Update the ongoing notification to reflect the new song.

		Intent intent = new Intent(getApplicationContext(), ActivityMainmenu1.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing main menu instance to the front instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification =
				mNotificationBuilder
				.setContentIntent(pi)
				.setSmallIcon(R.drawable.ic_stat_playing)
				.setAutoCancel(true)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(text).build();
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);

	}
	/**
	 * Updates the notification.
	 */
	void setUpAsForeground(String text) {
		Intent intent = new Intent(getApplicationContext(), ActivityMainmenu1.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);


		// A new builder each time discards any ticker or text from the previous song.
		mNotificationBuilder = new NotificationCompat.Builder(this.getApplicationContext());


		mNotification =
				mNotificationBuilder
				.setContentIntent(pi)
				.setSmallIcon(R.drawable.ic_stat_playing)
				.setTicker(text != null ? text : "")
				.setAutoCancel(true)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text).build();
		// Foreground status keeps playback running while no activity is visible. relaxResources
		// undoes it.
		startForeground(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Called when there's an error playing media. When this happens, the media
	 * player goes to the Error state. We warn the user about the error and
	 * reset the media player.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(getApplicationContext(), "Media player error! Resetting.",
				Toast.LENGTH_SHORT).show();
		Log.e(TAG, "Error: what=" + what + ", extra=" + extra);

		mState = State.Stopped;
		relaxResources(true);
		giveUpAudioFocus();
		// Returning true also keeps MediaPlayer from calling onCompletion afterwards, so an error
		// does not advance to another song.
		return true; // true indicates we handled the error
	}

	@Override
	public void onDestroy() {
		Utils.log(TAG, "onDestroy()");
		// Service is being killed, so make sure we release our resources
		mState = State.Stopped;
		relaxResources(true);
		giveUpAudioFocus();

		unregisterReceiver(mMediaButtonReceiver);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(
				new ComponentName(getPackageName(), MusicIntentReceiver.class.getName()));

		// unregister phoneStateListener 
		TelephonyManager mgr =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			// LISTEN_NONE detaches the listener registered in onCreate.
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	private final BroadcastReceiver mMediaButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.i("info", "Action88888888888 ---->" + action);

			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
			{
				processPauseRequest();
			}
			else if (action.equals("ACTION_MEDIA_PLAY_PAUSE"))
			{
				processPlayPauseRequest();	
			}
			else if (action.equals("ACTION_MEDIA_PLAY"))
			{
				processPlayRequest();	
			}
			else  if (action.equals("ACTION_MEDIA_PAUSE"))
			{
				processPauseRequest();	
			}
			else  if (action.equals("ACTION_MEDIA_NEXT"))
			{
				processPlayNowRequest();
			}
			else  if (action.equals("ACTION_MEDIA_STOP"))
			{
				processStopRequest();
			}
			else  if (action.equals("ACTION_MEDIA_PREVIOUS"))
			{
				processPlayPrevRequest();
			}
		}
	};

	private final IMusicService.Stub stub = new IMusicService.Stub() {

		@Override
		public void processStopRequest() throws RemoteException
		{
			MusicService.this.processStopRequest(); 
		}

		@Override
		public void processPlayNowRequest() throws RemoteException 
		{
			MusicService.this.processPlayNowRequest();
		}

		@Override
		public void processPlayPauseRequest() throws RemoteException 
		{
			MusicService.this.processPlayPauseRequest();
		}

		@Override
		public int getPosition() throws RemoteException 
		{
			return MusicService.this.getPosition(); 
		}

		@Override
		public void setPosition(int pos) throws RemoteException 
		{
			MusicService.this.setPosition(pos);
		}

		@Override
		public int getState() throws RemoteException 
		{
			// Clients get the ordinal, so the State order is part of the binder contract:
			// Stopped=0, Preparing=1, Playing=2, Paused=3. Reordering or inserting constants
			// changes what clients read.
			return mState.ordinal();
		}

		@Override
		public MusicData getMusicData() throws RemoteException
		{
			// Title stays "" when there is no current file, so clients always get a non-null
			// object.
			MusicData data = new MusicData("");
			if(playList != null && playList.getCurrent() != null)
			{
				Utils.log(TAG, "getMusicData: " + playList.getCurrent().getTitle());
				data.setTitle(playList.getCurrent().getTitle());
			}

			return data;
		}

		@Override
		public void stop() throws RemoteException
		{
			MusicService.this.processStopRequest();
		}

		@Override
		public String getCurDisplayStr() throws RemoteException
		{
			return MusicService.this.getCurDisplayString();
		}
		
		@Override
		public Uri getAlbumUri() throws RemoteException
		{
			return MusicService.this.getCurAlbumUri();
		}

		@Override
		public void processPlayPrevRequest() throws RemoteException {
			MusicService.this.processPlayPrevRequest();
		}

		@Override
		public void setRepeat(int r) throws RemoteException {
			MusicService.this.setRepeat(r);
		}

		@Override
		public void setShuffle(int s) throws RemoteException {
			MusicService.this.setShuffle(s);
		}

		@Override
		public String getCurTitle() throws RemoteException {
			return MusicService.this.getCurTitle();
		}

		@Override
		public String getCurArtist() throws RemoteException {
			return MusicService.this.getCurArtist();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	public int getPosition()
	{
		// Reports 0 when there is no player, for example after a stop or an error released it.
		return (mPlayer != null ? mPlayer.getCurrentPosition() : 0);

	}

	public void setShuffle(int s)
	{
		mShuffle.setShuffle(s);
	}

	public void setRepeat(int r)
	{
		mRepeat.setRepeat(r);
	}
	
	  private void broadcastUpdate(String action) {
	        final Intent intent = new Intent(action);
	        // Only receivers holding the named permission get this broadcast.
	        sendBroadcast(intent, "com.jwtian.MUSIC_PERM");
	    }
}
