/*
 * Starts each playlist manager job as an intent to its IntentService and judges the job only by
 * the broadcasts it sends back, which a receiver registered in setUp collects into a shared list.
 * send clears that list, starts the service, has the host deliver it and returns the last
 * broadcast, so each assertion sees only that job's output. The jobs covered are load, save and
 * expand; expand fetches from a local loopback server whose base address setUp keeps.
 */
package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import loopback.LoopbackServer;

/** Each manager job through the real IntentServices, observed by its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Package prefix; action names are this prefix, then the screen name, then
     * PlaylistManager.action. or .broadcast., then the verb.
     */
    private static final String P = "com.mivorio.dev245803.app276390.";
    /**
     * Prefix of every extra key, so FILENAME in a send call becomes this prefix plus FILENAME.
     */
    private static final String X = P + "PlaylistManager.extra.";

    /**
     * The receiver adds to this list and each send clears it; the expand tests read it directly
     * because one job sends two broadcasts.
     */
    private final List<Intent> received = new ArrayList<Intent>();
    private Application app;
    private AppHost host;
    private String base;

    @Before
    public void setUp() {
        base = LoopbackServer.start();
        app = RuntimeEnvironment.getApplication();
        host = new AppHost();
        IntentFilter filter = new IntentFilter();
        // Three screens times five kinds gives fifteen actions on one filter, so the broadcasts of
        // every manager used here are heard.
        for (String screen : new String[] {"Radio34984", "Radio34985", "Radio34986"}) {
            for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                    "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(P + screen + ".PlaylistManager.broadcast." + b);
            }
        }
        // An intent matches a filter only if the filter holds every category the intent carries,
        // so this lets broadcasts that carry the default category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Runs after every test; each setUp starts the server again and keeps its base for
        // checking stream uris.
        LoopbackServer.reset();
    }

    private Intent send(Class<?> manager, String action, Object... extras) {
        // The screen is the class name without its suffix, so Radio34985_PlaylistManager gives
        // Radio34985 and the action P + Radio34985.PlaylistManager.action.LOAD.
        String screen = manager.getSimpleName().replace("_PlaylistManager", "");
        Intent intent = new Intent(P + screen + ".PlaylistManager.action." + action, null, app, manager);
        // Extras come as key, value pairs, and an odd count would read past the end of the array.
        // The value's runtime type picks the putExtra overload, and anything not matched earlier
        // is cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            String key = X + extras[i];
            Object value = extras[i + 1];
            if (value instanceof Playlist) intent.putExtra(key, (Playlist) value);
            else if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else intent.putExtra(key, (String) value);
        }
        // Clearing first keeps broadcasts from earlier jobs out of the result; null comes back
        // when the job sent nothing.
        received.clear();
        app.startService(intent);
        host.deliverStartedServices();
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    private static String kind(Intent broadcast) {
        // Keeps the text after the last dot, so an action ending in .broadcast.PLAYLIST_LOADED
        // gives PLAYLIST_LOADED.
        return broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1);
    }

    /**
     * One station per file, each with the title and description t and the track type uri.
     */
    private static Playlist stations(String... files) {
        String[] texts = new String[files.length];
        String[] types = new String[files.length];
        java.util.Arrays.fill(texts, "t");
        java.util.Arrays.fill(types, "uri");
        return new PlaylistBuilder("Radio34985/radio_playlist_276390_245803_34985", "Radio34985")
                .addTracks(files, texts, texts, types).build();
    }

    @Test
    public void loadBroadcastsTheSavedPlaylistWhileFreshOnlyThenNotLoaded() throws Exception {
        Playlist saved = stations("a.mp3", "b.mp3");
        // The saved current index is 1, which is why the loaded playlist's current item is b.mp3.
        saved.setCurrentIndex(1);
        new PlaylistSerializer(saved).save(app, "Radio34985_playlist.json");

        Intent loaded = send(Radio34985_PlaylistManager.class, "LOAD", "FILENAME", "Radio34985_playlist.json");
        assertEquals("PLAYLIST_LOADED", kind(loaded));
        Playlist playlist = loaded.getParcelableExtra(X + "PLAYLIST");
        assertTrue(playlist.matches(saved));
        assertEquals("b.mp3", playlist.getCurrentItem().getUri());
        assertEquals(PlaylistStatus.FRESH, Radio34985_PlaylistManager.getStatus(app));

        // After 20 ms the saved file is older than the 10 ms maximum age passed next, so the same
        // file now reports STALE instead of loading.
        Thread.sleep(20);
        Intent stale = send(Radio34985_PlaylistManager.class, "LOAD", "FILENAME", "Radio34985_playlist.json",
                "MAX_AGE_MILLISECS", 10L);
        assertEquals("PLAYLIST_NOT_LOADED", kind(stale));
        assertEquals("STALE", stale.getStringExtra(X + "STATUS"));

        Intent missing = send(Radio34985_PlaylistManager.class, "LOAD", "FILENAME", "none.json");
        assertEquals("NOT_FOUND", missing.getStringExtra(X + "STATUS"));
    }

    @Test
    public void aMalformedSavedFileIsALoadErrorThatEndsTheLoading() throws Exception {
        for (Class<?> manager : new Class<?>[] {Radio34985_PlaylistManager.class, Radio34986_PlaylistManager.class}) {
            // Mode 0 is private; each pass overwrites broken.json with a truncated JSON object, so
            // both managers read the same broken file.
            try (OutputStream out = app.openFileOutput("broken.json", 0)) {
                out.write("{\"timestamp\": 1, \"id\"".getBytes());
            }
            Intent notLoaded = send(manager, "LOAD", "FILENAME", "broken.json");
            assertEquals("PLAYLIST_NOT_LOADED", kind(notLoaded));
            assertEquals("ERROR_LOADING", notLoaded.getStringExtra(X + "STATUS"));
        }
        // The load error must also clear each manager's loading state.
        assertFalse(Radio34985_PlaylistManager.isLoadingOrExpanding(app));
        assertFalse(Radio34986_PlaylistManager.isLoading(app));
    }

    @Test
    public void saveWritesTheFileAndBroadcastsSaved() throws Exception {
        Intent saved = send(Radio34986_PlaylistManager.class, "SAVE", "FILENAME", "Radio34986_playlist.json",
                "PLAYLIST", stations("a.mp3"));
        assertEquals("PLAYLIST_SAVED", kind(saved));
        assertEquals("Radio34986_playlist.json", saved.getStringExtra(X + "FILENAME"));
        PlaylistSerializer serializer = new PlaylistSerializer();
        serializer.load(app, "Radio34986_playlist.json");
        assertEquals("a.mp3", serializer.getPlaylist(app).getItem(0).getUri());
        // The stored timestamp is compared with the clock in milliseconds, so it must be written
        // at save time.
        assertTrue(System.currentTimeMillis() - serializer.timestamp < 60000);
    }

    private Intent expand(Class<?> manager, String screen, int files, int titles, int descs, int types) {
        // substring(5) drops the leading Radio, so Radio34984 gives an id ending in 34984; the
        // template has no tracks, and the resource arrays supply them.
        Playlist template = new PlaylistBuilder(app).setId(screen + "/radio_playlist_276390_245803_" + screen.substring(5))
                .setOwnerClassName(P + screen).build();
        return send(manager, "EXPAND", "PLAYLIST", template, "FILES_RES_ID", files, "TITLES_RES_ID", titles,
                "DESCRIPTIONS_RES_ID", descs, "TRACK_TYPES_RES_ID", types,
                "FILENAME", screen + "_playlist.json", "SAVE_AFTER_EXPANDING", true);
    }

    @Test
    public void expandReplacesThePlaylistFileByItsStreamsThenSaves() {
        expand(Radio34984_PlaylistManager.class, "Radio34984", R.array.Radio34984_track_files,
                R.array.Radio34984_track_titles, R.array.Radio34984_track_descriptions,
                R.array.Radio34984_track_types);
        // Saving after expanding makes one job send two broadcasts, expanded before saved, so the
        // list is read instead of send's last result.
        assertEquals(2, received.size());
        assertEquals("PLAYLIST_EXPANDED", kind(received.get(0)));
        Playlist playlist = received.get(0).getParcelableExtra(X + "PLAYLIST");
        assertEquals(2, playlist.getCount());
        AudioItem first = playlist.getItem(0);
        assertEquals(base + "/stream/1", first.getUri());
        // An expanded stream item uses its resolved uri as its id.
        assertEquals(first.getUri(), first.getId());
        assertTrue(first.getType().isLiveStream());
        assertEquals("Morning Waves", first.getTitle());
        assertEquals("Talk and music through the morning, live.", first.getDescription());
        assertEquals(base + "/stream/2", playlist.getItem(1).getUri());
        assertEquals("PLAYLIST_SAVED", kind(received.get(1)));
        assertTrue(new File(app.getFilesDir(), "Radio34984_playlist.json").exists());
    }

    @Test
    public void anUnreadablePlaylistFileLeavesItsStationOutAndNoTemplateIsAnError() {
        // The server now answers this playlist path with an HTML page, so that station cannot be
        // read and is dropped, which leaves only the asset track.
        LoopbackServer.put("/m3u/1.m3u", "text/html", "<html><body>Moved</body></html>".getBytes());
        expand(Radio34986_PlaylistManager.class, "Radio34986", R.array.Radio34986_track_files,
                R.array.Radio34986_track_titles, R.array.Radio34986_track_descriptions,
                R.array.Radio34986_track_types);
        assertEquals("PLAYLIST_EXPANDED", kind(received.get(0)));
        Playlist playlist = received.get(0).getParcelableExtra(X + "PLAYLIST");
        assertEquals(1, playlist.getCount());
        assertTrue(playlist.getItem(0).isAsset());

        // No PLAYLIST template is sent this time; the manager reports that as an expanding error
        // and also records it in its stored status.
        Intent error = send(Radio34986_PlaylistManager.class, "EXPAND", "FILENAME", "Radio34986_playlist.json");
        assertEquals("ERROR", kind(error));
        assertEquals("ERROR_EXPANDING", error.getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio34986_PlaylistManager.loadStatus(app));
    }
}
