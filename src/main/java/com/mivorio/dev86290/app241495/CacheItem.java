/*
 * A CacheItem is made either from a CacheItemBuilder or read back from a Parcel through CREATOR.
 * writeToParcel writes position, state name, cached flag and path in the same order the Parcel
 * constructor reads them, so the two must change together.
 */
package com.mivorio.dev86290.app241495;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio cache entry: saved position, state, whether the downloaded file is recorded, and
 * the path the download goes to.
 */
public final class CacheItem implements Parcelable
{
	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();

	final int position;
	final CacheStatus state;
	final boolean cached;
	final String path;

	CacheItem(final CacheItemBuilder builder)
	{
		this.position = builder.position;
		this.state = builder.state;
		this.cached = builder.cached;
		this.path = builder.path;
	}

	CacheItem(final Parcel in)
	{
		this.position = in.readInt();
		// The state travels as its constant name; valueOf throws IllegalArgumentException for a
		// name that is not a CacheStatus constant.
		this.state = CacheStatus.valueOf(in.readString());
		this.cached = in.readInt() != 0;
		this.path = in.readString();
	}

	public static CacheItem empty()
	{
		final CacheItemBuilder builder = new CacheItemBuilder();
		// Position -1 with state NONE marks an entry with nothing recorded.
		builder.position = -1;
		builder.state = CacheStatus.NONE;
		return builder.build();
	}

	public final boolean isCached()
	{
		return cached;
	}

	public final CacheStatus getStatus()
	{
		return state;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel out, final int flags)
	{
		out.writeInt(position);
		out.writeString(state.name());
		// The flag travels as 1 or 0 and is read back as true for any nonzero int.
		out.writeInt(cached ? 1 : 0);
		out.writeString(path);
	}
}
