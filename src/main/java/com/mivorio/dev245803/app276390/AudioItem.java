package com.mivorio.dev245803.app276390;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist; immutable (AudioItemBuilder makes changed copies). The id is the
 * track's url, by which the cache keys it.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built from a fresh builder, so its fields are the AudioItemBuilder defaults.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String url;
    final String title;
    final String description;
    final String artist;
    final String album;
    final String artworkUrl;
    final AudioSourceType sourceType;
    final int duration;

    AudioItem(AudioItemBuilder builder, byte b) {
        id = builder.id;
        url = builder.url;
        title = builder.title;
        description = builder.description;
        artist = builder.artist;
        album = builder.album;
        artworkUrl = builder.artworkUrl;
        sourceType = builder.sourceType;
        duration = builder.duration;
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them.
     */
    AudioItem(Parcel in, byte b) {
        id = in.readString();
        url = in.readString();
        title = in.readString();
        description = in.readString();
        artist = in.readString();
        album = in.readString();
        artworkUrl = in.readString();
        // Stored by name, so reordering the enum keeps saved parcels readable; a renamed constant
        // makes valueOf throw.
        sourceType = AudioSourceType.valueOf(in.readString());
        duration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(url);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artworkUrl);
        out.writeString(sourceType.name());
        out.writeInt(duration);
    }

    /** The shared empty item, which matches no track. */
    static AudioItem empty() {
        return EMPTY;
    }

    static boolean isSameTrack(AudioItem a, AudioItem b) {
        // False if either is null; only ids are compared, so items with different urls but one id
        // match. a.id must not be null.
        return a != null && b != null && a.id.equals(b.id);
    }

    /** The same track, even when its url has since been rewritten to a resolved stream. */
    boolean isSameItem(AudioItem other) {
        return isSameTrack(this, other);
    }

    String getId() {
        return id;
    }

    String getUri() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    /** Stations carry no year. */
    String getYear() {
        return "";
    }

    AudioSourceType getType() {
        return sourceType;
    }

    boolean isAsset() {
        return sourceType == AudioSourceType.ASSET;
    }

    /** Remote and not live: a file the cache can download. */
    boolean isCacheable() {
        return !sourceType.isLocal() && !sourceType.isLiveStream();
    }

    /** Played from the network, so sharing names its URI. */
    boolean isRemote() {
        return !sourceType.isLocal();
    }
}
