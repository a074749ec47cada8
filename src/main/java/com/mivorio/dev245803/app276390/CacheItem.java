package com.mivorio.dev245803.app276390;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the download cache; immutable, changed through a CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
    /** The path of the cached file. */
    final String title;
    /** The download progress. */
    final int position;
    final CacheState type;
    final boolean cached;

    CacheItem(CacheItemBuilder builder) {
        title = builder.title;
        position = builder.position;
        type = builder.type;
        cached = builder.cached;
    }

    CacheItem(Parcel in) {
        title = in.readString();
        position = in.readInt();
        type = CacheState.valueOf(in.readString());
        cached = in.readInt() != 0;
    }

    /** The item of a key the cache does not hold: no file, no progress, NONE. */
    static CacheItem empty() {
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.type = CacheState.NONE;
        return builder.build();
    }

    public CacheState getState() {
        return type;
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
        out.writeString(title);
        out.writeInt(position);
        out.writeString(type.name());
        out.writeInt(cached ? 1 : 0);
    }
}
