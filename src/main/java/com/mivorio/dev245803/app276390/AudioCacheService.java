/*
 * Runs an Android service that maps remote audio URIs to local files, downloads them through a
 * FileDownloader service, and saves or loads the whole map through separate saver and loader
 * services. The CacheStore methods other than setListener forward to the inner cache field and
 * return neutral defaults once onDestroy has set it to null. Work is handed off with startService
 * intents. Results come back as broadcasts to three receivers registered in onCreate, which update
 * the map and rebroadcast AudioCache events to the app. The saving and loading flags, their
 * filenames and pendingFilename are shared between the service and its receivers. Switching files
 * saves the current map first and loads the pending one only after the saver reports back.
 */
package com.mivorio.dev245803.app276390;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    /**
     * Name of the file the current map was loaded from. It stays empty until a LOADED broadcast
     * for the file being loaded arrives, and switchFile uses that emptiness to choose between
     * loading at once and saving first.
     */
    String cacheFilename = "";
    /**
     * True while a save started by startSaving is in flight. savingFilename names that save, so
     * startSaving skips a second save of the same file and the saver receiver ignores results for
     * other files.
     */
    boolean saving;
    String savingFilename;
    /**
     * File to load once the current save ends. switchFile sets it, the saver receiver consumes it,
     * and loadCache or a LOADED broadcast for the same name clears it.
     */
    String pendingFilename = "";
    /**
     * Mirrors the saving pair for loads: the loader receiver acts only on results whose filename
     * equals loadingFilename.
     */
    boolean loading;
    String loadingFilename;
    /**
     * Starts as a fresh map. A LOADED broadcast replaces it wholesale and onDestroy sets it to
     * null, which is why every delegate below checks it.
     */
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();
    /**
     * Held here by setListener only; the inner cache's listener is set separately in onCreate and
     * after each load.
     */
    CacheListener listener;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final CacheState getStatus(String fromUri) {
        // From here to createFilePath, each method forwards to the inner cache. When the cache is
        // null, getters return NONE, an empty string, false or CacheItem.empty(), and setters do
        // nothing.
        return (cache != null) ? cache.getStatus(fromUri) : CacheState.NONE;
    }

    @Override
    public final void setStatus(String fromUri, CacheState status) {
        if (cache != null) {
            cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final String getFilePath(String fromUri) {
        return (cache != null) ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final void setFilePath(String fromUri, String toPath) {
        if (cache != null) {
            cache.setFilePath(fromUri, toPath);
        }
    }

    @Override
    public final boolean isDownloaded(String fromUri) {
        return (cache != null) ? cache.isDownloaded(fromUri) : false;
    }

    @Override
    public final void setDownloaded(String fromUri, boolean isDownloaded) {
        if (cache != null) {
            cache.setDownloaded(fromUri, isDownloaded);
        }
    }

    @Override
    public final String getMimeType(String fromUri) {
        return (cache != null) ? cache.getMimeType(fromUri) : "";
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (cache != null) {
            cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public final void setItem(String fromUri, int progress, CacheState status) {
        if (cache != null) {
            cache.setItem(fromUri, progress, status);
        }
    }

    @Override
    public final String getCacheDirectory() {
        return (cache != null) ? cache.getCacheDirectory() : "";
    }

    @Override
    public final boolean contains(String fromUri) {
        return (cache != null) ? cache.contains(fromUri) : false;
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        return (cache != null) ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final String createFilePath(String fromUri) {
        return (cache != null) ? cache.createFilePath(fromUri) : "";

    }

    /**
     * Returns true when the file is already on disk or a download was started, and false for a
     * null cache, an empty URI or no connectivity. With retry false and the entry flagged
     * downloaded, an existing file only marks the entry READY and broadcasts ALREADY_IN_CACHE. If
     * the flag is set but the file is gone, control falls through and the file is fetched again.
     */
    public final boolean download(String fromUri, boolean retry, boolean playWhenDownloaded) {
        if (cache == null || fromUri == null || fromUri.length() <= 0) return false;
        if (!retry && cache.isDownloaded(fromUri)) {
            final String toPath = cache.getFilePath(fromUri);
            if (new File(toPath).exists()) {
                cache.setStatus(fromUri, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev245803.app276390.extra.TO_PATH", toPath);
                intent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", playWhenDownloaded);
                sendBroadcast(intent);
                return true;
            }
        }
        // Connectivity is checked only after the cache-hit test, so files already on disk are
        // still reported while offline.
        if (!ConnectivityUtil.isAvailable()) return false;
        // The entry is marked QUEUED before the downloader starts. FileDownloaderReceiver later
        // moves it to DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
        cache.setStatus(fromUri, CacheState.QUEUED);
        // The cache directory is created before a path inside it is handed to the downloader.
        // mkdirs simply returns false when the directory already exists.
        new File(cache.getCacheDirectory()).mkdirs();
        // A path is generated on every call, retries included, and stored in the map so later
        // lookups use the same location the downloader writes to.
        final String path = cache.createFilePath(fromUri);
        cache.setFilePath(fromUri, path);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI",
                fromUri);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.TO_PATH",
                cache.getFilePath(fromUri));
        intent.putExtra("com.mivorio.dev245803.app276390.extra.ACCEPT_HEADER",
                "audio/*");
        intent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY",
                playWhenDownloaded);
        // The downloader is told not to overwrite an existing file at the target path.
        intent.putExtra("com.mivorio.dev245803.app276390.extra.OVERWRITE", false);
        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev245803.app276390.extra.UNACCEPTABLE_MIME_TYPES",
                unacceptableMimeTypes);
        startService(intent);
        return true;
    }

    /**
     * Example: with cacheFilename "a.dat", switchFile("b.dat") sets pendingFilename to "b.dat" and
     * saves "a.dat". When the saver reports SAVED, the saver receiver calls loadCache("b.dat"),
     * and LOADED then sets cacheFilename to "b.dat". Passing the file already loaded only clears
     * any pending switch.
     */
    public final void switchFile(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            //is the cache already loaded?
            if ((cacheFilename == null) || (cacheFilename.length() == 0)) {
                loadCache(filename);
            } else {
                if (!filename.equals(cacheFilename)) {
                    pendingFilename = filename;
                    startSaving(cacheFilename);
                } else {
                    pendingFilename = "";
                }
            }
        }
    }

    /**
     * Does nothing for an empty name or while a save of the same file is in flight. The map is
     * passed as a parcelable extra, so cache must be an AudioCacheMap or the cast throws. The
     * saving flag stays set until the saver receiver gets a result for this filename.
     */
    private void startSaving(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            if ((cache != null) && (!filename.equals(savingFilename))) {
                Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
                intent.putExtra("com.mivorio.dev245803.app276390.extra.AUDIO_CACHE", (AudioCacheMap) cache);
                intent.putExtra("com.mivorio.dev245803.app276390.extra.FILENAME", filename);
                saving = true;
                savingFilename = filename;
                startService(intent);
            }
        }
    }

    /**
     * Starts the loader service for the named file unless a load of that same file is already in
     * flight. The map in use is not touched until LOADED arrives.
     */
    final void loadCache(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            if ((cache != null) && (!filename.equals(loadingFilename))) {
                Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
                intent.putExtra("com.mivorio.dev245803.app276390.extra.FILENAME", filename);
                loading = true;
                loadingFilename = filename;
                startService(intent);
                // A load of the pending name fulfils the pending switch, so the name is cleared
                // here to stop the saver receiver from loading it again.
                if (filename.equals(pendingFilename)) {
                    pendingFilename = "";
                }
            }
        }
    }

    public final void cancelDownload(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            final CacheState status = cache.getStatus(fromUri);
            // only a running download is cancelled; queued items are left alone
            if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
                // The CANCEL action goes to FileDownloader as an explicit component. The entry's
                // status changes only when the downloader's CANCELLED broadcast comes back.
                Intent intent = new Intent(
                        "com.mivorio.dev245803.app276390.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", fromUri);
                startService(intent);
            }
        }
    }

    /**
     * Returns false for a null cache, an empty URI, no connectivity, or an entry not flagged
     * downloaded; otherwise it returns true.
     */
    public final boolean deleteCachedFile(String fromUri) {
        if (cache == null) return false;
        if (fromUri == null || fromUri.length() <= 0) return false;
        if (!ConnectivityUtil.isAvailable()) return false;
        if (cache.isDownloaded(fromUri)) {
            final String path = cache.getFilePath(fromUri);
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    // Deleting an existing file runs on FileDeleteTask, with a FileDeleteListener
                    // given the service, the URI and the path; the map is not changed here.
                    FileDeleteTask task
                            = new FileDeleteTask(new FileDeleteListener(this, fromUri, path));
                    task.execute(new String[]{path});
                } else {
                    // When the file is already gone, the entry is reset at once to not downloaded
                    // and READY, and no DELETED broadcast is sent.
                    cache.setDownloaded(fromUri, false);
                    cache.setStatus(fromUri, CacheState.READY);
                }
            }
        } else return false;
        // This is also reached when the stored path is null or empty, so true does not mean a file
        // was removed.
        return true;
    }

    final void broadcastStatusChange(String fileChanged, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status goes out as the enum constant's name, which CacheState.valueOf can turn back
        // into the constant.
        intent.putExtra("com.mivorio.dev245803.app276390.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FILE", fileChanged);
        sendBroadcast(intent);
    }

    /**
     * The generic error carries an empty FILE extra, so receivers cannot tell which item failed.
     * The saver and loader receivers use it, and so does the downloader path that reports no
     * message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * Here FILE holds a local path, whereas broadcastErrorMessage puts the source URI under the
     * same key.
     */
    final void broadcastErrorFile(final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FILE", toPath);
        sendBroadcast(intent);
    }

    final void broadcastErrorMessage(final String fromUri, final String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    /**
     * The autoplay flag is copied from the downloader's DOWNLOADED broadcast, which received it
     * from download's intent.
     */
    final void broadcastDownloaded(final String fromUri,
                                   final String toPath,
                                   final boolean playWhenDownloaded) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", playWhenDownloaded);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Called by both the saver and loader receivers, so the filename alone does not say whether a
     * save or a load was cancelled.
     */
    final void broadcastCancelled(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The cancelled file name is sent under FILENAME, the same key used for saves and
        // loads.
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Sent only after the service has already switched to the loaded map and cacheFilename.
     */
    final void broadcastLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Carries both the source URI and the deleted path, matching the pair that download stores for
     * each entry.
     */
    final void broadcastDeleted(final String fromUri, final String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app276390.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev245803.app276390.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // The application context is published to AppInitHelper before any cache or receiver
        // setup.
        AppInitHelper.appContext = getApplicationContext();
        //initialize the audio cache
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap();
        }
        // The initial map gets a ServiceCacheListener; a map that arrives through LOADED gets a
        // LoaderCacheListener instead.
        cache.setListener(new ServiceCacheListener(this));
        // Each receiver is created and registered only while its field is null, so a receiver is
        // never registered twice. The null check after construction always passes.
        if (downloaderReceiver == null) {
            IntentFilter filter
                    = new IntentFilter("com.mivorio.dev245803.app276390.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev245803.app276390.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev245803.app276390.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app276390.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter
                    = new IntentFilter("com.mivorio.dev245803.app276390.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev245803.app276390.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app276390.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // The save flags are reset together with registering the receiver that clears
                // them, so a new service starts with no save in flight.
                saving = false;
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter
                    = new IntentFilter("com.mivorio.dev245803.app276390.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev245803.app276390.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev245803.app276390.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFilename = "";
            }
        }
    }

    /**
     * From API 33 (TIRAMISU) the receivers are registered as not exported, so only broadcasts from
     * this app reach them. Older releases lack that flag and use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }

    /**
     * Receivers are removed first. The save flags are then cleared so that startSaving's duplicate
     * check cannot skip the final save of cacheFilename. That save must start before cache is set
     * to null, because startSaving does nothing without a cache, and its result arrives after the
     * saver receiver is gone.
     */
    @Override
    public void onDestroy() {
        // unregister receivers
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFilename = "";
        }
        // When no map has been loaded yet, cacheFilename is empty and this call does nothing.
        startSaving(cacheFilename);
        // clean up cache
        if (cache != null) {
            cache.setListener(null);
        }
        //nullify reference to cache
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev245803.app276390.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.mivorio.dev245803.app276390.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                filename = "com.mivorio.dev245803.app276390_cache.dat";
            }
            startSaving(filename);
        } else if (action.equals("com.mivorio.dev245803.app276390.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
            if ((filename == null) || (filename.length() == 0)) {
                filename = "com.mivorio.dev245803.app276390_cache.dat";
            }
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev245803.app276390.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.mivorio.dev245803.app276390.AudioCache.action.DOWNLOAD")) {
            // The OVERWRITE extra becomes download's retry flag, so true skips the
            // already-in-cache shortcut and fetches again.
            download(
                    intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FROM_URI"),
                    intent.getBooleanExtra("com.mivorio.dev245803.app276390.extra.OVERWRITE", false),
                    intent.getBooleanExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", false));
        } else if (action.equals("com.mivorio.dev245803.app276390.AudioCache.action.DELETE")) {
            deleteCachedFile(
                    intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FROM_URI"));
        }
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless start intents are still pending.
        return START_NOT_STICKY;
    }

    /**
     * Every branch acts only on URIs the current map contains, so results for entries missing from
     * a newly loaded map are ignored.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        // The BroadcastReceiver that tracks the file downloader's broadcasts.
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService svc) {
            service = svc;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This test stands apart from the else-if chain below; because the actions differ, at
            // most one branch runs per broadcast.
            if ("com.mivorio.dev245803.app276390.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (service.cache.contains(fromUri)) {
                        //set status to downloading
                        final String toPath = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.TO_PATH");
                        // The status moves to DOWNLOADING only when the downloader reports
                        // progress, not when download queues the request.
                        service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                        service.broadcastDownloading(fromUri, toPath);
                    }
                }
            }
            if ("com.mivorio.dev245803.app276390.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (service.cache.contains(fromUri)) {
                        final String toPath = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.TO_PATH");
                        //set downloaded
                        service.cache.setDownloaded(fromUri, true);
                        service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app276390.extra.AUTOPLAY", false);
                        service.broadcastDownloaded(fromUri, toPath, autoplay);
                    }
                }
            } else if ("com.mivorio.dev245803.app276390.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (service.cache.contains(fromUri)) {
                        // A cancel updates only the status; nothing is rebroadcast to the app.
                        service.cache.setStatus(fromUri, CacheState.CANCELLED);
                    }
                }
            } else if ("com.mivorio.dev245803.app276390.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (service.cache.contains(fromUri)) {
                        // The entry is marked ERROR first. The app then receives either the
                        // downloader's message together with the URI, or the generic error with an
                        // empty FILE.
                        service.cache.setStatus(fromUri, CacheState.ERROR);
                        String myError = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.ERROR_MESSAGE");
                        if ((myError != null) && (myError.length() > 0)) {
                            service.broadcastErrorMessage(fromUri, myError);
                        } else {
                            service.broadcastError();
                        }
                    }
                }
            }
        }
    }

    /**
     * Results whose filename differs from savingFilename are ignored. Saved, cancelled and error
     * results all end the save the same way and then start any pending load, so a switchFile goes
     * ahead even when saving the old map failed.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService svc) {
            service = svc;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev245803.app276390.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
                if ((filename != null) && (filename.equals(service.savingFilename))) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFilename = "";
                    if ((service.pendingFilename != null) && (service.pendingFilename.length() > 0)) {
                        // pendingFilename is cleared after loadCache, which may already have
                        // cleared it; the repeat is harmless.
                        service.loadCache(service.pendingFilename);
                        service.pendingFilename = "";
                    }
                }
            } else if ("com.mivorio.dev245803.app276390.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
                if ((filename != null) && (filename.equals(service.savingFilename))) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFilename = "";
                    if ((service.pendingFilename != null) && (service.pendingFilename.length() > 0)) {
                        service.loadCache(service.pendingFilename);
                        service.pendingFilename = "";
                    }
                }
            } else if ("com.mivorio.dev245803.app276390.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
                if ((filename != null) && (filename.equals(service.savingFilename))) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFilename = "";
                    if ((service.pendingFilename != null) && (service.pendingFilename.length() > 0)) {
                        service.loadCache(service.pendingFilename);
                        service.pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Results whose filename differs from loadingFilename are ignored. Only LOADED changes the
     * service's map.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService svc) {
            service = svc;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev245803.app276390.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
                if ((filename != null) && (filename.equals(service.loadingFilename))) {
                    service.cacheFilename = filename;
                    // The whole map is replaced by the one carried in the broadcast, and the
                    // previous map is no longer used by the service.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app276390.extra.AUDIO_CACHE");
                    if (filename.equals(service.pendingFilename)) {
                        service.pendingFilename = "";
                    }
                    // The new map's listener is built from this receiver, in place of the
                    // ServiceCacheListener attached in onCreate.
                    service.cache.setListener(new LoaderCacheListener(this));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.mivorio.dev245803.app276390.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
                if ((filename != null) && (filename.equals(service.loadingFilename))) {
                    // A cancelled or failed load leaves cacheFilename and the current map as they
                    // were, so the service keeps working with the previous cache.
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFilename = "";
                }
            } else if ("com.mivorio.dev245803.app276390.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev245803.app276390.extra.FILENAME");
                if ((filename != null) && (filename.equals(service.loadingFilename))) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFilename = "";
                }
            }
        }
    }
}
