/*
 * Holds a screen's ordered AudioItems plus the index of the current one, and moves that index on
 * or back according to its shuffle and repeat modes. The modes, playback state and index can
 * change, and PlaylistAdapter reads them to mark the current row; the identifying fields are fixed
 * from a PlaylistBuilder. As a Parcelable it writes every field, the changeable ones included, so
 * a copy comes back in the same state.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's stations: the tracks, the current one, and how the list moves on. The id names the
 * screen's asset folder before its last '/'.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /**
     * Shared by all playlists; shuffle draws from it in step.
     */
    private static final Random RANDOM = new Random();

    private final String id;
    private final String activityClassName;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final int options;
    private final UpdateMode updateMode;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * -1 means no current track; getCurrentItem then returns null.
     */
    private int currentIndex = -1;
    private final List<AudioItem> items;

    Playlist(PlaylistBuilder builder) {
        id = builder.id;
        activityClassName = builder.activityClassName;
        title = builder.title;
        description = builder.description;
        imageUrl = builder.imageUrl;
        options = builder.options;
        updateMode = builder.updateMode;
        playlistMode = builder.playlistMode;
        repeatMode = builder.repeatMode;
        // Copies the builder's list, so adding to the builder afterwards does not change this
        // playlist.
        items = new ArrayList<AudioItem>(builder.items);
    }

    @SuppressWarnings("unchecked")
    private Playlist(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other breaks every parcelled playlist.
        id = in.readString();
        activityClassName = in.readString();
        title = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        options = in.readInt();
        updateMode = UpdateMode.valueOf(in.readString());
        playlistMode = PlaylistMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playbackState = PlaybackState.valueOf(in.readString());
        currentIndex = in.readInt();
        items = new ArrayList<AudioItem>();
        in.readTypedList(items, AudioItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(activityClassName);
        out.writeString(title);
        out.writeString(description);
        out.writeString(imageUrl);
        out.writeInt(options);
        out.writeString(updateMode.name());
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playbackState.name());
        out.writeInt(currentIndex);
        out.writeTypedList(items);
    }

    /** Whether some entry of the track arrays is a playlist file that must be expanded first. */
    static boolean isExpandable(Context context, int typesRes, int filesRes) {
        final Resources res = context.getResources();
        final String[] types = res.getStringArray(typesRes);
        final String[] files = res.getStringArray(filesRes);
        // types is read at each files position, so it must be at least as long as files; the first
        // playlist entry found ends the scan.
        for (int i = 0; i < files.length; i++) {
            if (AudioSourceType.of(types[i], files[i]) == AudioSourceType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    static void checkState() {
    }

    String getId() {
        return id;
    }

    String getActivityClassName() {
        return activityClassName;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getImageUrl() {
        return imageUrl;
    }

    int getOptions() {
        return options;
    }

    UpdateMode getUpdateMode() {
        return updateMode;
    }

    /** The id up to its last '/': the screen's asset folder. */
    String getFolder() {
        // lastIndexOf gives -1 when there is no '/', and max turns that into 0, so the folder is
        // empty; e.g. "a/b/c" gives "a/b".
        return id.substring(0, Math.max(id.lastIndexOf('/'), 0));
    }

    int getCount() {
        return items.size();
    }

    AudioItem getItem(int index) {
        // Out-of-range indexes, -1 included, give null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    String getItemUri(int index) {
        // index must be valid, since getItem yields null for any other.
        return getItem(index).getUri();
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matches by AudioItem.isSameTrack, while the String overload below compares URIs
            // only; both return the first match or -1.
            if (AudioItem.isSameTrack(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The same playlist: equal ids. */
    boolean matches(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** The very same object. */
    boolean isSameAs(Playlist other) {
        return this == other;
    }

    /** One track back; before the first it wraps with ALL_TRACKS, else ends at -1. */
    void movePrevious() {
        currentIndex = step(-1);
    }

    /**
     * One track on. The end of a track (AUTO) repeats it under ONE_TRACK; after the last the
     * index wraps with ALL_TRACKS, else ends at -1.
     */
    void moveNext(AdvanceType advanceType) {
        // Any advance other than MANUAL under ONE_TRACK keeps the index, so the same track plays
        // again; MANUAL always steps.
        if (advanceType == AdvanceType.MANUAL || repeatMode != RepeatMode.ONE_TRACK) {
            currentIndex = step(1);
        }
    }

    private int step(int delta) {
        final int count = items.size();
        // An empty list has no current track under any mode.
        if (count == 0) {
            return -1;
        }
        if (playlistMode == PlaylistMode.SHUFFLE) {
            // Shuffle ignores delta and repeat mode and may pick the current track again.
            return RANDOM.nextInt(count);
        }
        // From -1 a step of +1 reaches 0, so moving on from no track starts at the first.
        final int index = currentIndex + delta;
        if (index >= 0 && index < count) {
            return index;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            // E.g. with 3 tracks at index 2, +1 gives 3, which wraps to 0; at index 0, -1 wraps to
            // 2. Without ALL_TRACKS both end at -1.
            return delta > 0 ? 0 : count - 1;
        }
        return -1;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }
}
