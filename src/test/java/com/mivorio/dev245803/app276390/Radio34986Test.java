/*
 * Tests the third dashboard screen, whose two stations come from an M3U entry that its manager
 * expands and saves, against the real audio and cache services. Each test opens the screen in
 * openFromTheDashboard and usually waits in awaitStations for the two expanded rows. awaitPlaying
 * waits for the service to play a given index and then idles the main looper, so the screen's
 * views have caught up before assertions. Besides the controls, modes and dialogs, the tests cover
 * a recreation while track info loads, a playlist reloaded on return that keeps the track the
 * service moved to, and the cache refresh after a restart.
 */
package com.mivorio.dev245803.app276390;

import static com.mivorio.dev245803.app276390.AppHost.assertBlinks;
import static com.mivorio.dev245803.app276390.AppHost.assertBoxesMoveOnFromRepeatOneAndShuffle;
import static com.mivorio.dev245803.app276390.AppHost.click;
import static com.mivorio.dev245803.app276390.AppHost.contextItem;
import static com.mivorio.dev245803.app276390.AppHost.menu;
import static com.mivorio.dev245803.app276390.AppHost.text;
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
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        audio = host.service(AudioService.class);
        // Row index 2 opens this screen, and the controller is kept for recreate, stop and
        // restart.
        controller = host.openFromDashboard(2, Radio34986.class);
        radio = controller.get();
    }

    private void awaitStations() throws Exception {
        host.await(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 2);
    }

    /**
     * Checks both isPlaying and the index, then runs whatever is queued on the main thread, so the
     * row icons and buttons reflect the new state.
     */
    private void awaitPlaying(int index) throws Exception {
        host.await(() -> audio.isPlaying() && audio.getPlaylist().getCurrentIndex() == index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The icon that row {@code position} shows. */
    private int rowIcon(int position) {
        // Builds a new row view from the adapter instead of reading the one on screen, so the icon
        // reflects the adapter's current state.
        View row = radio.getListAdapter().getView(position, null, radio.getListView());
        // Returns the resource id the icon drawable was created from, for comparison with platform
        // drawables.
        return shadowOf(((ImageView) row.findViewById(R.id.row_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithTheM3uStationExpandedByItsManager() throws Exception {
        awaitStations();
        // SAVED shows that the manager stored the expanded playlist.
        assertEquals(PlaylistStatus.SAVED, Radio34986_PlaylistManager.loadStatus(radio));
        AudioItem coast = radio.playlist.getItem(0);
        assertEquals("Coast FM", coast.getTitle());
        assertEquals(AudioSourceType.STREAM, coast.getType());
        // The first row is the stream taken from the M3U entry, with a stream URI.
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
        click(radio, R.id.pause);
        host.await(audio::isPaused);
        // While paused, row 1 shows the pause drawable, and while playing it shows the play
        // drawable.
        assertEquals(android.R.drawable.ic_media_pause, rowIcon(1));
        click(radio, R.id.play);
        awaitPlaying(1);
        assertEquals(android.R.drawable.ic_media_play, rowIcon(1));
        // Prev from index 1 plays index 0, and next returns to 1.
        click(radio, R.id.prev);
        awaitPlaying(0);
        click(radio, R.id.next);
        awaitPlaying(1);
        click(radio, R.id.stop);
        // Stop leaves the service with no current track, and play is shown again.
        host.await(() -> !audio.hasCurrentTrack());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void shuffleAndRepeatBoxesAndMenuItems() throws Exception {
        awaitStations();
        // This screen shares the AudioActivity preference file for its modes.
        SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev245803.app276390.AudioActivity", 0);
        click(radio, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        click(radio, R.id.indicator_repeat_box);
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        assertBoxesMoveOnFromRepeatOneAndShuffle(radio, prefs, audio);
        menu(radio, R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
        assertTrue(menu(radio, R.id.repeat_mode_all));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void titleAndTimeFollowTheServiceAndBlinkWhilePaused() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitPlaying(1);
        assertEquals(audio.getNowPlayingText(), text(radio.findViewById(R.id.track_title)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(radio.findViewById(R.id.time_current)));

        click(radio, R.id.pause);
        host.await(audio::isPaused);
        assertBlinks(radio.findViewById(R.id.time_current));
        click(radio, R.id.stop);
        host.await(() -> !audio.hasCurrentTrack());
        assertEquals("0:00", text(radio.findViewById(R.id.time_current)));
    }

    @Test
    public void longPressShowsTheAssetsTrackInfoAndShares() throws Exception {
        awaitStations();
        contextItem(radio.getListView(), 1, radio.getString(R.string.audio_context_menu_track_info));
        host.await(() -> radio.showingTrackInfo);
        // Cast to AlertDialog to reach the positive button.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", text(info.findViewById(R.id.title_text)));
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        // The positive button closes the dialog, and idling lets the screen clear
        // showingTrackInfo.
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(radio.showingTrackInfo);

        contextItem(radio.getListView(), 0, radio.getString(R.string.audio_context_menu_share));
        // The stream's shared text ends with its URI as the playlist reports it.
        assertEquals("Listening to Coast FM " + radio.playlist.getItemUri(0), host.sharedText());
    }

    @Test
    public void assetTrackInfoReopensAfterARotationWhileThePlaylistLoads() throws Exception {
        awaitStations();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected in a list instead of run, so the track-info load is still
        // pending when the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        contextItem(radio.getListView(), 1, radio.getString(R.string.audio_context_menu_track_info));
        // radio now points to the recreated activity, whose track info must come back once the
        // held work finishes.
        radio = controller.recreate().get();
        // Robolectric's activity keeps its dialogs apart, so the saved progress dialog is shown
        // again here, as the framework restores it
        radio.showDialog(3);
        // The default executor is restored before the held work runs.
        ShadowPausedAsyncTask.reset();
        // Running the held tasks completes the load against the recreated activity, which must
        // then show the track info again.
        held.forEach(Runnable::run);
        host.await(() -> radio.showingTrackInfo);
        assertEquals("Welcome", text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text)));
    }

    @Test
    public void optionsStopRefreshShareGotoAndAbout() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitPlaying(1);
        assertTrue(menu(radio, R.id.share));
        // For the playing track the share text is the phrase followed by the service's now-playing
        // text.
        assertEquals("Listening to " + audio.getNowPlayingText(), host.sharedText());
        assertTrue(menu(radio, R.id.stop));
        host.await(() -> !audio.hasCurrentTrack());
        assertTrue(menu(radio, R.id.goto_current_track));
        assertEquals(radio.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());

        Playlist before = radio.playlist;
        assertTrue(menu(radio, R.id.refresh));
        // Refresh swaps in a new playlist object, which the service must then hold.
        host.await(() -> radio.playlist != before);
        assertSame(radio.playlist, audio.getPlaylist());

        assertTrue(menu(radio, R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPlaylistLoadedOnReturnKeepsTheTrackTheServiceMovedTo() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(0);
        awaitPlaying(0);
        // The screen is stopped and pending work is settled before the service changes track.
        controller.stop();
        host.settle();
        // While the screen is away, the service moves on.
        app.startService(new Intent(audio.getNextAction(), null, app, AudioService.class));
        awaitPlaying(1);

        // On restart the screen loads a new playlist, and the test waits until the service holds
        // that same object.
        controller.restart();
        Playlist before = radio.playlist;
        host.await(() -> radio.playlist != before && audio.getPlaylist() == radio.playlist);
        // The reloaded playlist keeps index 1, the track the service moved to, and playback goes
        // on.
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void cacheRefreshMarksThePlayingTrackAndDropsDownloadsOffWifi() throws Exception {
        awaitStations();
        shadowOf(radio.getListView()).performItemClick(1);
        awaitPlaying(1);
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Here the cache is keyed by item URI.
        String welcome = radio.playlist.getItemUri(1);
        String coast = radio.playlist.getItemUri(0);
        // Seeds a playing track marked STOPPED and a downloaded stream.
        cache.setStatus(welcome, CacheState.STOPPED);
        cache.setDownloaded(coast, true);

        // After stop and restart the cache refresh must mark the playing track PLAYING and clear
        // the stream's cached flag.
        controller.stop();
        controller.restart();
        host.await(() -> cache.getStatus(welcome) == CacheState.PLAYING && !cache.getItem(coast).isCached());
    }
}
