/*
 * Keeps one CacheItem per key, an item URI, in a HashMap and answers the CacheStore queries from
 * it. A key it does not hold reads as CacheItem.empty(), so a query never yields null. Each setter
 * copies the current item, or the empty one, into a CacheItemBuilder, changes one or two fields
 * and stores the rebuilt item. setItem and setStatus also call the listener; progress, download
 * flag and path changes do not. The parcel form is an entry count followed by key and item pairs,
 * which the Parcel constructor reads back in the same order.
 */
package com.mivorio.dev245803.app276390;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The download cache: the CacheItem of each item URI. A setter makes the entry a key does not
 * have yet; status changes are told to the listener. Only the entries are parcelled.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    private final Map<String, CacheItem> items = new HashMap<>();
    /**
     * Null until setListener; statusChanged skips the call then.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads exactly the layout writeToParcel produces: an int count n, then n key strings, each
     * followed by its CacheItem. A count of zero or less leaves the map empty; the byte argument
     * is never read.
     */
    AudioCacheMap(Parcel in, byte unused) {
        for (int n = in.readInt(); n > 0; n--) {
            items.put(in.readString(), new CacheItem(in));
        }
    }

    @Override
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A missing key falls back to the empty item, so isDownloaded, getStatus and getFilePath
        // read its fields; contains is the only way to tell a real entry from a missing one.
        return (item != null) ? item : CacheItem.empty();
    }

    /** Not the app's cache folder, which the feed database clears. */
    @Override
    public String getCacheDirectory() {
        return Environment.getExternalStorageDirectory()
                + "/Android/data/com.mivorio.dev245803.app276390/audio";
    }

    @Override
    public boolean contains(String key) {
        return items.containsKey(key);
    }

    @Override
    public boolean isDownloaded(String key) {
        return getItem(key).cached;
    }

    @Override
    public CacheState getStatus(String key) {
        return getItem(key).state;
    }

    @Override
    public String getFilePath(String key) {
        return getItem(key).filePath;
    }

    @Override
    public String getMimeType(String key) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(getFilePath(key)));
        // MimeTypeMap returns null for an unknown extension, which callers get as an empty string
        // instead.
        return (type != null) ? type : "";
    }

    /** A new file in the cache directory, named uniquely, with the extension of the key. */
    @Override
    public String createFilePath(String key) {
        // Example: a key ending in episode.mp3 gives "mp3", so the path is the cache directory, a
        // slash, a random UUID and ".mp3"; a key with no extension gets the bare UUID.
        String extension = MimeTypeMap.getFileExtensionFromUrl(key);
        return getCacheDirectory() + "/" + UUID.randomUUID()
                + (extension.length() > 0 ? "." + extension : "");
    }

    @Override
    public void setProgress(String key, int progress) {
        // Only the progress changes, and the listener is not told.
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.progress = progress;
        items.put(key, builder.build());
    }

    @Override
    public void setItem(String key, int progress, CacheState state) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.progress = progress;
        builder.state = state;
        items.put(key, builder.build());
        // The listener is called after the map is updated, so a listener that reads getStatus
        // already sees the new state.
        statusChanged(key, state);
    }

    @Override
    public void setStatus(String key, CacheState state) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.state = state;
        items.put(key, builder.build());
        statusChanged(key, state);
    }

    @Override
    public void setDownloaded(String key, boolean downloaded) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.cached = downloaded;
        items.put(key, builder.build());
    }

    @Override
    public void setFilePath(String key, String path) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.filePath = path;
        items.put(key, builder.build());
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    private void statusChanged(String key, CacheState state) {
        if (listener != null) {
            listener.onStatusChanged(key, state);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes first so the reading constructor knows how many key and item pairs
        // follow.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
