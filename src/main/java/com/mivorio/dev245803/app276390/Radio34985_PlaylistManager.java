package com.mivorio.dev245803.app276390;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and reports the results as broadcasts.
 */
public class Radio34985_PlaylistManager extends IntentService {


    private static final String PREFS_NAME = "com.mivorio.dev245803.app276390.Radio34985.PlaylistManager";

    /**
     * Key of the status stored in the SharedPreferences file named by PREFS_NAME; the value is a
     * PlaylistStatus name.
     */
    private static final String PREFS_PLAYLIST_STATUS = "STATUS";


    /**
     * Information/data to be saved/loaded is passed to the <code>PlaylistManager</code>
     * using <code>Intent</code>s.<br>
     * Extras used from the intent are defined with this prefix.
     */
    private static final String X = "com.mivorio.dev245803.app276390.PlaylistManager.extra.";


    /**
     * Name of file to load/save playlist data.
     */
    private static final String X_FILENAME = X + "FILENAME";


    /**
     * The <code>Playlist</code> that the PlaylistManager should work with.
     */
    private static final String X_PLAYLIST = X +  "PLAYLIST";

    public static final String X_PLAYLIST_ID = X + "PLAYLIST_ID";

    private static final String X_STATUS = X + "STATUS";


    /**
     * Maximum age, in milliseconds, of a persisted playlist, for it to be considered 'fresh'.
     */
    private static final String X_MAX_AGE_MILLISECS = X + "MAX_AGE_MILLISECS";


    /**
     * The resource-id of the string-array containing the file-names of
     * the music-tracks that make up the playlist.
     */
    private static final String X_FILES_RES_ID = X + "FILES_RES_ID";


    /**
     * The resource-id of the string-array containing the human readable titles of
     * the music-tracks that make up the playlist.
     */
    private static final String X_TITLES_RES_ID = X + "TITLES_RES_ID";


    /**
     * The resource-id of the string-array containing the descriptions of
     * the music-tracks that make up the playlist.
     */
    private static final String X_DESCRIPTIONS_RES_ID = X + "DESCRIPTIONS_RES_ID";


    /**
     * The resource-id of the string-array containing the types of
     * the music-tracks that make up the playlist.
     */
    private static final String X_TRACK_TYPES_RES_ID = X + "TRACK_TYPES_RES_ID";


    private static final String X_SAVE_AFTER_EXPANDING = X + "SAVE_AFTER_EXPANDING";

    /**
     * Broadcast actions sent to all listeners are defined with this prefix.
     */
    private static final String BROADCAST = "com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.broadcast.";

    private static final String BROADCAST_LOADED = BROADCAST + "PLAYLIST_LOADED";

    private static final String BROADCAST_NOT_LOADED = BROADCAST + "PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_SAVED = BROADCAST + "PLAYLIST_SAVED";

    private static final String BROADCAST_EXPANDED = BROADCAST + "PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR = BROADCAST + "ERROR";


    /**
     * The default freshness limit: 24 h * 60 min * 60 s * 1000 ms = 86,400,000 ms.
     */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;


    /**
     * Action to load a previously saved playlist.
     */
    private static final String A_LOAD = "com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.action.LOAD";


    /**
     * Action to expand a playlist with the contents of the track string-arrays.
     */
    private static final String A_EXPAND = "com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.action.EXPAND";


    private static final String A_SAVE = "com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.action.SAVE";


    private static final String A_CANCEL = "com.mivorio.dev245803.app276390.Radio34985.PlaylistManager.action.CANCEL";

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * Volatile because it is written in onStartCommand on the main thread and read in
     * onHandleIntent on the worker thread.
     */
    private volatile boolean cancelled;


    /**
     * Replaced on every load and save, so cancelling from the main thread only affects the
     * serializer currently in use.
     */
    private volatile PlaylistSerializer playlistSerializer;

    private volatile PlaylistBuilder playlistBuilder;

    public Radio34985_PlaylistManager() {
        super("Radio34985_PlaylistManager");
    }


