/*
 * Parcelable creator for StreamKey: createFromParcel leaves all reading to StreamKey's parcel
 * constructor, and newArray allocates an empty typed array of the requested size.
 */
package com.alravo.core.abs;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a StreamKey from a Parcel. */
public final class StreamKeyCreator implements Parcelable.Creator<StreamKey> {
    @Override
    public StreamKey createFromParcel(Parcel parcel) {
        return new StreamKey(parcel);
    }

    @Override
    public StreamKey[] newArray(int size) {
        return new StreamKey[size];
    }
}
