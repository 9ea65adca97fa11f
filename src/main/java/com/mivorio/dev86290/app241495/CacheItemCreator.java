/*
 * Parcelable creator that rebuilds CacheItem objects through CacheItem's Parcel constructor and
 * allocates typed arrays.
 */
package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator<CacheItem>
{
	public final CacheItem createFromParcel(final Parcel in) { return new CacheItem(in); }

	public final CacheItem[] newArray(final int size) { return new CacheItem[size]; }
}
