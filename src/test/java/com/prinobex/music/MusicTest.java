/*
 * Tests the local music list, the player screen, the music service and both web music screens.
 * setUp makes one service instance and hands it to the application's bindService, so what the
 * player and list do can be read back from service.mState and its MediaPlayer. Each test seeds
 * three media-store rows, starts the app from its launcher intent and usually opens the Music tab.
 * The player screen is then built from the intent the list tap starts. Sources report a 5000 ms
 * length, and time moves only through the main looper's idle and idleFor.
 */
package com.prinobex.music;

import static com.prinobex.music.MusicService.State.Paused;
import static com.prinobex.music.MusicService.State.Playing;
import static com.prinobex.music.MusicService.State.Stopped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.Pelravel.Pelravel.ActivityMainmenu1;
import com.Pelravel.Pelravel.R;
import com.Pelravel.Pelravel.SmartBT;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11 to 15: local music list, player screen, music service, music sites, web music screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The music tab's list, grid and web views are read from this application object.
     */
    private final SmartBT app = (SmartBT) RuntimeEnvironment.getApplication();
    private MusicService service;
    private ActivityMainmenu1 main;
    private Uri sun;
    private Uri rain;

    @Before
    public void setUp() {
        // PlayList.instance is static and may hold songs from an earlier test in the same run. It
        // is emptied, and its next item reset to 0, before rows are added.
        PlayList.instance.files.clear();
        PlayList.instance.setNextItem(0);
        // The player screen and the service write their repeat values into these shared constants.
        MusicService.Repeat.off.setRepeat(0);
        MusicService.Repeat.all.setRepeat(2);
        // Bell is not music and is left out. Sorted by artist, the list shows Rain by Ann at
        // position 0 and Sun by Bob at position 1.
        sun = add("Sun", "Bob", 1);
        add("Bell", "Ann", 0);
        rain = add("Rain", "Ann", 1);
        // Every source reports a 5000 ms length and is ready with no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        service = Robolectric.buildService(MusicService.class).create().get();
        // Binding to MusicService from the app returns this service's binder, so the screens drive
        // the same instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
    }

    /** A media-store row; the list shows only music, sorted by artist. */
    private Uri add(String title, String artist, int music) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("duration", 5000);
        values.put("is_music", music);
        return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Starts the app from the launcher. */
    private ActivityController<ActivityMainmenu1> start() {
        // This is the launch intent the package manager gives for the package, as a launcher tap
        // would use.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ActivityMainmenu1> started = Robolectric.buildActivity(ActivityMainmenu1.class, launch).setup();
        main = started.get();
        return started;
    }

    /** Starts the app and taps its Music tab. */
    private ActivityController<ActivityMainmenu1> musicTab() {
        ActivityController<ActivityMainmenu1> started = start();
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle();
        return started;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(AdapterView<?> list, int position) {
        // The child index equals the position, so every tapped row must already be on screen
        // without scrolling.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Taps a song of the list and opens the player screen the tap starts. */
    private ActivityMusicPlay play(int position) {
        tap(app.fileListView, position);
        // The tap starts the player activity. Its intent is checked before the activity is built
        // from it.
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityMusicPlay.class.getName(), player.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMusicPlay.class, player).setup().get();
    }

    private static void click(ActivityMusicPlay player, int id) {
        player.findViewById(id).performClick();
        idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** A media key pressed and released. */
    private void key(int code) {
        // Down, then up, each as its own broadcast, the way a hardware key sends them.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
    }

    private void call(int state) {
        // Sets the call state that the service's phone listener sees; idle lets the change reach
        // it.
        shadowOf((TelephonyManager) service.getSystemService(TelephonyManager.class)).setCallState(state);
        idle();
    }

    /** Checks the service's state and the player's song. */
    private void is(MusicService.State state, Uri song) {
        // Pending main looper work runs first, so the state reflects every earlier broadcast or
        // click.
        idle();
        assertEquals(state, service.mState);
        assertEquals(state == Playing, service.mPlayer.isPlaying());
        // The source Uri tells which song is loaded, even while paused.
        assertEquals(song, shadowOf(service.mPlayer).getSourceUri());
    }

    /** Lets the playing song run to its end. */
    private void end() {
        // 5000 ms is the length every source reports, so the current song completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    }

    @Test
    public void localListShowsMusicByArtistAndTapPlaysItInThePlayer() {
        musicTab();
        assertEquals(View.VISIBLE, app.fileListView.getVisibility());
        assertEquals(View.GONE, app.gridView.getVisibility());
        // Two rows, because the non-music Bell is filtered out.
        assertEquals(2, app.fileListView.getCount());
        assertEquals("Sun", text(app.fileListView.getChildAt(1), R.id.tv_name));
        assertEquals("Bob", text(app.fileListView.getChildAt(1), R.id.tv_artist));
        play(1);
        is(Playing, sun);
    }

    @Test
    public void playerPausesMovesSeeksRepeatsAndCloses() {
        musicTab();
        ActivityMusicPlay player = play(1);
        // The play/pause icon toggles the service between Paused and Playing on the same song.
        click(player, R.id.playPauseIcon);
        is(Paused, sun);
        click(player, R.id.playPauseIcon);
        is(Playing, sun);
        // Next from Sun, the second of the two songs, wraps to Rain.
        click(player, R.id.btn_next);
        is(Playing, rain);
        View screen = player.getWindow().getDecorView();
        assertEquals("Rain", text(screen, R.id.playingName));
        assertEquals("Ann", text(screen, R.id.playingInfo));
        click(player, R.id.btn_prev);
        is(Playing, sun);
        SeekBar bar = player.findViewById(R.id.playingSeekBar);
        // Calling the listener with fromUser true seeks the service to 3000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        idle();
        assertEquals(3000, service.getPosition());
        // 100 ms lets the player's next poll write the times: 3000 ms shows as 00:03 and the 5000
        // ms length as 00:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:03", text(screen, R.id.playingTime));
        assertEquals("00:05", text(screen, R.id.totalTime));
        int[] icons = {R.drawable.button_player_single, R.drawable.button_player_loop, R.drawable.button_player_shuffle};
        for (int i = 0; i < 3; i++) {
            click(player, R.id.btn_shuffle);
            assertEquals(icons[i], shadowOf(player.findViewById(R.id.btn_shuffle).getBackground()).getCreatedFromResId());
            // Each press moves the repeat value on by one, modulo 3, giving 1, 2, then 0, and the
            // button image follows it.
            assertEquals((i + 1) % 3, service.mRepeat.getRepeat());
        }
        // The back area closes the player activity.
        click(player, R.id.rl_back);
        assertTrue(player.isFinishing());
    }

    @Test
    public void songEndFollowsRepeatAndPlayingShowsANotification() {
        musicTab();
        ActivityMusicPlay player = play(1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The playing notification has id 1 and names the song.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Sun", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        end(); // repeat all, the service's default: the last song wraps to the first
        is(Playing, rain);
        click(player, R.id.btn_shuffle); // repeat one
        end();
        is(Playing, rain);
        click(player, R.id.btn_shuffle); // repeat all, set from the player
        end();
        // Two ends under repeat all: Rain moves to Sun, then Sun wraps to Rain.
        end();
        is(Playing, rain);
        click(player, R.id.btn_shuffle); // repeat off
        // With repeat off, Rain moves on to Sun.
        end();
        is(Playing, sun);
        // Sun is the last song, so its end stops playback and removes the notification.
        end();
        assertEquals(Stopped, service.mState);
        assertFalse(service.mPlayer.isPlaying());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void mediaKeysHeadphonesAndCallsControlPlayback() {
        musicTab();
        // Position 0 is Rain.
        play(0);
        send(new Intent(Intent.ACTION_MEDIA_BUTTON)); // no key: ignored
        // Next from Rain goes to Sun.
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        is(Playing, sun);
        // Plain action strings act as commands as well as real media keys.
        send(new Intent("ACTION_MEDIA_PREVIOUS"));
        is(Playing, rain);
        send(new Intent("ACTION_MEDIA_PLAY_PAUSE"));
        is(Paused, rain);
        send(new Intent("ACTION_MEDIA_PLAY"));
        is(Playing, rain);
        // The audio-becoming-noisy broadcast pauses playback.
        send(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        is(Paused, rain);
        // Play/pause from Paused resumes, so the call below interrupts a playing song.
        send(new Intent("ACTION_MEDIA_PLAY_PAUSE"));
        call(TelephonyManager.CALL_STATE_RINGING);
        is(Paused, rain);
        // Off hook, then idle: playback that the call paused resumes when the call ends.
        call(TelephonyManager.CALL_STATE_OFFHOOK); // answered
        call(TelephonyManager.CALL_STATE_IDLE);
        is(Playing, rain);
        // A song the user paused before the call stays paused after it.
        send(new Intent("ACTION_MEDIA_PAUSE"));
        call(TelephonyManager.CALL_STATE_RINGING);
        call(TelephonyManager.CALL_STATE_IDLE);
        is(Paused, rain);
        // A pause while the next song prepares still holds once it is ready.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        send(new Intent("ACTION_MEDIA_PAUSE"));
        // 100 ms lets the prepare finish; the earlier pause must still hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        is(Paused, sun);
        send(new Intent("ACTION_MEDIA_PLAY"));
        is(Playing, sun);
        // Stopped during a call, it stays stopped when the call ends.
        call(TelephonyManager.CALL_STATE_RINGING);
        send(new Intent("ACTION_MEDIA_STOP"));
        call(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Stopped, service.mState);
    }

    /** The player polls the service only while it shows and bound, and closes the art it reads. */
    @Test
    public void playerPollsWhileShownAndBoundAndClosesTheAlbumArt() {
        // An empty art stream that only records whether close was called.
        class Art extends ByteArrayInputStream {
            boolean closed;

            Art() {
                super(new byte[0]);
            }

            @Override
            public void close() {
                closed = true;
            }
        }
        List<Art> arts = new ArrayList<>();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        musicTab();
        tap(app.fileListView, 1);
        ActivityController<ActivityMusicPlay> shown =
                Robolectric.buildActivity(ActivityMusicPlay.class, shadowOf(main).getNextStartedActivity()).setup();
        ActivityMusicPlay player = shown.get();
        // Every read of the current song's image Uri gets a new Art. Each one is kept in arts so
        // it can be checked for close.
        shadowOf(player.getContentResolver()).registerInputStreamSupplier(
                PlayList.instance.getCurrent().getImageUri(), () -> {
                    Art art = new Art();
                    arts.add(art);
                    return art;
                });
        // 300 ms lets the player poll while the position is still under one second, so it shows
        // 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View screen = player.getWindow().getDecorView();
        assertEquals("00:00", text(screen, R.id.playingTime));
        assertFalse(arts.isEmpty());
        assertTrue(arts.stream().allMatch(art -> art.closed));
        // While stopped, the player must not poll: after 2000 more ms, the time still reads 00:00.
        shown.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:00", text(screen, R.id.playingTime));
        // Shown again, one poll within 100 ms writes about 2400 ms of play, which shows as 00:02.
        shown.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:02", text(screen, R.id.playingTime));

        // A player whose service never binds shows no times.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        // Built without an intent and with the bind refused, this player never gets a service, so
        // its total time stays 00:00.
        ActivityMusicPlay unbound = Robolectric.buildActivity(ActivityMusicPlay.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:00", text(unbound.getWindow().getDecorView(), R.id.totalTime));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void sitesStopLocalMusicAndBackWalksThePage() {
        // In the zh-rCN locale, the Music tab opens on the site grid rather than the local list.
        musicTab();
        assertEquals(View.GONE, app.fileListView.getVisibility());
        assertEquals(View.VISIBLE, app.gridView.getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_local_music);
        assertEquals(View.VISIBLE, app.fileListView.getVisibility());
        assertEquals(View.GONE, app.gridView.getVisibility());
        // Position 0 of the local list is Rain.
        tap(app.fileListView, 0);
        is(Playing, rain);
        shadowOf(main).clickMenuItem(R.id.menu_music_sites);
        assertEquals(View.GONE, app.fileListView.getVisibility());
        assertEquals(View.VISIBLE, app.gridView.getVisibility());
        // Opening a site stops the local song and shows the page in place of the grid.
        tap(app.gridView, 0);
        assertEquals(Stopped, service.mState);
        WebView page = app.webview;
        assertEquals("https://m.xiami.com", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, app.gridView.getVisibility());
        // Two history entries let the page go back once.
        shadowOf(page).pushEntryToHistory("https://m.xiami.com");
        shadowOf(page).pushEntryToHistory("https://m.xiami.com/song");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back goes back inside the page, which stays shown.
        main.dispatchKeyEvent(back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(View.VISIBLE, page.getVisibility());
        // With no history left, Back hides the page, shows the grid again and keeps the activity
        // open.
        main.dispatchKeyEvent(back);
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, app.gridView.getVisibility());
        assertFalse(main.isFinishing());
        // A page hidden by the menu keeps its history; Back then leaves as on the other tabs.
        tap(app.gridView, 0);
        shadowOf(page).pushEntryToHistory("https://m.xiami.com/song");
        // The menu item hides the open page. Its history still has an entry, but Back now passes
        // it by.
        shadowOf(main).clickMenuItem(R.id.menu_music_sites);
        main.dispatchKeyEvent(back);
        // Down, then up, completes a Back press, which finishes the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The count stays at 1 from before, so the hidden page was not asked to go back.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(main.isFinishing());
    }

    @Test
    public void webMusicScreenOpensTheFirstSite() {
        start();
        // The web music screen is a fragment placed in fl_content.
        shadowOf(main).clickMenuItem(R.id.menu_web);
        idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
        tap(screen.findViewById(R.id.gv_web), 0);
        // Tapping the first tile loads its site in the screen's own web view and shows it.
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("http://m.y.qq.com", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /** The reopened app reads the media store again; the playlist must still hold each song once. */
    @Test
    public void songTappedAfterTheAppReopensIsNotQueuedTwice() {
        // The first launch is torn down fully before the app opens again.
        musicTab().pause().stop().destroy();
        musicTab();
        // Sun is at position 1, so previous must reach Rain, its neighbour in a list without
        // doubles.
        click(play(1), R.id.btn_prev);
        is(Playing, rain);
    }
}
