/*
 * Tests the second dashboard screen, whose stations are built at once rather than expanded by a
 * playlist manager, against the real audio and cache services. setUp only creates the host and
 * looks up the audio service, and each test calls open itself. A test can therefore seed manager
 * preferences or media metadata before the activity exists. The tests cover the three-row list,
 * the wait for a manager that is still expanding, the playback controls, shuffle and repeat, the
 * track-info and share context items, the options menu, and cache status sync after a restart.
 */
package com.mivorio.dev245803.app276390;

import static com.mivorio.dev245803.app276390.AppHost.assertBlinks;
import static com.mivorio.dev245803.app276390.AppHost.assertBoxesMoveOnFromRepeatOneAndShuffle;
import static com.mivorio.dev245803.app276390.AppHost.click;
import static com.mivorio.dev245803.app276390.AppHost.contextItem;
import static com.mivorio.dev245803.app276390.AppHost.laidOut;
import static com.mivorio.dev245803.app276390.AppHost.menu;
import static com.mivorio.dev245803.app276390.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;

/** The Radio34985 screen as the dashboard's second row opens it, with the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio34985Test {

    /**
     * URI of the second row's item, which the tap and share tests expect, and the data source
     * under which the track-info test registers metadata.
     */
    private static final String FILE = "http://127.0.0.1:18765/audio/1.mp3";

    private Application app;
    private AppHost host;
    private AudioService audio;
    private ActivityController<Radio34985> controller;
    private Radio34985 radio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        audio = host.service(AudioService.class);
    }

    /** Dashboard row 1 → the started intent → the screen. */
    private void open() throws Exception {
        // Row index 1 opens this screen, and the controller is kept for the stop and restart in
        // the cache test.
        controller = host.openFromDashboard(1, Radio34985.class);
        radio = controller.get();
    }

    @Test
    public void opensWithItsStationsBuiltAtOnceAndHandsThemToTheService() throws Exception {
        open();
        // Not expandable: built on the spot, with no request to its manager.
        host.settle();
        assertEquals(PlaylistStatus.UNKNOWN, Radio34985_PlaylistManager.getStatus(radio));
        // Laying the list out first makes its row views reachable through getChildAt.
        ListView list = laidOut(radio.getListView());
        assertEquals(3, list.getCount());
        assertEquals("Station Ident", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText());
        assertEquals("City Live", ((TextView) list.getChildAt(2).findViewById(R.id.row_title)).getText());
        assertSame(radio.playlist, audio.getPlaylist());
    }

    @Test
    public void whileItsManagerExpandsItWaitsForTheExpandedPlaylist() throws Exception {
        // STATUS is set to EXPANDING before open, so the screen starts by waiting instead of
        // building its list.
        app.getSharedPreferences("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        open();
        // A null adapter shows that the screen is still waiting for the expanded playlist.
        assertNull(radio.getListAdapter());
        assertTrue(menu(radio, R.id.refresh));
        // The refresh item is taken while the screen waits, and the test then waits for the three
        // rows to arrive.
        host.await(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 3);
        // Compared with matches, not by identity.
        assertTrue(radio.playlist.matches(audio.getPlaylist()));
    }

    @Test
    public void aTapOnAStationPlaysIt() throws Exception {
        open();
        shadowOf(radio.getListView()).performItemClick(1);
        host.awaitState(PlaybackState.Playing);
        // Row 1's item is the file at FILE, so the service's current item must carry that URI.
        assertEquals(FILE, audio.getCurrentItem().getUri());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void playPauseStopNextAndPrevious() throws Exception {
        open();
        click(radio, R.id.play);
        host.awaitState(PlaybackState.Playing);
        click(radio, R.id.pause);
        host.awaitState(PlaybackState.Paused);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
        click(radio, R.id.next);
        host.awaitState(PlaybackState.Playing);
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        click(radio, R.id.prev);
        host.await(() -> audio.getPlaylist().getCurrentIndex() == 0);
        host.awaitState(PlaybackState.Playing);
        click(radio, R.id.stop);
        host.awaitState(PlaybackState.Stopped);
        // After stop the title falls back to the no-track text and the time to 0:00.
        assertEquals(radio.getString(R.string.no_track), text(radio.findViewById(R.id.track_title)));
        assertEquals("0:00", text(radio.findViewById(R.id.time_current)));
    }

    @Test
    public void shuffleAndRepeatBoxesAndMenuItems() throws Exception {
        open();
        // This screen's modes are read through its own PRIVATE_PREFERENCES name.
        SharedPreferences prefs = app.getSharedPreferences(Radio34985.PRIVATE_PREFERENCES, 0);
        click(radio, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        click(radio, R.id.indicator_repeat_box);
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        // The shared helper carries on the cycle from ONE_TRACK and SHUFFLE, after which the menu
        // items set each mode directly.
        assertBoxesMoveOnFromRepeatOneAndShuffle(radio, prefs, audio);
        menu(radio, R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
        menu(radio, R.id.shuffle_mode_on);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertTrue(menu(radio, R.id.repeat_mode_all));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertTrue(menu(radio, R.id.repeat_mode_single));
        assertTrue(menu(radio, R.id.repeat_mode_off));
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void titleAndTimeFollowTheServiceTickingWhilePlayingBlinkingWhilePaused() throws Exception {
        open();
        shadowOf(radio.getListView()).performItemClick(0);
        host.awaitState(PlaybackState.Playing);
        // The title shows exactly the service's now-playing text.
        assertEquals(audio.getNowPlayingText(), text(radio.findViewById(R.id.track_title)));
        // 2.1 seconds of main looper time brings the shown time to 0:02, with 100 ms of margin
        // past the boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(radio.findViewById(R.id.time_current)));
        click(radio, R.id.pause);
        host.awaitState(PlaybackState.Paused);
        // Paused, the time view blinks instead of advancing.
        assertBlinks(radio.findViewById(R.id.time_current));
    }

    @Test
    public void longPressTrackInfoShowsAFilesTagsAndShareNamesIt() throws Exception {
        // Empty headers, so the data source key matches the one the retriever gets for FILE with
        // no headers.
        HashMap<String, String> headers = new HashMap<>();
        // Registers two metadata values for FILE, which the dialog below must show in its artist
        // and year rows.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FILE, headers), 2, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FILE, headers), 8, "2013");
        // The metadata is registered before open, so it is in place when the track info is read.
        open();
        contextItem(radio.getListView(), 1, radio.getString(R.string.audio_context_menu_track_info));
        host.await(() -> radio.showingTrackInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The title comes from the playlist item, not from the registered metadata.
        assertEquals("Weekly Show", text(info.findViewById(R.id.title_text)));
        assertEquals("The Band", text(info.findViewById(R.id.artist_text)));
        assertEquals("2013", text(info.findViewById(R.id.year_text)));
        // With no album value the album heading is hidden, and a file item hides the shoutcast
        // row.
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        contextItem(radio.getListView(), 2, radio.getString(R.string.audio_context_menu_share));
        // For the stream in row 2 the shared text is the phrase, its title and its URI, compared
        // in full.
        assertEquals("Listening to City Live http://127.0.0.1:18765/stream/1", host.sharedText());
    }

    @Test
    public void optionsShareStopGotoCurrentTrackAndAbout() throws Exception {
        open();
        shadowOf(radio.getListView()).performItemClick(1);
        host.awaitState(PlaybackState.Playing);
        assertTrue(menu(radio, R.id.share));
        // Sharing the playing file ends with a space and its URI.
        assertTrue(host.sharedText().endsWith(" " + FILE));
        assertTrue(menu(radio, R.id.stop));
        host.awaitState(PlaybackState.Stopped);
        assertTrue(menu(radio, R.id.goto_current_track));
        assertEquals(radio.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(radio, R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindsItsCacheAndSyncsThePlayingEntryWhenConnected() throws Exception {
        open();
        AudioCacheService cache = host.service(AudioCacheService.class);
        assertSame(cache, radio.audioCacheService);
        // Playing row 0 gives the cache sync a real playing entry to mark.
        shadowOf(radio.getListView()).performItemClick(0);
        host.awaitState(PlaybackState.Playing);
        // Row 0 is the playing asset and row 2 a stream, and the cache is keyed by item id.
        String asset = radio.playlist.getItem(0).getId();
        String stream = radio.playlist.getItem(2).getId();
        // Seeds statuses that disagree with playback: the playing asset as STOPPED and the idle
        // stream as STREAMING.
        cache.setStatus(asset, CacheState.STOPPED);
        cache.setStatus(stream, CacheState.STREAMING);

        // Stopping unbinds the cache. After restart the screen marks the playing asset PLAYING and
        // resets the stream to STOPPED.
        controller.stop();
        assertFalse(radio.cacheServiceBound);
        controller.restart();
        host.await(() -> cache.getStatus(asset) == CacheState.PLAYING);
        assertEquals(CacheState.STOPPED, cache.getStatus(stream));
    }
}