    /**
     * Reads the status persisted by setStatus, so callers in other components can see the last
     * state without binding to the service; returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
        );

        if (null != prefs && prefs.contains(PREFS_PLAYLIST_STATUS)) {

            final String statusName = prefs.getString(
                    PREFS_PLAYLIST_STATUS,
                    PlaylistStatus.UNKNOWN.name()
            );

            // Enum.valueOf throws IllegalArgumentException if the stored text is not an exact
            // constant name, so the stored value must always come from PlaylistStatus.name(), as
            // setStatus writes it.
            result = PlaylistStatus.valueOf(statusName);
        }

        return result;
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {

        final PlaylistStatus current = getStatus(context);

        return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
    }


    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus current = getStatus(context);
        return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Nothing actually required.
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // The cancel action is handled here, on the main thread, because onHandleIntent runs
            // queued intents one at a time and would only see this one after the current work had
            // finished.
            if (A_CANCEL.equals(action)) {

                // Set a flag indicating that processing should stop.
                cancelled = true;

                if (this.playlistSerializer != null) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }

                if (this.playlistBuilder != null) {
                    this.playlistBuilder.cancel();
                }

                // stopSelf is called after the flags are set, so work running on the handler
                // thread checks the volatile fields and sees the cancellation.
                this.stopSelf();

            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {

        // A save in progress is left to run to completion so a partly written file is not
        // abandoned; any other pending or running serializer work is marked cancelled.
        if (null == status || status != PlaylistStatus.SAVING) {

            if (null != playlistSerializer) {

                if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
            }
        }

        if (null != playlistBuilder) {

            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * This is called in a background thread after an Intent is received.
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (A_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(X_FILENAME);

                // The default of 24 * 60 * 60 * 1000 = 86,400,000 ms means one day.
                final long maxAgeMillis = intent.getLongExtra(
                        X_MAX_AGE_MILLISECS,
                        PLAYLIST_MAX_AGE_MILLISECS
                );

                if (null == filename || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {

                    final Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after the load, since cancelling from onStartCommand
                    // can happen while the load is running; a cancelled load never broadcasts a
                    // playlist.
                    if (cancelled
                            || (null != playlistSerializer && playlistSerializer.isCancelled())
                            || (null != playlistBuilder && playlistBuilder.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (loadedPlaylist != null) {

                        // Broadcast the result to all registered broadcast-receivers.
                        broadcastLoaded(loadedPlaylist, filename);

                    } else {

                        // Broadcast the result to all registered broadcast-receivers.
                        broadcastNotLoaded(filename);
                    }
                }

            } else if (A_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                final Playlist playlist = intent.getParcelableExtra(X_PLAYLIST);
                Playlist expandedPlaylist = null;

                if (null == playlist) {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {

                    final String playlistId = playlist.getId();

                    // A missing resource id defaults to 0, and getStringArray throws
                    // Resources.NotFoundException for it, so all four ids must be supplied.
                    final int filesResId = intent.getIntExtra(X_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(X_TITLES_RES_ID, 0);
                    final int descResId = intent.getIntExtra(X_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(X_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(X_FILENAME);
                    // Saving after expanding needs both a non-empty filename and the flag; a null
                    // filename still passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(X_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());

                    } else if (playlist != null) {

                        final Resources res = this.getResources();

                        if (null != res) {

                            playlistBuilder = new PlaylistBuilder(
                                    playlist.getId(),
                                    playlist.getActivityClassName()
                            );

                            if (null != playlistBuilder) {

                                /**
                                 * Build an expanded copy of the playlist from the
                                 * track string-arrays in the resources.
                                 */
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descs = res.getStringArray(descResId);
                                final String[] types = res.getStringArray(typesResId);

