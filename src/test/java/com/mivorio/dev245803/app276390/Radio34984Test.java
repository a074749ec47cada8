/*
 * Drives the first dashboard screen through Robolectric against the real audio and cache services
 * that AppHost supplies, and checks the station list, the playback controls, the shuffle and
 * repeat modes, the dialogs, sharing and cache sync. Before each test, openFromTheDashboard builds
 * a new AppHost, looks up the audio service and opens the screen through dashboard row 0. Most
 * tests first wait in awaitStations for the two expanded rows. They then act through AppHost's
 * click, menu and contextItem helpers, and wait on the service with awaitState or await before
 * they assert on views, toasts or preferences.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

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

/** The Radio34984 screen as the dashboard's first row opens it, with the real services. */
@RunWith(RobolectricTestRunner.class)
public class Radio34984Test {

    private Application app;
    private AppHost host;
    private AudioService audio;
    /**
     * Kept so that a test can stop and restart the same activity and watch the cache binding
     * change.
     */
    private ActivityController<Radio34984> controller;
    private Radio34984 radio;

    @Before
    public void openFromTheDashboard() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        // Looked up before the screen opens, so that tests can compare the screen's playlist and
        // modes with the service's own state.
        audio = host.service(AudioService.class);
        controller = host.openFromDashboard(0, Radio34984.class);
        radio = controller.get();
    }

    /**
     * A null adapter means no playlist has reached the screen yet, so the adapter must exist and
     * hold the two expanded stations before the condition holds.
     */
    private void awaitStations() throws Exception {
        host.await(() -> radio.getListAdapter() != null && radio.getListAdapter().getCount() == 2);
    }

    /** Whether the action bar shows the refresh spinner. */
    private boolean spinning() {
        // The search starts at the decor view, so a visible ProgressBar anywhere in the window
        // counts, not only one in the action bar.
        return find(radio.getWindow().getDecorView(), ProgressBar.class) != null;
    }

    /**
     * Depth-first search that returns the first match in child order. An invisible or gone view
     * hides its whole subtree, so a spinner inside a hidden container reads as absent.
     */
    private static View find(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Compares the exact class, so a subclass of the requested type is not found.
        if (view.getClass() == type) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the LOAD step by hand: the service start that the screen requested is taken from the
     * shadow application and handled on this thread, so the spinner can be seen between the
     * manager's answer and the arrival of the stations.
     */
    @Test
    public void opensWithTheExpandedStationsUnderTheRefreshSpinner() throws Exception {
        // Before the manager answers there is no playlist to move in.
        click(radio, R.id.next);
        // The next button is pressed before any LOAD is handled, while the screen still has no
        // playlist to move through.
        assertEquals(radio.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());

        // No saved playlist: LOAD answers PLAYLIST_NOT_LOADED, and the screen expands the arrays.
        Intent load = shadowOf(app).getNextStartedService();
        // The screen's start request is the next started service, and the action string must match
        // exactly.
        assertEquals("com.mivorio.dev245803.app276390.Radio34984.PlaylistManager.action.LOAD", load.getAction());
        // handleIntent runs the manager's work synchronously. The screen learns of the answer only
        // once the main looper is idled.
        Robolectric.buildIntentService(Radio34984_PlaylistManager.class, load).create().handleIntent();
        // Idling delivers the manager's reply, which starts the expansion and shows the spinner.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("spinner while expanding", spinning());

        // The expansion finishes later, and once the two rows are there the spinner must be gone.
        awaitStations();
        assertFalse(spinning());
        // laidOut lays the list out so that getChildAt returns row views, because an unlaid
        // ListView has no children.
        ListView list = laidOut(radio.getListView());
        assertEquals("Morning Waves", text(list.getChildAt(0).findViewById(R.id.row_title)));
        assertEquals("Night Line", text(list.getChildAt(1).findViewById(R.id.row_title)));
        // assertSame: the service holds the screen's own playlist object, not an equal copy.
        assertSame(radio.playlist, audio.getPlaylist());
    }

    @Test
    public void aTapOnAStationPlaysIt() throws Exception {
        awaitStations();
        // Position 1 is the second station, and the service's current index must follow it.
        shadowOf(radio.getListView()).performItemClick(1);
        host.awaitState(PlaybackState.Playing);
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        // While playing, the play button is gone and pause is shown in its place.
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void playPauseStopNextAndPrevious() throws Exception {
        awaitStations();
        click(radio, R.id.play);
        host.awaitState(PlaybackState.Playing);
        assertEquals(0, audio.getPlaylist().getCurrentIndex());

        click(radio, R.id.pause);
        host.awaitState(PlaybackState.Paused);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());

        click(radio, R.id.play);
        host.awaitState(PlaybackState.Playing);
        click(radio, R.id.stop);
        host.awaitState(PlaybackState.Stopped);
        assertEquals("0:00", text(radio.findViewById(R.id.time_current)));

        // From the stopped state, next both moves to index 1 and starts playback.
        click(radio, R.id.next);
        host.awaitState(PlaybackState.Playing);
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        click(radio, R.id.prev);
        // The index is awaited first and the Playing state second, so both changes must arrive.
        host.await(() -> audio.getPlaylist().getCurrentIndex() == 0);
        host.awaitState(PlaybackState.Playing);
    }

    @Test
    public void shuffleAndRepeatBoxesAndMenuItemsKeepTheModes() throws Exception {
        awaitStations();
        // The modes are read from the AudioActivity preference file, stored as the enum names.
        SharedPreferences prefs = app.getSharedPreferences(
                "com.mivorio.dev245803.app276390.AudioActivity", 0);

        click(radio, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
        click(radio, R.id.indicator_repeat_box);
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        // The shared helper carries on the box cycle from ONE_TRACK and SHUFFLE, checking
        // preferences and the service.
        assertBoxesMoveOnFromRepeatOneAndShuffle(radio, prefs, audio);

        // Each menu item sets a mode outright instead of cycling, so the stored value is checked
        // after every choice.
        menu(radio, R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        menu(radio, R.id.shuffle_mode_on);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertTrue(menu(radio, R.id.repeat_mode_all));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertTrue(menu(radio, R.id.repeat_mode_single));
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        assertTrue(menu(radio, R.id.repeat_mode_off));
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void titleAndTimeFollowTheServiceTickingWhilePlayingBlinkingWhilePaused() throws Exception {
        awaitStations();
        click(radio, R.id.play);
        host.awaitState(PlaybackState.Playing);
        View root = radio.getWindow().getDecorView();
        // Once playing, the title no longer shows the no-track placeholder.
        assertNotEquals(radio.getString(R.string.no_track), text(root.findViewById(R.id.track_title)));

        // Advancing the main looper by 3.1 seconds lets the shown time reach 0:03. The extra 100
        // ms keeps the check off the exact boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("0:03", text(root.findViewById(R.id.time_current)));

        click(radio, R.id.pause);
        host.awaitState(PlaybackState.Paused);
        // While paused the time view blinks, but its value stays at the paused position.
        assertBlinks(root.findViewById(R.id.time_current));
        assertEquals("0:03", text(root.findViewById(R.id.time_current)));
    }

    @Test
    public void trackInfoShowsTheStationsShoutcastStatsAndHidesEmptyRows() throws Exception {
        awaitStations();
        // Long-presses row 0 and picks the track-info item by its visible title.
        contextItem(radio.getListView(), 0, radio.getString(R.string.audio_context_menu_track_info));
        // The dialog can appear after background work, so the test waits on showingTrackInfo
        // before it reads the latest dialog.
        host.await(() -> radio.showingTrackInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(text(info.findViewById(R.id.title_text)).startsWith("Morning Waves"));
        // For this station the shoutcast row is filled, while the tag rows checked below stay
        // hidden.
        assertTrue(text(info.findViewById(R.id.shoutcast_text)).startsWith("Status: online"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.description_text).getVisibility());
        // Rows with no value use GONE, so they take no space in the dialog.
        for (int id : new int[] {R.id.artist_heading, R.id.artist_text, R.id.album_line, R.id.year_text}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
    }

    @Test
    public void shareFromTheContextMenu() throws Exception {
        awaitStations();
        contextItem(radio.getListView(), 1, radio.getString(R.string.audio_context_menu_share));
        // The shared text names the second row's title followed by its URI, and only that prefix
        // is compared.
        assertTrue(host.sharedText().startsWith("Listening to Night Line http://127.0.0.1:18765/"));
    }

    @Test
    public void optionsStopRefreshShareAndGotoCurrentTrack() throws Exception {
        awaitStations();
        click(radio, R.id.play);
        host.awaitState(PlaybackState.Playing);
        assertTrue(menu(radio, R.id.share));
        assertTrue(host.sharedText().startsWith("Listening to "));
        assertTrue(menu(radio, R.id.stop));
        host.awaitState(PlaybackState.Stopped);

        // After stop there is no current track, so goto only shows a toast.
        assertTrue(menu(radio, R.id.goto_current_track));
        assertEquals(radio.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());

        // Refresh replaces the playlist object, so the old reference is kept to detect the swap.
        Playlist before = radio.playlist;
        assertTrue(menu(radio, R.id.refresh));
        // The spinner is already up when the refresh menu call returns, before the new playlist
        // lands.
        assertTrue(spinning());
        host.await(() -> radio.playlist != before);
        assertEquals(2, radio.playlist.getCount());
        assertFalse(spinning());
    }

    @Test
    public void aboutOpensFromTheDefaultMenuAndItsLogoOpensTheCreditLink() throws Exception {
        assertTrue(menu(radio, R.id.about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", text(about.findViewById(R.id.app_version)));
        // The logo click starts a VIEW activity for the credit URL, which the shadow application
        // records instead of launching.
        about.findViewById(R.id.mivorio_logo).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(radio.getString(R.string.credit_url), view.getDataString());
    }

    @Test
    public void bindsTheCacheAndSyncsItWhenConnected() throws Exception {
        awaitStations();
        AudioCacheService cache = host.service(AudioCacheService.class);
        // Once bound, the screen holds the very cache service instance that the host provides.
        assertSame(cache, radio.cacheService);
        String id = radio.playlist.getItem(0).getId();
        // Left PLAYING by an earlier run, though nothing plays now.
        cache.setStatus(id, CacheState.PLAYING);

        // Stopping unbinds the cache. After restart the screen binds again and, on connection,
        // rewrites the stale PLAYING status to STOPPED because nothing is playing.
        controller.stop();
        assertFalse(radio.cacheServiceBound);
        controller.restart();
        host.await(() -> cache.getStatus(id) == CacheState.STOPPED);
    }
}
