/*
 * Drives AudioCacheService only through startService intents and the broadcasts it sends back,
 * which a receiver registered by AppHost collects. Each send clears the collected list first. Each
 * wait then goes through host.await, which delivers started services and idles the main looper
 * until a matching broadcast turns up. Downloads go to the loopback server started in setUp, and
 * the third test sets cache entries directly on the service instance.
 */
package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;

/** The download cache through the real AudioCacheService and the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.mivorio.dev245803.app276390.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * This is a field initializer, so the receiver is listening before setUp or any send runs.
     * Each action is the prefix plus one name, for example P + "AudioCache.broadcast.DELETED".
     */
    private final List<Intent> heard = host.record(P + "AudioCache.broadcast.", "ALREADY_IN_CACHE", "STATUS_CHANGE",
            "ERROR", "DOWNLOADED", "DOWNLOADING", "SAVED", "LOADED", "DELETED");
    private AudioCacheService cache;
    private String base;

    @Before
    public void setUp() {
        base = loopback.LoopbackServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AppHost creates the service once. Intents delivered later go to this same instance, so
        // the test can read its state directly.
        cache = host.service(AudioCacheService.class);
    }

    private void send(String action, String extra, String value) {
        // Clearing first means await only matches broadcasts of this request. Without it, the
        // second DOWNLOAD could be satisfied by the earlier DOWNLOADED.
        heard.clear();
        app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra." + extra, value));
    }

    /** Waits, delivering services and idling the main looper, for the broadcast (and STATUS). */
    private Intent await(String broadcast, String status) throws InterruptedException {
        // A null status matches on action alone. For example, await("STATUS_CHANGE", "CANCELLED")
        // passes over any STATUS_CHANGE whose STATUS extra is not CANCELLED.
        Predicate<Intent> wanted = intent -> intent.getAction().equals(P + "AudioCache.broadcast." + broadcast)
                && (status == null || status.equals(intent.getStringExtra(P + "extra.STATUS")));
        host.await(() -> heard.stream().anyMatch(wanted));
        // Returns the first match, not the last; get() cannot fail here because await only returns
        // once anyMatch holds.
        return heard.stream().filter(wanted).findFirst().get();
    }

    @Test
    public void downloadIsCachedOnDiskThenAlreadyInCacheThenDeleted() throws Exception {
        String uri = base + "/audio/1.mp3";
        send("DOWNLOAD", "FROM_URI", uri);
        // The cached file's path comes from the TO_PATH extra and is compared byte for byte with
        // the stub file at that path.
        File file = new File(await("DOWNLOADED", null).getStringExtra(P + "extra.TO_PATH"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/loopback/www/audio/1.mp3")),
                Files.readAllBytes(file.toPath()));
        assertEquals(cache.getCacheDirectory(), file.getParent());
        assertTrue(file.getName().endsWith(".mp3"));
        assertTrue(cache.isDownloaded(uri));
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(uri));

        // A second download of the same URI answers ALREADY_IN_CACHE with the same path and leaves
        // the status at READY.
        send("DOWNLOAD", "FROM_URI", uri);
        assertEquals(file.getPath(), await("ALREADY_IN_CACHE", null).getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheState.READY, cache.getStatus(uri));

        // Deleting removes the file and the downloaded flag, and the status goes back to READY
        // rather than being removed.
        send("DELETE", "FROM_URI", uri);
        assertEquals(file.getPath(), await("DELETED", null).getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(cache.isDownloaded(uri));
        assertEquals(CacheState.READY, cache.getStatus(uri));
    }

    @Test
    public void refusedTypeEndsInErrorAndCancelStopsARunningDownload() throws Exception {
        String refused = base + "/audio/refused.mp3";
        // The error broadcast must mention text/html and name the URI in FILE, and no file may
        // remain at the path the cache gives for it.
        send("DOWNLOAD", "FROM_URI", refused);
        Intent error = await("ERROR", null);
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
        assertEquals(refused, error.getStringExtra(P + "extra.FILE"));
        assertEquals(CacheState.ERROR, cache.getStatus(refused));
        assertFalse(new File(cache.getFilePath(refused)).exists());

        String slow = base + "/audio/slow.mp3";
        send("DOWNLOAD", "FROM_URI", slow);
        // Waiting for DOWNLOADING first makes the cancel hit a running download. The cancel is a
        // direct call on the service, not an intent.
        await("DOWNLOADING", null);
        cache.cancelDownload(slow);
        await("STATUS_CHANGE", "CANCELLED");
        assertEquals(CacheState.CANCELLED, cache.getStatus(slow));
        assertFalse(cache.isDownloaded(slow));
        assertFalse(new File(cache.getFilePath(slow)).exists());
    }

    @Test
    public void savedCacheLoadsBackAndAMissingFileLoadsEmpty() throws Exception {
        String a = "http://host/a.mp3";
        String b = "http://host/b.ogg";
        // Entry a gets progress 40, PAUSED, a path and the downloaded flag, while b gets only
        // QUEUED, so both shapes go through save and load.
        cache.setItem(a, 40, CacheState.PAUSED);
        cache.setFilePath(a, "/cache/a.mp3");
        cache.setDownloaded(a, true);
        cache.setStatus(b, CacheState.QUEUED);
        send("SAVE_CACHE", "FILENAME", "test_cache.dat");
        await("SAVED", null);
        // These changes come after the save. The load must undo them, which shows that it replaces
        // the map rather than merging into it.
        cache.setStatus(a, CacheState.ERROR);
        cache.setStatus("http://host/c", CacheState.READY);

        send("LOAD_CACHE", "FILENAME", "test_cache.dat");
        await("LOADED", null);
        CacheItem item = cache.getItem(a);
        assertEquals(CacheState.PAUSED, item.getState());
        assertEquals(40, item.progress);
        assertEquals("/cache/a.mp3", cache.getFilePath(a));
        assertTrue(item.isCached());
        assertEquals(CacheState.QUEUED, cache.getStatus(b));
        assertFalse(cache.isDownloaded(b));
        assertFalse(cache.contains("http://host/c"));
        // the loaded map tells its status changes too
        heard.clear();
        cache.setStatus(b, CacheState.READY);
        await("STATUS_CHANGE", "READY");

        // A file that does not exist still broadcasts LOADED, and it leaves the cache without the
        // entries loaded before.
        send("LOAD_CACHE", "FILENAME", "no_such_cache.dat");
        await("LOADED", null);
        assertFalse(cache.contains(a));
    }
}
