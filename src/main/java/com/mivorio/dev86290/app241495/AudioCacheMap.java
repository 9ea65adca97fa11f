/*
 * Holds one immutable CacheItem per audio url. Each setter copies the current item, or an empty
 * one, into a CacheItemBuilder, changes one field and puts the rebuilt item back. So a CacheItem
 * handed out earlier never changes. Reads of an unknown key get CacheItem.empty() defaults, never
 * null. The parcel form is a count followed by key and item pairs, which AudioCacheSaver and
 * AudioCacheLoader store in a file.
 */
package com.mivorio.dev86290.app241495;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache store: one CacheItem per key (the audio url). Synchronized, since
 * CacheCleanupTask calls it from a background thread; the listener is told outside the lock.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable
{
	/**
	 * Android uses this to rebuild a map from a parcel, for example when AudioCacheSaver calls
	 * getParcelableExtra.
	 */
	public static final Parcelable.Creator CREATOR = new CacheMapCreator();

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() { }

	/**
	 * Reads the pairs in the order writeToParcel wrote them; a count of 0 gives an empty map.
	 */
	AudioCacheMap(final Parcel in, final byte unused)
	{
		for (int count = in.readInt(); count > 0; count--) {
			final String key = in.readString();
			items.put(key, new CacheItem(in));
		}
	}

	/**
	 * Callers must hold the lock. Every caller is a synchronized method or block.
	 */
	private CacheItemBuilder edit(final String key)
	{
		final CacheItem item = items.get(key);
		return new CacheItemBuilder(item != null ? item : CacheItem.empty());
	}

	private CacheItem peek(final String key)
	{
		final CacheItem item;
		synchronized (this) {
			item = items.get(key);
		}
		return item != null ? item : CacheItem.empty();
	}

	/** The saved playback position in ms, -1 when none. */
	@Override
	public final int getSavedPosition(final String key) { return peek(key).position; }

	@Override
	public final CacheStatus getStatus(final String key) { return peek(key).state; }

	/** The local file a download of key goes to, under the cache root. */
	@Override
	public final String getDownloadPath(final String key)
	{
		// If the key's hashCode is 255 and guessFileName returns show.mp3, the path is
		// <root>/ff_show.mp3. The hash prefix keeps two urls with the same file name apart.
		return getCacheRoot() + "/" + Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
	}

	@Override
	public final String getFilePath(final String key) { return peek(key).path; }

	@Override
	public final CacheItem getItem(final String key) { return peek(key); }

	@Override
	public final synchronized void setSavedPosition(final String key, final int value)
	{
		final CacheItemBuilder builder = edit(key);
		builder.position = value;
		items.put(key, builder.build());
	}

	@Override
	public final synchronized void setFilePath(final String key, final String value)
	{
		final CacheItemBuilder builder = edit(key);
		builder.path = value;
		items.put(key, builder.build());
	}

	@Override
	public final synchronized void setCached(final String key, final boolean value)
	{
		final CacheItemBuilder builder = edit(key);
		builder.cached = value;
		items.put(key, builder.build());
	}

	@Override
	public final void setStatus(final String key, final CacheStatus entry)
	{
		final CacheListener listener;
		synchronized (this) {
			final CacheItemBuilder builder = edit(key);
			builder.state = entry;
			items.put(key, builder.build());
			listener = this.listener;
		}
		if (listener != null)
			listener.onEntryChanged(key, entry);
	}

	@Override
	public final void setPositionAndStatus(final String key, final int value, final CacheStatus entry)
	{
		setSavedPosition(key, value);
		setStatus(key, entry);
	}

	/**
	 * True for any key ever written, even one whose item still holds default values.
	 */
	@Override
	public final synchronized boolean hasKey(final String key) { return items.containsKey(key); }

	/** Whether the downloaded file of key is recorded. */
	@Override
	public final boolean isCached(final String key) { return peek(key).cached; }

	@Override
	public final synchronized void setListener(final CacheListener cacheListener) { this.listener = cacheListener; }

	@Override
	public final String getCacheRoot()
	{
		// Lies on external storage, unlike the private file that AudioCacheSaver and
		// AudioCacheLoader use for the map itself.
		return Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev86290.app241495/cache/audio";
	}

	@Override
	public final int describeContents() { return 0; }

	@Override
	public final synchronized void writeToParcel(final Parcel out, final int flags)
	{
		// Written under the lock so the count matches the number of pairs that follow. The reader
		// does not depend on HashMap order.
		out.writeInt(items.size());
		for (final Map.Entry<String, CacheItem> entry : items.entrySet()) {
			out.writeString(entry.getKey());
			entry.getValue().writeToParcel(out, flags);
		}
	}
}
