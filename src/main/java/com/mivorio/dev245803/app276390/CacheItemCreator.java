/*
 * Parcelable creator that rebuilds CacheItem objects from a Parcel and allocates typed arrays of
 * them.
 */
package com.mivorio.dev245803.app276390;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem> {

    @Override
    public final CacheItem createFromParcel(Parcel in) {
        return new CacheItem(in);
    }

    @Override
    public final CacheItem[] newArray(int size) {
        return new CacheItem[size];
    }

}
