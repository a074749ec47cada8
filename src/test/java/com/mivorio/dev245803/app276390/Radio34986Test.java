package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Radio34986 screen as the dashboard's third row opens it, with the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio34986Test {

    private Application app;
    private AppHost host;
    private AudioService audio;
    private ActivityController<Radio34986> controller;
    private Radio34986 radio;

    @Before
    public void openFromTheDashboard() throws Exception {
        loopback.LoopbackServer.start();
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        host.startAll();
        audio = host.service(AudioService.class);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        shadowOf(dashboard.getListView()).performItemClick(2);
        controller = Robolectric.buildActivity(Radio34986.class, shadowOf(app).getNextStartedActivity()).setup();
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

    private void awaitStations() throws Exception {
        await(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 2);
    }

    private void awaitPlaying(int index) throws Exception {
        await(() -> audio.isPlaying() && audio.getPlaylist().getCurrentIndex() == index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        radio.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean menu(int id) {
        boolean handled = shadowOf(radio).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private String text(int id) {
        return ((TextView) radio.findViewById(id)).getText().toString();
    }

    private void contextItem(int position, int title) {
        ListView list = radio.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.showContextMenuForChild(list.getChildAt(position));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (radio.getString(title).equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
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
    public void opensWithTheM3uStationExpandedByItsManager() throws Exception {
        awaitStations();
        assertEquals(PlaylistStatus.SAVED, Radio34986_PlaylistManager.loadStatus(radio));
        AudioItem coast = radio.playlist.getItem(0);
        assertEquals("Coast FM", coast.getTitle());
        assertEquals(AudioSourceType.STREAM, coast.getType());
        assertTrue(coast.getUri().endsWith("/stream/2"));
        assertEquals("Welcome", radio.playlist.getItem(1).getTitle());
        assertSame(radio.playlist, audio.getPlaylist());
    }

    @Test
    public void aTapPlaysAndTheControlsDriveTheService() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitPlaying(1);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
        click(R.id.pause);
        await(audio::isPaused);
        click(R.id.play);
        awaitPlaying(1);
        click(R.id.prev);
        awaitPlaying(0);
        click(R.id.next);
        awaitPlaying(1);
        click(R.id.stop);
        await(() -> !audio.hasCurrentTrack());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatBoxesAndMenuItems() throws Exception {
        awaitStations();
        SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev245803.app276390.AudioActivity", 0);
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        click(R.id.indicator_repeat_box);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        menu(R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
        assertTrue(menu(R.id.repeat_mode_all));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void titleAndTimeFollowTheServiceAndBlinkWhilePaused() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitPlaying(1);
        assertEquals(audio.getNowPlayingText(), text(R.id.track_title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));

        click(R.id.pause);
        await(audio::isPaused);
        View time = radio.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.stop);
        await(() -> !audio.hasCurrentTrack());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void longPressShowsTheAssetsTrackInfoAndShares() throws Exception {
        awaitStations();
        contextItem(1, R.string.audio_context_menu_track_info);
        await(() -> radio.showingTrackInfo);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(radio.showingTrackInfo);

        contextItem(0, R.string.audio_context_menu_share);
        assertEquals("Listening to Coast FM " + radio.playlist.getItemUri(0), sharedText());
    }

    @Test
    public void optionsStopRefreshShareGotoAndAbout() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitPlaying(1);
        assertTrue(menu(R.id.share));
        assertEquals("Listening to " + audio.getNowPlayingText(), sharedText());
        assertTrue(menu(R.id.stop));
        await(() -> !audio.hasCurrentTrack());
        assertTrue(menu(R.id.goto_current_track));
        assertEquals(radio.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());

        Playlist before = radio.playlist;
        assertTrue(menu(R.id.refresh));
        await(() -> radio.playlist != before);
        assertSame(radio.playlist, audio.getPlaylist());

        assertTrue(menu(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlaylistLoadedOnReturnKeepsTheTrackTheServiceMovedTo() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(0);
        awaitPlaying(0);
        controller.stop();
        host.settle();
        // While the screen is away, the service moves on.
        app.startService(new Intent(audio.getNextAction(), null, app, AudioService.class));
        awaitPlaying(1);

        controller.restart();
        Playlist before = radio.playlist;
        await(() -> radio.playlist != before && audio.getPlaylist() == radio.playlist);
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void cacheRefreshMarksThePlayingTrackAndDropsDownloadsOffWifi() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitPlaying(1);
        AudioCacheService cache = host.service(AudioCacheService.class);
        String welcome = radio.playlist.getItemUri(1);
        String coast = radio.playlist.getItemUri(0);
        cache.setStatus(welcome, CacheState.STOPPED);
        cache.setDownloaded(coast, true);

        controller.stop();
        controller.restart();
        await(() -> cache.getStatus(welcome) == CacheState.PLAYING && !cache.getItem(coast).isCached());
    }
}
