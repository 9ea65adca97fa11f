/*
 * Parcelable creator that rebuilds AudioItem objects through AudioItem's Parcel constructor and
 * allocates typed arrays.
 */
package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem>
{
	public final AudioItem createFromParcel(final Parcel in) { return new AudioItem(in); }

	public final AudioItem[] newArray(final int size) { return new AudioItem[size]; }
}
