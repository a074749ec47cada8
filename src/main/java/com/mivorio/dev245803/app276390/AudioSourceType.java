package com.mivorio.dev245803.app276390;

/**
 * Where a track plays from: a remote file (URI), an asset in the screen's asset folder, a live
 * stream, or a remote playlist file (.pls, .m3u) that expanding turns into its streams.
 */
enum AudioSourceType {
    URI, ASSET, STREAM, PLAYLIST;

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isLocal() {
        return this == ASSET;
    }

    /** The type of a track-array entry: by name, ignoring case (unknown is URI); .pls and .m3u files are playlists. */
    static AudioSourceType of(String type, String file) {
        // Locale.US keeps the lower-casing the same on every device language, so the extension
        // check matches the same files everywhere.
        final String lower = file.toLowerCase(java.util.Locale.US);
        // The extension wins over the given type, so an entry typed STREAM naming a .m3u file is
        // still a PLAYLIST.
        if (lower.endsWith(".pls") || lower.endsWith(".m3u")) {
            return PLAYLIST;
        }
        for (AudioSourceType t : values()) {
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return URI;
    }
}
