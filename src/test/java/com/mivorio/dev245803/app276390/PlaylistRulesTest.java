/*
 * Builds three-track playlists of an asset, a remote file and a live stream, and checks how they
 * step under each repeat and playlist mode, how they cross a Parcel, how a remote playlist file
 * and the track arrays are read, and how times are formatted. walk records the index after each
 * step as one space-separated string, so each mode's path is checked in one line.
 */
package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import loopback.LoopbackServer;

/** The playlist rules the screens and the service rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    private static Playlist three(RepeatMode repeat, PlaylistMode mode) {
        String[] files = {"a.mp3", "http://h/b.mp3", "http://h/live"};
        return new PlaylistBuilder("Radio34984/radio_playlist_276390_245803_34984", "Radio34984")
                .addTracks(files, new String[] {"A", "B", "C"}, new String[] {"a", "b", "c"},
                        new String[] {"asset", "URI", "stream"})
                .setRepeatMode(repeat).setPlaylistMode(mode).build();
    }

    /**
     * Starts at from and takes steps moves, forward with the given AdvanceType or back when back
     * is set; the type plays no part going back, so those calls pass null.
     */
    private static String walk(Playlist playlist, int from, AdvanceType type, int steps, boolean back) {
        playlist.setCurrentIndex(from);
        StringBuilder indices = new StringBuilder();
        for (int i = 0; i < steps; i++) {
            if (back) playlist.movePrevious(); else playlist.moveNext(type);
            indices.append(playlist.getCurrentIndex()).append(' ');
        }
        return indices.toString().trim();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatAndPlaylistModes() {
        Playlist off = three(RepeatMode.OFF, PlaylistMode.SEQUENTIAL);
        // With repeat off, a start at -1 steps to 0, 1, 2 and then past the end to -1; going back
        // from 2 also ends at -1 after 0.
        assertEquals("0 1 2 -1", walk(off, -1, AdvanceType.AUTO, 4, false));
        assertEquals("1 0 -1", walk(off, 2, null, 3, true));

        Playlist all = three(RepeatMode.ALL_TRACKS, PlaylistMode.SEQUENTIAL);
        // Repeat all wraps both ways: forward from 1 goes 2, 0, 1, and back from 1 goes 0, 2, 1.
        assertEquals("2 0 1", walk(all, 1, AdvanceType.AUTO, 3, false));
        assertEquals("0 2 1", walk(all, 1, null, 3, true));

        Playlist one = three(RepeatMode.ONE_TRACK, PlaylistMode.SEQUENTIAL);
        // Repeat one holds the index only for automatic advances; manual steps move on as with
        // repeat off, to 2 and then -1.
        assertEquals("1 1", walk(one, 1, AdvanceType.AUTO, 2, false));
        assertEquals("2 -1", walk(one, 1, AdvanceType.MANUAL, 2, false));

        Playlist shuffle = three(RepeatMode.OFF, PlaylistMode.SHUFFLE);
        // The shuffle order is random, so twenty tries from the last index check only that the
        // result is a valid index.
        for (int i = 0; i < 20; i++) {
            shuffle.setCurrentIndex(2);
            shuffle.moveNext(AdvanceType.AUTO);
            assertTrue(shuffle.isValidIndex(shuffle.getCurrentIndex()));
        }
    }

    @Test
    public void aPlaylistCrossesAParcelWithItsItems() {
        Playlist playlist = three(RepeatMode.ALL_TRACKS, PlaylistMode.SHUFFLE);
        playlist.setCurrentIndex(1);
        playlist.setPlaybackState(PlaybackState.Paused);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        // A read starts at the current position, so the parcel must be rewound to 0 after writing.
        parcel.setDataPosition(0);
        Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());

        // The copy must pass matches yet fail isSameAs, so the two checks give different answers
        // for a parcelled copy.
        assertTrue(copy.matches(playlist));
        assertFalse(copy.isSameAs(playlist));
        assertEquals("Radio34984", copy.getFolder());
        assertEquals(PlaylistMode.SHUFFLE, copy.getPlaylistMode());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals(3, copy.getCount());
        AudioItem b = copy.getCurrentItem();
        assertEquals("http://h/b.mp3", b.getId());
        assertEquals("B", b.getTitle());
        assertEquals("b", b.getDescription());
        // The URI item with an http file is both remote and cacheable; the asset is not remote,
        // and the live stream is not cacheable.
        assertTrue(b.isCacheable() && b.isRemote() && AudioItem.isSameTrack(b, playlist.getItem(1)));
        assertTrue(copy.getItem(0).isAsset() && !copy.getItem(0).isRemote());
        assertTrue(copy.getItem(2).getType().isLiveStream() && !copy.getItem(2).isCacheable());
        assertEquals(2, copy.indexOf("http://h/live"));
        parcel.recycle();
    }

    @Test
    public void playlistFilesAndTrackArraysAreReadAsStations() throws Exception {
        // The loopback server's playlist at /m3u/1.m3u yields a single entry, the second stream.
        List<PlaylistEntry> entries = new PlaylistParser().parse(LoopbackServer.start() + "/m3u/1.m3u");
        assertEquals(1, entries.size());
        assertEquals(LoopbackServer.start() + "/stream/2", entries.get(0).link);

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(Playlist.isExpandable(app, R.array.Radio34984_track_types, R.array.Radio34984_track_files));
        assertFalse(Playlist.isExpandable(app, R.array.Radio34985_track_types, R.array.Radio34985_track_files));
    }

    @Test
    public void timesShowAsMinutesAndSecondsWithHoursFromOneHour() {
        assertEquals("0:00", TimeFormat.format(0));
        // Milliseconds are cut to whole seconds: 65999 is 65 s, shown as 1:05, and 3661000 is 3661
        // s, one hour, one minute and one second, shown as 1:01:01.
        assertEquals("1:05", TimeFormat.format(65999));
        assertEquals("1:01:01", TimeFormat.format(3661000));
    }
}
