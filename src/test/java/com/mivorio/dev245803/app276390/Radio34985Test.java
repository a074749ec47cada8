package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** The Radio34985 screen as the dashboard's second row opens it, with the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio34985Test {

    private static final String FILE = "http://127.0.0.1:18765/audio/1.mp3";

    private Application app;
    private AppHost host;
    private AudioService audio;
    private ActivityController<Radio34985> controller;
    private Radio34985 radio;

    @Before
    public void setUp() throws Exception {
        loopback.LoopbackServer.start();
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        host.startAll();
        audio = host.service(AudioService.class);
    }

    /** Dashboard row 1 → the started intent → the screen. */
    private void open() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(dashboard.getListView()).performItemClick(1);
        controller = Robolectric.buildActivity(Radio34985.class, shadowOf(app).getNextStartedActivity()).setup();
        radio = controller.get();
    }

    private void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.settle();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void awaitState(PlaybackState state) throws Exception {
        await(() -> audio.getState() == state);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        host.settle();
    }

    private boolean menu(int id) {
        boolean handled = shadowOf(radio).clickMenuItem(id);
        host.settle();
        return handled;
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private ListView list() {
        ListView list = radio.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private void contextItem(int position, int title) {
        ListView list = list();
        list.showContextMenuForChild(list.getChildAt(position));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (radio.getString(title).equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                shadowOf(items).performItemClick(i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no context item " + radio.getString(title));
    }

    private String sharedText() {
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensWithItsStationsBuiltAtOnceAndHandsThemToTheService() {
        open();
        // Not expandable: built on the spot, with no request to its manager.
        host.settle();
        assertEquals(PlaylistStatus.UNKNOWN, Radio34985_PlaylistManager.getStatus(radio));
        ListView list = list();
        assertEquals(3, list.getCount());
        assertEquals("Station Ident", ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText());
        assertEquals("City Live", ((TextView) list.getChildAt(2).findViewById(R.id.row_title)).getText());
        assertSame(radio.playlist, audio.getPlaylist());
    }

    @Test
    public void whileItsManagerExpandsItWaitsForTheExpandedPlaylist() throws Exception {
        app.getSharedPreferences("com.mivorio.dev245803.app276390.Radio34985.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        open();
        assertNull(radio.getListAdapter());
        assertTrue(menu(R.id.refresh));
        await(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 3);
        assertTrue(radio.playlist.matches(audio.getPlaylist()));
    }

    @Test
    public void aTapOnAStationPlaysIt() throws Exception {
        open();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitState(PlaybackState.Playing);
        assertEquals(FILE, audio.getCurrentItem().getUri());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void playPauseStopNextAndPrevious() throws Exception {
        open();
        click(R.id.play);
        awaitState(PlaybackState.Playing);
        click(R.id.pause);
        awaitState(PlaybackState.Paused);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
        click(R.id.next);
        awaitState(PlaybackState.Playing);
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        click(R.id.prev);
        await(() -> audio.getPlaylist().getCurrentIndex() == 0);
        awaitState(PlaybackState.Playing);
        click(R.id.stop);
        awaitState(PlaybackState.Stopped);
        assertEquals(radio.getString(R.string.no_track), text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatBoxesAndMenuItems() throws Exception {
        open();
        SharedPreferences prefs = app.getSharedPreferences(Radio34985.PRIVATE_PREFERENCES, 0);
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
        menu(R.id.shuffle_mode_on);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertTrue(menu(R.id.repeat_mode_all));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertTrue(menu(R.id.repeat_mode_single));
        assertTrue(menu(R.id.repeat_mode_off));
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void titleAndTimeFollowTheServiceTickingWhilePlayingBlinkingWhilePaused() throws Exception {
        open();
        shadowOf(radio.getListView()).performItemClick(0);
        awaitState(PlaybackState.Playing);
        assertEquals(audio.getNowPlayingText(), text(R.id.track_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));
        click(R.id.pause);
        awaitState(PlaybackState.Paused);
        View time = radio.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void longPressTrackInfoShowsAFilesTagsAndShareNamesIt() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FILE, headers), 2, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(FILE, headers), 8, "2013");
        open();
        contextItem(1, R.string.audio_context_menu_track_info);
        await(() -> radio.showingTrackInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Weekly Show", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("2013", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.album_heading).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        contextItem(2, R.string.audio_context_menu_share);
        assertEquals("Listening to City Live http://127.0.0.1:18765/stream/1", sharedText());
    }

    @Test
    public void optionsShareStopGotoCurrentTrackAndAbout() throws Exception {
        open();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitState(PlaybackState.Playing);
        assertTrue(menu(R.id.share));
        assertTrue(sharedText().endsWith(" " + FILE));
        assertTrue(menu(R.id.stop));
        awaitState(PlaybackState.Stopped);
        assertTrue(menu(R.id.goto_current_track));
        assertEquals(radio.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindsItsCacheAndSyncsThePlayingEntryWhenConnected() throws Exception {
        open();
        AudioCacheService cache = host.service(AudioCacheService.class);
        assertSame(cache, radio.audioCacheService);
        shadowOf(radio.getListView()).performItemClick(0);
        awaitState(PlaybackState.Playing);
        String asset = radio.playlist.getItem(0).getId();
        String stream = radio.playlist.getItem(2).getId();
        cache.setStatus(asset, CacheState.STOPPED);
        cache.setStatus(stream, CacheState.STREAMING);

        controller.stop();
        assertFalse(radio.serviceAvailable);
        controller.restart();
        await(() -> cache.getStatus(asset) == CacheState.PLAYING);
        assertEquals(CacheState.STOPPED, cache.getStatus(stream));
    }
}
