/*
 * Tests AudioService through intents built from its own action names and the broadcasts it sends
 * back, which a receiver registered at construction collects. The loopback server,
 * AudioCacheService and AudioService come up in setUp through AppHost. AppHost's media-info
 * provider gives every data source a 10 s duration and a 10 ms prepare, and the tests fire
 * completion and errors by hand through the shadow player's listeners. Playlists are built from
 * flat triples of file, title and type. Waits call host.await until both the service state and a
 * collected broadcast agree. Some tests also call the stream tasks and listeners directly on the
 * test thread.
 */
package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The player through the real AudioService: intents in, the broadcasts the screens read out. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev245803.app276390.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Names are relative to P, so one receiver hears both the player's broadcasts and those of
     * SetRingtoneService.
     */
    private final List<Intent> heard = host.record(P, "broadcast.STATE_CHANGED", "broadcast.NOW_PLAYING_TEXT_CHANGED",
            "broadcast.TRACK_CHANGED", "broadcast.ERROR", "SetRingtoneService.RINGTONE_SET", "SetRingtoneService.ERROR");
    private AudioCacheService cache;
    private AudioService svc;
    private String base;

    @Before
    public void setUp() {
        base = loopback.LoopbackServer.start();
        cache = host.service(AudioCacheService.class);
        svc = host.service(AudioService.class);
        host.settle();
        // BindShadow posts onServiceConnected to the main looper. The settle above runs that post,
        // so the player is bound to the cache before any test starts.
        assertTrue(svc.cacheServiceBound);
    }

    @After
    public void tearDown() {
        // Tests change the server with setOnline and put, so it is reset after each one.
        loopback.LoopbackServer.reset();
    }

    private Playlist playlist(String... fileTitleType) {
        // Arguments are read in groups of three, and any leftover arguments beyond the last full
        // group are dropped. For example, six arguments give n = 2, with files[1], titles[1] and
        // types[1] taken from arguments 3, 4 and 5.
        int n = fileTitleType.length / 3;
        String[] files = new String[n], titles = new String[n], types = new String[n];
        for (int i = 0; i < n; i++) {
            files[i] = fileTitleType[3 * i];
            titles[i] = fileTitleType[3 * i + 1];
            types[i] = fileTitleType[3 * i + 2];
        }
        return new PlaylistBuilder(app).setId("Radio34985/radio_playlist_test")
                .addTracks(files, titles, new String[n], types).build();
    }

    private void send(String action, int index) {
        heard.clear();
        Intent intent = new Intent(action, null, app, AudioService.class);
        // A negative index sends no TRACK_INDEX extra; pause, stop, next and previous are sent
        // this way.
        if (index >= 0) {
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        }
        app.startService(intent);
    }

    /**
     * The settle lets whatever setPlaylist and refreshState set off finish first. send then clears
     * heard, so only broadcasts of the play itself are collected.
     */
    private void play(Playlist playlist, int index) {
        svc.setPlaylist(playlist);
        svc.refreshState();
        host.settle();
        send(svc.getPlayAction(), index);
    }

    /**
     * Each broadcast becomes its STATE extra or, when that extra is absent, the last part of its
     * action. For example, P + "broadcast.TRACK_CHANGED" without STATE gives "TRACK_CHANGED".
     */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : heard) {
            String state = intent.getStringExtra(P + "extra.STATE");
            states.add(state != null ? state : intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        }
        return states;
    }

    /**
     * Returns the latest match in arrival order, or null when none was heard since the last clear.
     */
    private Intent last(String broadcast) {
        Intent found = null;
        for (Intent intent : heard) {
            if (intent.getAction().equals(P + "broadcast." + broadcast)) {
                found = intent;
            }
        }
        return found;
    }

    private void awaitState(PlaybackState state) throws InterruptedException {
        // Both conditions are needed: a state the service already held before heard was cleared
        // has no broadcast in the list and does not count.
        host.await(() -> svc.getState() == state && states().contains(state.name()));
    }

    @Test
    public void playPauseStop() throws Exception {
        Playlist playlist = playlist(base + "/audio/1.mp3", "Weekly Show", "uri");
        play(playlist, 0);
        awaitState(PlaybackState.Playing);
        // Only the first four broadcasts are checked, in this exact order.
        assertEquals("[Preparing, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED, Playing]", states().subList(0, 4).toString());
        assertEquals("Weekly Show", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        assertEquals("Weekly Show", svc.getNowPlayingText());
        assertTrue(shadowOf(svc).getLastForegroundNotification().extras.getString("android.text").contains("Weekly Show"));

        send(svc.getPauseAction(), -1);
        awaitState(PlaybackState.Paused);
        send(svc.getPlayAction(), -1);
        awaitState(PlaybackState.Playing);
        send(svc.getStopAction(), -1);
        awaitState(PlaybackState.Stopped);
        // After stop, the position is -1 and the text falls back to the no_track string.
        assertEquals(-1, svc.getPosition());
        assertEquals(app.getString(R.string.no_track), svc.getNowPlayingText());
    }

    @Test
    public void assetCachedFileOrUrlIsTheDataSource() throws Exception {
        String url = base + "/audio/1.mp3";
        String cached = base + "/audio/2.mp3";
        Playlist playlist = playlist("station_id.mp3", "Station Ident", "asset", url, "Weekly Show", "uri",
                cached, "Old Show", "uri");
        // Marking the second URL downloaded with a local path should make that path, not the URL,
        // the data source for track 2.
        cache.setDownloaded(cached, true);
        cache.setFilePath(cached, "/sdcard/cached.mp3");

        play(playlist, 0);
        awaitState(PlaybackState.Playing);
        assertFalse(svc.isStreaming());
        DataSource asset = shadowOf(svc.player).getDataSource();
        // For the asset, the test only checks that the data source is not the URL.
        assertNotEquals(DataSource.toDataSource(url), asset);

        play(playlist, 1);
        awaitState(PlaybackState.Playing);
        assertTrue(svc.isStreaming());
        assertEquals(DataSource.toDataSource(url), shadowOf(svc.player).getDataSource());

        play(playlist, 2);
        awaitState(PlaybackState.Playing);
        assertFalse(svc.isStreaming());
        assertEquals(DataSource.toDataSource("/sdcard/cached.mp3"), shadowOf(svc.player).getDataSource());
    }

    @Test
    public void nextPreviousAndCompletionFollowTheRepeatMode() throws Exception {
        // These addresses only serve as data sources for the shadow player, and AppHost's provider
        // gives every source the same media info.
        Playlist playlist = playlist("http://a/1.mp3", "One", "uri", "http://a/2.mp3", "Two", "uri",
                "http://a/3.mp3", "Three", "uri");
        play(playlist, 0);
        awaitState(PlaybackState.Playing);
        send(svc.getNextAction(), -1);
        awaitState(PlaybackState.Playing);
        assertEquals("Two", svc.getNowPlayingText());
        send(svc.getPreviousAction(), -1);
        awaitState(PlaybackState.Playing);
        assertEquals("One", svc.getNowPlayingText());

        // ONE_TRACK: the end of a track plays it again; NEXT still moves on.
        svc.setRepeatMode(RepeatMode.ONE_TRACK);
        heard.clear();
        // Firing the completion listener stands for reaching the end of the track.
        shadowOf(svc.player).invokeCompletionListener();
        awaitState(PlaybackState.Playing);
        assertEquals(0, playlist.getCurrentIndex());
        send(svc.getNextAction(), -1);
        awaitState(PlaybackState.Playing);
        assertEquals(1, playlist.getCurrentIndex());

        // OFF: the end of a track plays the next one; the end of the last one stops.
        svc.setRepeatMode(RepeatMode.OFF);
        heard.clear();
        shadowOf(svc.player).invokeCompletionListener();
        awaitState(PlaybackState.Playing);
        assertEquals("Three", svc.getNowPlayingText());
        heard.clear();
        shadowOf(svc.player).invokeCompletionListener();
        // Completing "Three", the last track, with repeat OFF stops playback and sets the index to
        // -1.
        awaitState(PlaybackState.Stopped);
        assertEquals(-1, playlist.getCurrentIndex());
    }

    @Test
    public void liveStreamIsResolvedThroughItsServerAndShowsItsIcyTitle() throws Exception {
        // The .pls entry must resolve to the server's /stream/1 URL. The title read from the
        // stream comes later, so the test waits for it on its own.
        Playlist playlist = playlist(base + "/pls/1.pls", "Loopback Radio", "stream");
        play(playlist, 0);
        awaitState(PlaybackState.Playing);
        assertEquals(DataSource.toDataSource(base + "/stream/1"), shadowOf(svc.player).getDataSource());
        assertTrue(svc.isStreaming());
        host.await(() -> "The Loopback Players - Quiet Harbour".equals(svc.getNowPlayingText()));
        assertEquals("The Loopback Players - Quiet Harbour",
                last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
    }

    @Test
    public void offlineStreamOrUnreadableFileEndsInError() throws Exception {
        Playlist playlist = playlist(base + "/stream/1", "Loopback Radio", "stream",
                base + "/audio/gone.mp3", "Gone", "uri");
        play(playlist, 0);
        awaitState(PlaybackState.Playing);
        // With the server offline, a player error is reported as the Shoutcast-offline message and
        // leaves the service Stopped.
        loopback.LoopbackServer.setOnline(false);
        heard.clear();
        shadowOf(svc.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        host.await(() -> last("ERROR") != null);
        assertEquals(app.getString(R.string.shoutcast_stream_offline), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, svc.getState());

        // The shadow throws this IOException when that source is set, which must surface as the
        // error_accessing_audio_file message.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "/audio/gone.mp3"), new IOException("gone"));
        play(playlist, 1);
        host.await(() -> last("ERROR") != null);
        assertEquals(app.getString(R.string.error_accessing_audio_file), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(states().contains("Stopped"));
    }

    @Test
    public void streamAnswersBeforeAnyTrackPlayTheStreamOrSkipThePoll() throws Exception {
        // Both listeners are called directly, with no track playing. A metadata change with an
        // empty title raises fallbackCount to 1. A stream-info answer then makes /stream/1 the
        // current item's URI and the player's data source.
        new StationChangeListener(svc).onMetadataChanged(null, "");
        assertEquals(1, svc.fallbackCount);
        new AudioServiceTrackListener(svc).onStreamInfo(new ShoutcastInfoTask(null).doInBackground(base + "/pls/1.pls"));
        host.settle();
        assertEquals(base + "/stream/1", svc.currentItem.getUri());
        assertEquals(DataSource.toDataSource(base + "/stream/1"), shadowOf(svc.player).getDataSource());
    }

    @Test
    public void aTickerStoppedByItsOwnTaskTicksNoMore() {
        // One-element arrays let the lambda count ticks and refer to the ticker before it is
        // assigned. A ticker stopped inside its own task must tick only once in three seconds of
        // looper clock.
        int[] ticks = {0};
        Ticker[] ticker = new Ticker[1];
        ticker[0] = new Ticker(() -> {
            ticks[0]++;
            ticker[0].stop();
        });
        ticker[0].start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ticks[0]);
    }

    @Test
    public void focusLossPausesAndGainResumes() throws Exception {
        play(playlist("http://a/1.mp3", "One", "uri"), 0);
        awaitState(PlaybackState.Playing);
        // The focus listener is taken from the last request the shadow AudioManager recorded.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        heard.clear();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the volume to 0.1, and a transient loss pauses with a single Paused
        // broadcast. Gaining focus resumes at full volume.
        assertEquals(0.1f, shadowOf(svc.player).getLeftVolume(), 0f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        awaitState(PlaybackState.Paused);
        assertEquals("[Paused]", states().toString());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitState(PlaybackState.Playing);
        assertEquals(1f, shadowOf(svc.player).getLeftVolume(), 0f);
    }

    @Test
    public void shoutcastAndStreamInfoTasks() throws Exception {
        // doInBackground runs on the test thread, so the null callback is never reached.
        StreamInfo info = new ShoutcastInfoTask(null).doInBackground(base + "/pls/1.pls");
        assertEquals(base + "/stream/1", info.getStreamUrl());
        assertTrue(info.isOnline());
        assertEquals(100, info.getMaxListeners());
        // A /7.html body with only three fields makes the task return the shared empty instance,
        // checked by identity.
        loopback.LoopbackServer.put("/7.html", "text/html", "<html><body>1,1,2</body></html>".getBytes());
        assertSame(StreamInfo.empty(), new ShoutcastInfoTask(null).doInBackground(base + "/stream/1"));

        String tagged = base + "/audio/1.mp3";
        // The metadata is keyed on the same source StreamInfoTask builds for a URL: the string
        // plus an empty header map.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<String, String>()), 7, "Tagged");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<String, String>()), 2, "Artist");
        TrackInfo track = new StreamInfoTask(null).doInBackground(tagged);
        assertEquals("Tagged", track.getTitle());
        assertEquals("Artist", track.getArtist());
        // A tag that was never set reads as an empty string, not null.
        assertEquals("", track.getYear());
        // A plain path whose setDataSource throws IllegalArgumentException yields the shared empty
        // TrackInfo.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp3"), new IllegalArgumentException());
        assertSame(TrackInfo.empty(), new StreamInfoTask(null).doInBackground("/sdcard/bad.mp3"));
    }

    @Test
    public void fastConnectionIsWifi() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile connection is not counted as fast; Wi-Fi is.
        assertFalse(NetworkUtils.isFastConnection(app));
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isFastConnection(app));
    }

    @Test
    public void setRingtoneServiceSetsTheNotificationSoundAndDropsItsEntryWhenTheCopyFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioItem item = playlist("station_id.mp3", "Station Ident", "asset").getItem(0);
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", item)
                .putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Radio34985")
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
        host.await(() -> heard.size() > 0);
        assertEquals(P + "SetRingtoneService.RINGTONE_SET", heard.get(0).getAction());
        // The first insert marks the entry as a notification sound and not a ringtone, and the
        // default notification sound is then set.
        ContentValues entry = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertTrue(entry.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        assertFalse(entry.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertNotNull(sound);

        heard.clear();
        // This item points at a file the loopback server does not have, and no AUDIO_FOLDER extra
        // is sent.
        AudioItem missing = playlist(base + "/audio/missing.mp3", "Missing", "uri").getItem(0);
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(P + "SetRingtoneService.AUDIO_ITEM", missing)
                .putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
        host.await(() -> heard.size() > 0);
        assertEquals(P + "SetRingtoneService.ERROR", heard.get(0).getAction());
        // The failed copy still inserts a second entry and then deletes exactly one entry under
        // the external media URI. The deleted entry is not the current sound, and the default
        // notification sound stays unchanged.
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
        List<ShadowContentResolver.DeleteStatement> deleted = shadowOf(app.getContentResolver()).getDeleteStatements();
        assertEquals(1, deleted.size());
        assertNotEquals(sound, deleted.get(0).getUri());
        assertTrue(deleted.get(0).getUri().toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
