package com.mivorio.dev86290.app241495;

/**
 * Store of cached information about audio
 */
public interface AudioCacheStore
	{
	/**
	 * Every value is addressed by a string key; the getters, hasKey and removeKey all share one
	 * key space.
	 */
	public abstract String getStringValue( String key );

	public abstract int getInt( String key );

	public abstract CacheStatus getEntry( String key );

	public abstract String getMimeType( String key );

	public abstract String getFilePath( String key );

	public abstract CacheItem getItem( String key );

	public abstract void putInt( String key, int value );

	public abstract void putString( String key, String value );

	public abstract void putBoolean( String key, boolean value );

	public abstract void putEntry( String key, CacheStatus entry );

	public abstract void putEntryWithInt( String key, int value, CacheStatus entry );

	public abstract boolean hasKey( String key );

	public abstract boolean removeKey( String key );

	/**
	 * Registered listeners receive onEntryChanged when an entry under a key is updated.
	 */
	public abstract void addListener( CacheListener cacheListener );

	public abstract String getCacheRoot();
	}
