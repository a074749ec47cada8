package com.mivorio.dev245803.app276390;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the download cache; immutable, changed through a CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    /**
     * Used by Android to rebuild items that writeToParcel wrote.
     */
    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
    /** The path of the cached file. */
    final String filePath;
    /** The download progress. */
    final int progress;
    final CacheState state;
    final boolean cached;

    CacheItem(CacheItemBuilder builder) {
        filePath = builder.filePath;
        progress = builder.progress;
        state = builder.state;
        cached = builder.cached;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one without the other
     * misreads every later field.
     */
    CacheItem(Parcel in) {
        filePath = in.readString();
        progress = in.readInt();
        // The state travels by name, so an unknown or renamed constant throws here.
        state = CacheState.valueOf(in.readString());
        cached = in.readInt() != 0;
    }

    /** The item of a key the cache does not hold: no file, no progress, NONE. */
    static CacheItem empty() {
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.state = CacheState.NONE;
        return builder.build();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(filePath);
        out.writeInt(progress);
        // The state must not be null here, since its name is written.
        out.writeString(state.name());
        out.writeInt(cached ? 1 : 0);
    }
}
