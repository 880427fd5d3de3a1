/*
 * An immutable, ordered and parcelable triple of period, group and track indices. Equality,
 * hashing, ordering and the dotted text form all use the three fields, and the parcel constructor
 * reads them back in the order writeToParcel writes them.
 */
package com.alravo.core.abs;

import android.os.Parcel;
import android.os.Parcelable;

public final class StreamKey implements Comparable<StreamKey>, Parcelable {

    public final int periodIndex;
    public final int groupIndex;
    public final int trackIndex;

    /**
     * The no-argument form sets all three indices to -1, so it prints as -1.-1.-1.
     */
    public StreamKey() {
        trackIndex = -1;
        groupIndex = -1;
        periodIndex = -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (StreamKey.class != obj.getClass()) {
                return false;
            }
            StreamKey streamKey = (StreamKey) obj;
            if ((trackIndex == streamKey.trackIndex && groupIndex == streamKey.groupIndex) && periodIndex == streamKey.periodIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash folds the fields with a multiplier of 31: for 1.2.3 it is (1*31+2)*31+3 = 1026.
        return (((periodIndex * 31) + groupIndex) * 31) + trackIndex;
    }

    @Override
    public final int compareTo(StreamKey other) {
        // Ordering compares period first, then group, then track, so 0.5.9 sorts before 1.0.0.
        int periodDifference = periodIndex - other.periodIndex;
        if (periodDifference != 0) {
            return periodDifference;
        }
        int groupDifference = groupIndex - other.groupIndex;
        return groupDifference != 0 ? groupDifference : trackIndex - other.trackIndex;
    }

    @Override
    public final String toString() {
        return periodIndex + "." + groupIndex + "." + trackIndex;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(periodIndex);
        parcel.writeInt(groupIndex);
        parcel.writeInt(trackIndex);
    }

    public static final Creator<StreamKey> CREATOR = new StreamKeyCreator();

    /**
     * This must read in the same period, group, track order that writeToParcel uses, or the fields
     * come back swapped.
     */
    public StreamKey(Parcel parcel) {
        periodIndex = parcel.readInt();
        groupIndex = parcel.readInt();
        trackIndex = parcel.readInt();
    }
}
