/*
 * Drives one MediaPlayer at a time through the playlist a screen sets with setPlaylist.
 * onStartCommand turns the action intents into play, pause, stop, next and previous; playCurrent
 * releases the old player and opens the new item; the MediaPlayer callbacks then move it to
 * Playing, to the next track or to an error. A live stream first goes through a ShoutcastInfoTask,
 * whose listener later calls startPlayback or prepareRequest, and once playing its ICY title is
 * polled. Requests and polls are posted to a Handler made in onCreate, and releaseMedia cancels
 * all of them before each new item. Every state change is copied into the playlist and into the
 * cache entry, and is broadcast.
 */
package com.mivorio.dev245803.app276390;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/***************************************************************************************************
 * The player the three radio screens share
 * Plays the items of the playlist a screen hands it: an asset, the cached file, a URL, or a live
 * stream resolved through its Shoutcast server first. Answers the play, pause, stop, next and
 * previous intents and tells the screens through broadcasts.
 */
public class AudioService extends Service implements AudioFocusCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Prefix of every action, extra and broadcast name used here.
     */
    private static final String P = "com.mivorio.dev245803.app276390.";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "audio";

    // Bit rates (kbit/s) a stream is started with on fast and slow connections.
    static long FAST_BIT_RATE = 128;
    static long SLOW_BIT_RATE = 64;
    // ICY title polls: the delay between polls, the delay after a fallback, and how many
    // fallbacks in a row end the polling (also the tries to resolve a stream). The highQuality
    // values apply on fast connections.
    static long pollDelay = 30000;
    static long highQualityPollDelay = 15000;
    static long retryDelay = 30000;
    static long highQualityRetryDelay = 20000;
    static int maxRetries = 3;
    static int highQualityMaxRetries = 5;

    /**
     * Null until the cache connection delivers the bound service, so every use checks it first.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    AudioItem currentItem;
    // The live stream item being resolved, asked again while its server gives no answer.
    AudioItem streamRequest;
    /**
     * Set back to 0 by playCurrent and by resetFallbackCount.
     */
    int fallbackCount;
    /**
     * Set by onError and cleared by playCurrent for each new item.
     */
    boolean playbackError;
    /**
     * Starts as Stopped, so hasCurrentTrack is false until something is played.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    Handler handler;
    /**
     * Removed from the handler on every releaseMedia.
     */
    Runnable delayedRunnable = new DelayedStopRunnable(this);
    /**
     * Runs only while playing; pause and releaseMedia stop it.
     */
    Ticker statusTicker;
    /**
     * Null from releaseMedia until createPlayer makes the next one.
     */
    MediaPlayer player;

    private Playlist playlist;
    /**
     * True only from onPrepared until an error or a release; it guards getPosition, resume and
     * applyVolume.
     */
    private boolean prepared;
    private boolean streaming;
    /**
     * Set when focus is lost without ducking while playing; onFocusGained consumes it once.
     */
    private boolean autoResume;
    private boolean random;
    /**
     * Whether a screen is bound; delayedStop only calls stopSelf when none is.
     */
    private boolean bound;
    /**
     * True only between startForeground in onPrepared and stopForeground in stopPlayback.
     */
    private boolean foreground;
    /**
     * The prepareRequest calls made for the current item; playCurrent resets it.
     */
    private int requestCount;
    private AudioFocusHelper focusHelper;
    private FocusState focusState = FocusState.NoFocusNoDuck;
    private AudioServiceCacheConnection cacheConnection;
    /**
     * Only the last runnable passed to post; clearPendingRequests removes this one.
     */
    private Runnable pendingRequest;
    private ShoutcastInfoTask requestTask;
    private Cancellable infoTask;
    private Runnable pollRunnable;
    private IcyTitleTask pollTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // Made on the thread onCreate runs on, so every runnable posted here runs on that thread.
        handler = new Handler();
        // Broadcasts the position on each tick; it is -1 while no player is prepared.
        statusTicker = new Ticker(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(P + "broadcast.POSITION_CHANGED");
                intent.putExtra(P + "extra.SEEK_POSITION", getPosition());
                send(intent);
            }
        });
        focusHelper = new AudioFocusHelper(this, this);
        cacheConnection = new AudioServiceCacheConnection(this);
        // BIND_AUTO_CREATE creates the cache service if it is not running; the binding is undone
        // in onDestroy.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        // Returning true makes the system call onRebind on the next bind, which sets bound again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    @Override
    public void onDestroy() {
        // Everything playing is released before the cache binding goes, since stopping can still
        // write cache state.
        releaseMedia();
        focusHelper.abandonFocus();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action matches no branch, because equals on a constant with
        // null is false.
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            play(intent);
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stopPlayback();
        } else if (getNextAction().equals(action)) {
            // Next and previous do nothing until a playlist is set.
            if (playlist != null) {
                advance(AdvanceType.MANUAL);
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null) {
                playlist.movePrevious();
                playCurrent();
            }
        }
        // The extra PLAYER_TYPE is always 3 (STREAM) and picks nothing.
        return START_NOT_STICKY;
    }

    public String getPlayAction() {
        return P + "audio.action.PLAY";
    }

    public String getPauseAction() {
        return P + "audio.action.PAUSE";
    }

    public String getStopAction() {
        return P + "audio.action.STOP";
    }

    public String getNextAction() {
        return P + "audio.action.NEXT";
    }

    public String getPreviousAction() {
        return P + "audio.action.PREVIOUS";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Follows setPlaylist: playback stops when the playing item has left the list, and the screens
     * are told the state and text again.
     */
    public void refreshState() {
        // Example: if the playing item was removed from the new list, indexOf gives -1 and
        // playback stops; stopPlayback broadcasts the state itself, hence the return.
        if (hasCurrentTrack() && (playlist == null || playlist.indexOf(currentItem) == -1)) {
            stopPlayback();
            return;
        }
        broadcastState(this);
        updateMetadata(buildMetadata());
    }

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    // Plays from the network rather than from an asset or a cached file.
    public boolean isStreaming() {
        return streaming;
    }

    public boolean hasCurrentTrack() {
        // Any state but Stopped counts, including Preparing and Paused.
        return playbackState != PlaybackState.Stopped;
    }

    public String getNowPlayingText() {
        if (hasCurrentTrack() && currentItem != null && currentItem.getTitle().length() > 0) {
            return currentItem.getTitle();
        }
        return getString(R.string.no_track);
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    // In ms; -1 while no player is prepared.
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void resetPosition() {
        // Resetting the position is a full stop; the next play opens the item from the start.
        stopPlayback();
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    // True: the next track is chosen at random.
    public void setRandom(boolean random) {
        this.random = random;
    }

    /**
     * Resumes a paused track, or plays the item at TRACK_INDEX (the top when none is chosen).
     */
    private void play(Intent intent) {
        if (playlist == null) {
            return;
        }
        // Without TRACK_INDEX the current index is used; an invalid index falls back to the top.
        // Example: index 7 on a five-item list plays item 0.
        int index = intent.getIntExtra(P + "extra.TRACK_INDEX", playlist.getCurrentIndex());
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        // Play on the paused track, compared by id, resumes it instead of reopening it.
        if (playbackState == PlaybackState.Paused && AudioItem.isSameTrack(playlist.getItem(index), currentItem)) {
            resume();
            return;
        }
        playlist.setCurrentIndex(index);
        playCurrent();
    }

    private void advance(AdvanceType type) {
        // Random mode draws from the whole list for MANUAL and AUTO alike, so it can pick the
        // current index and replay that track.
        if (random && playlist.getCount() > 0) {
            playlist.setCurrentIndex(new Random().nextInt(playlist.getCount()));
        } else {
            playlist.moveNext(type);
        }
        playCurrent();
    }

    private void playCurrent() {
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            // Moved past the end.
            stopPlayback();
            return;
        }
        // The old player and all its tasks go before currentItem changes, so no task of the old
        // item is left running.
        releaseMedia();
        currentItem = item;
        playbackError = false;
        // Per-item counters start again for each item.
        fallbackCount = 0;
        requestCount = 0;
        // Playback goes on even when focus is refused; focusState then stays as it was.
        if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            focusState = FocusState.Focused;
        }
        // Preparing is broadcast before the item is opened, so the screens show the new item while
        // it loads.
        playbackState = PlaybackState.Preparing;
        broadcastState(this);
        updateMetadata(buildMetadata());
        broadcastItemChanged();

        String uri = item.getUri();
        if (item.getType().isLiveStream()) {
            streaming = true;
            streamRequest = item;
            // A live stream is not opened here: the resolution is posted, and a later
            // startPlayback plays the item's URI.
            post(new PrepareRequestRunnable(this, uri));
        } else if (item.isAsset()) {
            streaming = false;
            try {
                // Assets sit under the playlist's folder; for example, folder music and uri a.mp3
                // give music/a.mp3.
                String path = playlist.getFolder() + "/" + uri;
                player = createPlayer();
                // The descriptor closes once the player holds the data; a second openFd gives
                // AssetInfoTask a descriptor of its own.
                try (AssetFileDescriptor fd = getAssets().openFd(path)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                player.prepareAsync();
                AssetInfoTask task = new AssetInfoTask(new StreamChangeListener(this));
                infoTask = task;
                task.execute(getAssets().openFd(path));
            } catch (IOException e) {
                e.printStackTrace();
                postError(this, getString(R.string.error_accessing_audio_file));
            }
        } else {
            // A downloaded item plays from its cached file and counts as not streaming; otherwise
            // the URL is played.
            boolean cached = cacheService != null && cacheService.isDownloaded(uri);
            streaming = !cached;
            String source = cached ? cacheService.getFilePath(uri) : uri;
            playUrl(source);
            // A failed playUrl has already released the player through postError, so no info task
            // is started then.
            if (player != null) {
                StreamInfoTask task = new StreamInfoTask(new StreamChangeListener(this));
                infoTask = task;
                task.execute(source);
            }
        }
    }

    private MediaPlayer createPlayer() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        return mediaPlayer;
    }

    // A URL or a file path.
    void playUrl(String url) {
        // A player left from an earlier call is released first, so only one exists.
        if (player != null) {
            player.release();
            prepared = false;
        }
        try {
            player = createPlayer();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            postError(this, getString(R.string.error_accessing_audio_file));
        }
    }

    // Resolves a live stream through its server; the listener asks again on an empty answer.
    void prepareRequest(String url) {
        // With maxRetries 3, calls with requestCount 0, 1 and 2 send a request; the fourth call
        // posts the error.
        if (requestCount++ >= maxRetries) {
            postError(this, getString(R.string.error_accessing_audio_file));
            return;
        }
        requestTask = new ShoutcastInfoTask(new AudioServiceTrackListener(this));
        requestTask.execute(url);
    }

    /**
     * Posted rather than called directly, and kept as pendingRequest, so a stop before it runs
     * removes it.
     */
    void startPlayback(AudioSourceType type, long bitRate) {
        post(new PlayUrlRunnable(this, currentItem.getUri()));
    }

    private void post(Runnable request) {
        pendingRequest = request;
        handler.post(request);
    }

    void clearPendingRequests() {
        if (pendingRequest != null) {
            handler.removeCallbacks(pendingRequest);
            pendingRequest = null;
        }
        if (requestTask != null) {
            // Passing true also interrupts a request that is already running.
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    private void pause() {
        // Only a playing track pauses; Preparing, Paused and Stopped are left as they are.
        if (playbackState == PlaybackState.Playing) {
            player.pause();
            statusTicker.stop();
            playbackState = PlaybackState.Paused;
            broadcastState(this);
            setCacheState(CacheState.PAUSED);
        }
    }

    private void resume() {
        // Needs a prepared player, so a pause that outlived an error does not call start.
        if (playbackState == PlaybackState.Paused && prepared) {
            player.start();
            statusTicker.start();
            playbackState = PlaybackState.Playing;
            broadcastState(this);
            setCacheState(streaming ? CacheState.STREAMING : CacheState.PLAYING);
        }
    }

    private void stopPlayback() {
        // Runs first, while currentItem still names the item being stopped.
        setCacheState(CacheState.STOPPED);
        releaseMedia();
        focusHelper.abandonFocus();
        focusState = FocusState.NoFocusNoDuck;
        // Foreground is only entered in onPrepared, so a stop before that has nothing to leave.
        if (foreground) {
            stopForeground(true);
            foreground = false;
        }
        playbackState = PlaybackState.Stopped;
        broadcastState(this);
        updateMetadata(buildMetadata());
    }

    // The player, the ticker, and every request, poll and tag task of the current item.
    private void releaseMedia() {
        clearPendingRequests();
        cancelScheduledPoll();
        if (pollTask != null) {
            pollTask.cancel(true);
            pollTask = null;
        }
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        handler.removeCallbacks(delayedRunnable);
        statusTicker.stop();
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    void delayedStop() {
        stopPlayback();
        // While a screen is bound the service stays alive, so it can keep taking calls.
        if (!bound) {
            stopSelf();
        }
    }

    private void setCacheState(CacheState state) {
        // setStatus would create an entry for any key, so the contains check keeps items the cache
        // never held out of it.
        if (cacheService != null && currentItem != null && cacheService.contains(currentItem.getId())) {
            cacheService.setStatus(currentItem.getId(), state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before applyVolume, which acts only on a prepared player.
        prepared = true;
        applyVolume();
        mp.start();
        playbackState = PlaybackState.Playing;
        broadcastState(this);
        statusTicker.start();
        startForeground(NOTIFICATION_ID, buildNotification());
        foreground = true;
        setCacheState(streaming ? CacheState.STREAMING : CacheState.PLAYING);
        // A live stream is polled for its title at once, with no delay.
        if (currentItem.getType().isLiveStream()) {
            schedulePoll(currentItem.getUri(), 0);
        }
    }

    // ONE_TRACK keeps the index, so the track plays again.
    @Override
    public void onCompletion(MediaPlayer mp) {
        advance(AdvanceType.AUTO);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The player cannot be used after an error, so prepared is cleared before anything reads
        // it.
        playbackError = true;
        prepared = false;
        if (currentItem != null && currentItem.getType().isLiveStream()) {
            // The server tells an offline stream from one that cannot be read.
            requestTask = new ShoutcastInfoTask(new StreamStatusListener(this));
            requestTask.execute(currentItem.getUri());
        } else {
            postError(this, getString(R.string.error_accessing_audio_file));
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onFocusGained() {
        focusState = FocusState.Focused;
        applyVolume();
        // Resumes only after a loss that paused playback, and only once.
        if (autoResume) {
            autoResume = false;
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (canDuck) {
            focusState = FocusState.NoFocusCanDuck;
            applyVolume();
        } else {
            focusState = FocusState.NoFocusNoDuck;
            // autoResume is set only when something was playing, so focus coming back never starts
            // a track the user had stopped.
            if (playbackState == PlaybackState.Playing) {
                pause();
                autoResume = true;
            }
        }
    }

    // Full volume with focus, low while ducking; a player prepared while ducking starts low too.
    private void applyVolume() {
        if (prepared) {
            // 0.1 while ducking, full volume otherwise.
            float volume = focusState == FocusState.NoFocusCanDuck ? 0.1f : 1f;
            player.setVolume(volume, volume);
        }
    }

    Notification buildNotification() {
        Notification.Builder builder;
        // From Android O a notification needs a channel, which is created on each build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getNowPlayingText())
                .setOngoing(true)
                .build();
    }

    void updateNotification(Notification notification) {
        // Only posted while in the foreground, so no notification reappears after stopForeground
        // removed it.
        if (foreground) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    void refreshNotification() {
        updateNotification(buildNotification());
    }

    // The now-playing text; "" when nothing plays.
    Object buildMetadata() {
        return hasCurrentTrack() && currentItem != null ? currentItem.getTitle() : "";
    }

    void updateMetadata(Object metadata) {
        Intent intent = new Intent(P + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        // buildMetadata always returns a String, so the cast holds.
        intent.putExtra(P + "extra.NOW_PLAYING_TEXT", (String) metadata);
        send(intent);
    }

    void broadcastItemChanged() {
        send(new Intent(P + "broadcast.TRACK_CHANGED"));
    }

    private void send(Intent intent) {
        // Every broadcast gets the DEFAULT category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    // Every state change comes here, so the playlist's state, which the rows show, follows it.
    static void broadcastState(AudioService svc) {
        if (svc.playlist != null) {
            // The playlist gets the state before the broadcast, so a screen that reads it on
            // receipt sees the new value.
            svc.playlist.setPlaybackState(svc.playbackState);
        }
        Intent intent = new Intent(P + "broadcast.STATE_CHANGED");
        intent.putExtra(P + "extra.STATE", svc.playbackState.name());
        // The type extra is the same constant on every broadcast.
        intent.putExtra(P + "extra.PLAYER_TYPE", 3);
        svc.send(intent);
    }

    /**
     * Stops first, so the message is the last text the screens show.
     */
    static void postError(AudioService svc, String message) {
        svc.stopPlayback();
        Intent intent = new Intent(P + "broadcast.ERROR");
        intent.putExtra(P + "extra.ERROR_MESSAGE", message);
        svc.send(intent);
    }

    static void resetFallbackCount(AudioService svc) {
        svc.fallbackCount = 0;
    }

    static void infoTaskFinished(AudioService svc) {
        svc.infoTask = null;
    }

    static void pollFinished(AudioService svc) {
        svc.pollTask = null;
    }

    // At most one directed poll of the stream's ICY title is waiting.
    void schedulePoll(final String url, long ms) {
        cancelScheduledPoll();
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared before the task starts, so a later cancelScheduledPoll does not try to
                // remove a runnable that has already run.
                pollRunnable = null;
                pollTask = new IcyTitleTask(AudioService.this);
                // The thread pool lets a poll run alongside other AsyncTasks instead of queueing
                // behind them.
                pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        };
        handler.postDelayed(pollRunnable, ms);
    }

    void cancelScheduledPoll() {
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
    }

    /**
     * Reads the first ICY meta-data block of a stream: the StreamTitle, with the icy-name header
     * as fallback. A failed read gives neither, which the listener counts as a fallback.
     */
    private static final class IcyTitleTask extends AsyncTask<String, Void, String[]> {
        private static final String STREAM_TITLE = "StreamTitle='";
        private final AudioService service;

        IcyTitleTask(AudioService service) {
            this.service = service;
        }

        @Override
        protected String[] doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // Asks the server to put a meta-data block into the stream every icy-metaint
                // bytes.
                connection.setRequestProperty("Icy-MetaData", "1");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try {
                    InputStream in = new SkipFullyInputStream(new BufferedInputStream(connection.getInputStream()));
                    String name = connection.getHeaderField("icy-name");
                    // Skips the icy-metaint bytes of audio to reach the block's length byte; a
                    // missing header makes parseInt throw, which is caught below.
                    in.skip(Integer.parseInt(connection.getHeaderField("icy-metaint")));
                    // The length byte counts 16-byte units: a byte of 2 gives 32 bytes, and end of
                    // stream (-1) gives -16, so the loop does not run.
                    int length = in.read() * 16;
                    CharRingBuffer ring = new CharRingBuffer(STREAM_TITLE.length());
                    StringBuilder title = null;
                    // Example: for StreamTitle='Song'; the chars S, o, n, g are appended, then the
                    // quote, and the semicolon completes the end marker, so the quote is dropped
                    // and the title is Song.
                    for (int i = 0; i < length; i++) {
                        int c = in.read();
                        // A zero byte (padding) or the end of the stream ends the block early.
                        if (c <= 0) {
                            break;
                        }
                        ring.addLast((char) c);
                        if (title == null) {
                            if (ring.endsWith(STREAM_TITLE)) {
                                title = new StringBuilder();
                            }
                        } else if (ring.endsWith("';")) {
                            // Drop the closing quote already taken.
                            title.setLength(title.length() - 1);
                            break;
                        } else {
                            title.append((char) c);
                        }
                    }
                    // The title is null when the marker never appeared; the name is null when the
                    // header is missing.
                    return new String[]{title != null ? title.toString() : null, name};
                } finally {
                    // Disconnects whether the read succeeded or threw.
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // No icy-metaint header.
                e.printStackTrace();
            }
            return new String[]{null, null};
        }

        @Override
        protected void onPostExecute(String[] result) {
            // A task cancelled by releaseMedia reports nothing, so an old item's title never
            // reaches the listener.
            if (!isCancelled()) {
                new StationChangeListener(service).onMetadataChanged(result[0], result[1]);
            }
        }
    }
}
