package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A loaded playlist's header, handed back in a LoadResult.
 */
public final class PlaylistInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();

    PlaylistInfo(Parcel in, byte unused) {
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    public int describeContents() {
        return 0;
    }
}
