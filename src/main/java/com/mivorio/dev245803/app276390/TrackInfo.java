package com.mivorio.dev245803.app276390;

/**
 * Tags of one audio file; missing tags read as empty strings.
 */
public final class TrackInfo {
    /**
     * Uses the constructor, not build(). build() on an empty builder returns EMPTY, which is still
     * null while this initializer runs.
     */
    private static final TrackInfo EMPTY = new TrackInfo(new TrackInfoBuilder());

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    /**
     * Every field is non-null once constructed.
     */
    TrackInfo(TrackInfoBuilder builder) {
        title = orEmpty(builder.title);
        artist = orEmpty(builder.artist);
        album = orEmpty(builder.album);
        year = orEmpty(builder.year);
        duration = orEmpty(builder.duration);
        genre = orEmpty(builder.genre);
    }

    private static String orEmpty(String s) {
        return s != null ? s : "";
    }

    /**
     * The shared "nothing read" instance; callers compare with it by identity.
     */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
