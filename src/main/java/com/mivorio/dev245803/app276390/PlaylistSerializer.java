/*
 * Turns a Playlist into one JSON object and back, with TaskState recording progress in a shared
 * volatile field. Either constructor can be used: the one taking a playlist is for save, and the
 * empty one is for load, which fills in the playlist. load moves the state to RUNNING, reads the
 * file in chunks and then ends in FINISHED, FAILED or CANCELLED. save moves the state to RUNNING
 * and then FINISHED. The JSON keys written by save are the ones load reads, so a key added on one
 * side must be added on the other.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a playlist as JSON in a private file of the app, with its save time, and loads it back.
 * A malformed file fails the task (isFailed) rather than throwing.
 */
final class PlaylistSerializer {
    /**
     * Volatile so a CANCELLED written from another thread is seen by the read loop in load.
     */
    volatile TaskState state = TaskState.PENDING;
    /** The save time, in milliseconds. */
    long timestamp;
    /**
     * Taken from the playlist in the constructor, or from the file in load.
     */
    String id;
    private Playlist playlist;

    /**
     * Leaves playlist null; save would then fail on it, and getPlaylist returns null until a load
     * finishes.
     */
    PlaylistSerializer() {
    }

    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        id = playlist.getId();
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /** Reads the file; a missing one throws FileNotFoundException. */
    void load(Context context, String filename) throws IOException {
        // If openFileInput or a read throws, the IOException leaves the method and the state stays
        // RUNNING.
        state = TaskState.RUNNING;
        final InputStream in = context.openFileInput(filename);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final byte[] buffer = new byte[4096];
            int n;
            // Cancellation is checked once per 4096-byte chunk, so a file read stops at the next
            // chunk boundary.
            while ((n = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // A cancelled load keeps the state CANCELLED and leaves playlist and timestamp as they
        // were.
        if (isCancelled()) {
            return;
        }
        try {
            // Keys read with get* are required and throw JSONException when absent; the opt*
            // fields may be missing.
            final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            id = json.getString("id");
            final PlaylistBuilder builder = new PlaylistBuilder(id, json.optString("activityClassName"))
                    .setTitle(json.optString("title"))
                    .setDescription(json.optString("description"))
                    .setImageUrl(json.optString("imageUrl"))
                    .setOptions(json.getInt("options"))
                    .setUpdateMode(UpdateMode.valueOf(json.getString("updateMode")))
                    .setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")))
                    .setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            // Items are added to the builder's list in array order, so item indexes, and with them
            // currentIndex, keep their saved meaning.
            final JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                final AudioItemBuilder track = new AudioItemBuilder();
                track.id = item.getString("id");
                track.url = item.getString("url");
                track.title = item.optString("title");
                track.description = item.optString("description");
                track.artist = item.optString("artist");
                track.album = item.optString("album");
                track.artworkUrl = item.optString("artworkUrl");
                track.sourceType = AudioSourceType.valueOf(item.getString("sourceType"));
                track.duration = item.getInt("duration");
                builder.items.add(track.build());
            }
            playlist = builder.build();
            // Playback state and index are set on the built Playlist, not the builder, so they
            // come after build.
            playlist.setPlaybackState(PlaybackState.valueOf(json.getString("playbackState")));
            playlist.setCurrentIndex(json.getInt("currentIndex"));
            state = TaskState.FINISHED;
        } catch (JSONException | IllegalArgumentException e) {
            state = TaskState.FAILED;
        }
    }

    /**
     * The context is not used; the result is the constructor's playlist or the one loaded.
     */
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    /** Writes the playlist with the time of this save. */
    void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        // The time is taken before building the JSON, so the stored timestamp equals this field.
        timestamp = System.currentTimeMillis();
        final String text;
        try {
            final JSONArray items = new JSONArray();
            for (int i = 0; i < playlist.getCount(); i++) {
                final AudioItem item = playlist.getItem(i);
                items.put(new JSONObject()
                        .put("id", item.id).put("url", item.url).put("title", item.title)
                        .put("description", item.description).put("artist", item.artist)
                        .put("album", item.album).put("artworkUrl", item.artworkUrl)
                        .put("sourceType", item.sourceType.name()).put("duration", item.duration));
            }
            text = new JSONObject()
                    .put("timestamp", timestamp)
                    .put("id", playlist.getId())
                    .put("activityClassName", playlist.getActivityClassName())
                    .put("title", playlist.getTitle())
                    .put("description", playlist.getDescription())
                    .put("imageUrl", playlist.getImageUrl())
                    .put("options", playlist.getOptions())
                    .put("updateMode", playlist.getUpdateMode().name())
                    .put("playlistMode", playlist.getPlaylistMode().name())
                    .put("repeatMode", playlist.repeatMode.name())
                    .put("playbackState", playlist.getPlaybackState().name())
                    .put("currentIndex", playlist.getCurrentIndex())
                    .put("items", items)
                    .toString();
        } catch (JSONException e) {
            // A JSON error surfaces as an IOException; the state stays RUNNING and nothing is
            // written.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier file of that name.
        final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // FINISHED is set only after the stream is written and closed.
        state = TaskState.FINISHED;
    }
}
