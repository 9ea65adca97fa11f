/*
 * Parcelable.Creator that rebuilds an AudioCacheMap from a Parcel through its tagged constructor
 * and creates typed AudioCacheMap arrays of the requested size.
 */
package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheMapCreator implements Parcelable.Creator
	{
	@Override
	public final Object createFromParcel( Parcel parcel )
		{
		return ( new AudioCacheMap( parcel, (byte) 0 ) );
		}

	@Override
	public final Object[] newArray( int size )
		{
		return ( new AudioCacheMap[size] );
		}
	}
