package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A loaded playlist's header, handed back in a LoadResult: its title, feed url and source.
 */
public final class PlaylistInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();

    final String title;
    final String url;
    final PlaylistSource source;

    PlaylistInfo(Parcel in, byte unused) {
        title = in.readString();
        url = in.readString();
        source = PlaylistSource.valueOf(in.readString());
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(url);
        out.writeString(source.name());
    }

    public int describeContents() {
        return 0;
    }
}
