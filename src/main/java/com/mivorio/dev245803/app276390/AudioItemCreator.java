/*
 * Lets Android rebuild AudioItem objects from a Parcel and create correctly typed arrays of them.
 */
package com.mivorio.dev245803.app276390;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