                                expandedPlaylist = playlistBuilder
                                        .setTitle(playlist.getTitle())
                                        .setDescription(playlist.getDescription())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setOptions(playlist.getOptions())
                                        .addTracks(files, titles, descs, types)
                                        .build();
                            }
                        }
                    }

                    // The builder cancellation is checked before the result, so a playlist built
                    // while a cancel was arriving is dropped instead of being broadcast.
                    if (null != this.playlistBuilder && this.playlistBuilder.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {

                        // EXPANDED is broadcast before the optional save, so listeners get the
                        // playlist without waiting for the file write; the status then moves on to
                        // SAVING and SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast the result to all registered broadcast-receivers.
                        broadcastExpanded(expandedPlaylist);

                        if (saveAfterExpanding) {

                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else if (!cancelled) {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

            } else if (A_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = intent.getParcelableExtra(X_PLAYLIST);

                final String filename = intent.getStringExtra(X_FILENAME);

                savePlaylist(playlist, filename);

            } else if (A_CANCEL.equals(action)) {

                // Cancelling is handled in onStartCommand().

            }
        }
    }


    /**
     * Loads a Playlist from a persisted file.
     *
     * @param filename    the name of the file that data should be loaded from.
     * @param maxAgeMillis  if the saved playlist is older than this, the playlist
     *                      is not used.
     * @return    the saved playlist, or null if not loaded.
     */
    private Playlist loadSavedPlaylist(
            final String filename,
            final long maxAgeMillis
    ) {
        Playlist savedPlaylist = null;

        /**
         * Want to try and load the file in a separate helper object.
         */
        this.playlistSerializer = new PlaylistSerializer();

        try {

            if (null != playlistSerializer) {

                // The time is captured before the load, so the time spent reading the file does
                // not add to the measured age.
                final long currentTime = System.currentTimeMillis();

                playlistSerializer.load(this, filename);

                if (!playlistSerializer.isCancelled()
                        && !playlistSerializer.isFailed()) {

                    final long ageMillis = currentTime - playlistSerializer.timestamp;

                    // A maxAgeMillis of zero or less turns the age check off. A negative age means
                    // the saved timestamp is in the future, for example after the clock was set
                    // back, and that is treated as stale too. With the default of 86,400,000 ms, a
                    // file saved 25 hours ago is rejected.
                    if (maxAgeMillis > 0L
                            && (ageMillis < 0L || ageMillis > maxAgeMillis)) {

                        setStatus(PlaylistStatus.STALE);

                    } else {

                        savedPlaylist = playlistSerializer.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistSerializer.isFailed()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

        } catch (final FileNotFoundException fnfx) {

            Log.w(
                    "PlaylistManager",
                    "File not found, VAVAVOOM: " + filename
            );

            // A missing file is reported as NOT_FOUND rather than an error, so the caller receives
            // the not-loaded broadcast carrying that status.
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch (final IOException iox) {

            iox.printStackTrace();

            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return savedPlaylist;
    }

    /**
     * Saves a version of the Playlist to a persisted file.
     *
     * @param playlist the Playlist to be saved to a persisted file.
     * @param filename the name of the file that data should be saved to.
     */
    private void savePlaylist(
            final Playlist playlist,
            final String filename
    ) {
        // An empty filename is rejected in the same way as a null one, so nothing is written to a
        // file with no name.
        if (null == playlist || null == filename || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        } else {

            setStatus(PlaylistStatus.SAVING);

            /**
             * Want to try and save the file in a separate helper object.
             */
            this.playlistSerializer = new PlaylistSerializer(playlist);

            if (null == playlistSerializer) {
                return;
            }

            try {

                playlistSerializer.save(this, filename);

                // SAVED is set and broadcast only when save returned without throwing; any
                // IOException leads to ERROR_SAVING and an error broadcast.
                setStatus(PlaylistStatus.SAVED);

                // Broadcast the result to all registered broadcast-receivers.
                broadcastSaved(filename);

            } catch (final IOException iox) {

                iox.printStackTrace();

                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Keeps the in-memory status in step with the copy in SharedPreferences. commit() writes
     * synchronously, so a getStatus call that follows sees the new value; this method runs on the
     * worker thread.
     */
    private void setStatus(final PlaylistStatus status) {

        this.status = status;

        final SharedPreferences prefs = this.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE
        );

        if (null != prefs) {

            SharedPreferences.Editor editor = prefs.edit();

            if (null != editor) {

                editor.putString(PREFS_PLAYLIST_STATUS, status.name());
                editor.commit();
            }
        }
    }


    private void broadcastLoaded(
            final Playlist playlist,
            final String filename
    ) {

        // A null playlist sends nothing, so listeners never get a LOADED broadcast without a
        // playlist.
        if (null != playlist) {

            final Intent intent = new Intent();

            intent.setAction(BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(X_PLAYLIST, playlist);
            intent.putExtra(X_FILENAME, filename);

            sendBroadcast(intent);
        }
    }


    private void broadcastNotLoaded(final String filename) {

        final Intent intent = new Intent();

        intent.setAction(BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can tell STALE, NOT_FOUND and ERROR_LOADING apart by the status name.
        intent.putExtra(X_STATUS, this.status.name());
        intent.putExtra(X_FILENAME, filename);

        sendBroadcast(intent);
    }


    private void broadcastExpanded(final Playlist playlist) {

        if (null != playlist) {

            final Intent intent = new Intent();

            intent.setAction(BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(X_PLAYLIST, playlist);
            intent.putExtra(X_PLAYLIST_ID, playlist.getId());

            sendBroadcast(intent);
        }
    }


    private void broadcastSaved(final String filename) {

        final Intent intent = new Intent();

        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(X_FILENAME, filename);

        sendBroadcast(intent);
    }


    /**
     * Sends the error broadcast with the current status; the filename and playlist id extras are
     * added only when they are non-null.
     */
    private void broadcastError(
            final String filename,
            final String playlistId
    ) {

        // Broadcast the result to all registered broadcast-receivers.
        final Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status is never null here, because every path sets it before it reaches this point.
        intent.putExtra(X_STATUS, this.status.name());

        if (null != filename)
            intent.putExtra(X_FILENAME, filename);

        if (null != playlistId)
            intent.putExtra(X_PLAYLIST_ID, playlistId);

        sendBroadcast(intent);
    }

}
