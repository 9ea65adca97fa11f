package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator that rebuilds PlaylistInfo objects from a Parcel.
 */
final class PlaylistInfoCreator implements Parcelable.Creator {
    /**
     * Returns the parcelable root object.
     *
     * @param source The Parcel used for unmarshalling the object.
     * @return The newly-created root parcelable object.
     */
    @Override
    public final Object createFromParcel(Parcel source) {
        // The extra byte argument only picks this constructor overload; zero is always passed.
        return new PlaylistInfo(source, (byte) 0);
    }

    /**
     * Returns an array of the given parcelable root objects.
     *
     * @param size The number of root objects to create.
     * @return The array of objects.
     */
    @Override
    public final Object[] newArray(int size) {
        return new PlaylistInfo[size];
    }
}
