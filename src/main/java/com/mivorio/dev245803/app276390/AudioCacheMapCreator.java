/*
 * Lets Android rebuild AudioCacheMap objects from a Parcel and create correctly typed arrays of
 * them.
 */
package com.mivorio.dev245803.app276390;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
