/*
 * Collects the fields of an AudioItem, starting from empty defaults or from a copy of an existing
 * item. Callers change fields directly and then call build.
 */
package com.mivorio.dev245803.app276390;

public final class AudioItemBuilder {
    String album;
    String artist;
    String artworkUrl;
    int duration;
    String id;
    String title;
    String description;
    String url;
    AudioSourceType sourceType;

    /**
     * Every string starts empty rather than null, the source type starts as URI and the duration
     * as 0.
     */
    public AudioItemBuilder() {
        id = "";
        url = "";
        title = "";
        description = "";
        sourceType = AudioSourceType.URI;
        artist = "";
        album = "";
        artworkUrl = "";
        duration = 0;
    }

    /**
     * Defaults are set first, then overwritten by the copy; a null audioItem, such as the
     * service's before its first track, keeps the defaults.
     */
    public AudioItemBuilder(AudioItem audioItem) {
        id = "";
        url = "";
        title = "";
        description = "";
        sourceType = AudioSourceType.URI;
        artist = "";
        album = "";
        artworkUrl = "";
        duration = 0;
        if (audioItem == null) {
            return;
        }
        id = audioItem.id;
        url = audioItem.url;
        title = audioItem.title;
        description = audioItem.description;
        sourceType = audioItem.sourceType;
        artist = audioItem.artist;
        album = audioItem.album;
        artworkUrl = audioItem.artworkUrl;
        duration = audioItem.duration;
    }

    /**
     * The builder itself is handed to the AudioItem constructor. It can be changed and built again
     * to make a new item.
     */
    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
