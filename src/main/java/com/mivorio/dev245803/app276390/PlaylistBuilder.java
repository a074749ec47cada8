/*
 * Collects the fields of a Playlist through chained setters and turns parallel string arrays of
 * files, titles, descriptions and types into AudioItems. Expansion runs inside addTracks, which
 * fetches each playlist-file entry through PlaylistParser and adds one stream track per listed
 * link. The volatile state lets another thread cancel the loop between entries, after which build
 * uses whatever items were collected.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the track arrays. On a manager it is also the cancellable expansion
 * task: each playlist-file entry is fetched and replaced by the streams it lists. Every track gets
 * id = url, its file entry or resolved stream.
 */
final class PlaylistBuilder {
    String id = "";
    String activityClassName = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    int options;
    UpdateMode updateMode = UpdateMode.AUTOMATIC;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    final List<AudioItem> items = new ArrayList<AudioItem>();

    /**
     * Volatile, so a cancel from another thread is seen by the running addTracks loop.
     */
    volatile TaskState state = TaskState.PENDING;

    PlaylistBuilder(Context context) {
    }

    PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
    }

    PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    PlaylistBuilder addTracks(Context context, int files, int titles, int descriptions, int types) {
        final Resources res = context.getResources();
        return addTracks(res.getStringArray(files), res.getStringArray(titles),
                res.getStringArray(descriptions), res.getStringArray(types));
    }

    /** A playlist file that can't be fetched leaves its station out; the next expansion retries it. */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        state = TaskState.RUNNING;
        // Cancellation is checked before each entry only; an entry already being fetched finishes
        // and its tracks stay.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            final AudioItemBuilder track = new AudioItemBuilder();
            // All four arrays are read at the same index, so each must be at least as long as
            // files.
            track.title = titles[i];
            track.description = descriptions[i];
            track.sourceType = AudioSourceType.of(types[i], files[i]);
            if (track.sourceType == AudioSourceType.PLAYLIST) {
                // Tracks taken from a playlist file play as live streams, each with that entry's
                // title and description.
                track.sourceType = AudioSourceType.STREAM;
                try {
                    for (PlaylistEntry entry : new PlaylistParser().parse(files[i])) {
                        // The same builder is built once per link, only id and url changing
                        // between builds; a file listing two links gives two tracks with one
                        // title.
                        track.id = track.url = entry.link;
                        items.add(track.build());
                    }
                } catch (IOException e) {
                    Log.w("PlaylistBuilder", "Station left out: " + files[i], e);
                }
            } else {
                track.id = track.url = files[i];
                items.add(track.build());
            }
        }
        // A cancel during the loop leaves the state CANCELLED instead of being overwritten by
        // FINISHED.
        if (state == TaskState.RUNNING) {
            state = TaskState.FINISHED;
        }
        return this;
    }

    PlaylistBuilder setUpdateMode(UpdateMode mode) {
        updateMode = mode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    PlaylistBuilder setOwnerClassName(String className) {
        activityClassName = className;
        return this;
    }

    PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistBuilder setImageUrl(String url) {
        imageUrl = url;
        return this;
    }

    PlaylistBuilder setOptions(int options) {
        this.options = options;
        return this;
    }

    Playlist build() {
        // Playlist copies the items list, so this builder can go on adding without changing the
        // built playlist.
        return new Playlist(this);
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    String getId() {
        return id;
    }
}
