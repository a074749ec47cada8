package com.mivorio.dev245803.app276390;

/**
 * Collects the tags a MediaMetadataRetriever returns; any of them may be null.
 */
public final class TrackInfoBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;

    public TrackInfoBuilder title(String s) {
        title = s;
        return this;
    }

    public TrackInfoBuilder artist(String s) {
        artist = s;
        return this;
    }

    public TrackInfoBuilder album(String s) {
        album = s;
        return this;
    }

    public TrackInfoBuilder year(String s) {
        year = s;
        return this;
    }

    public TrackInfoBuilder duration(String s) {
        duration = s;
        return this;
    }

    public TrackInfoBuilder genre(String s) {
        genre = s;
        return this;
    }

    /**
     * A file with no tags at all gives the shared empty instance, so its listeners keep the
     * item's own title.
     */
    public TrackInfo build() {
        // Duration is not checked, so a file with only a duration still counts as untagged.
        if (title == null && artist == null && album == null && year == null && genre == null) {
            return TrackInfo.empty();
        }
        return new TrackInfo(this);
    }
}
