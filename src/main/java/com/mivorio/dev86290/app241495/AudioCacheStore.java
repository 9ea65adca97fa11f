package com.mivorio.dev86290.app241495;

/**
 * Store of cached information about audio
 */
public interface AudioCacheStore
	{
	/**
	 * Every value is addressed by a string key; the getters, hasKey and isCached all share one
	 * key space.
	 */
	public abstract int getSavedPosition( String key );

	public abstract CacheStatus getStatus( String key );

	public abstract String getDownloadPath( String key );

	public abstract String getFilePath( String key );

	public abstract CacheItem getItem( String key );

	public abstract void setSavedPosition( String key, int value );

	public abstract void setFilePath( String key, String value );

	public abstract void setCached( String key, boolean value );

	public abstract void setStatus( String key, CacheStatus entry );

	public abstract void setPositionAndStatus( String key, int value, CacheStatus entry );

	public abstract boolean hasKey( String key );

	public abstract boolean isCached( String key );

	/**
	 * The one listener set here receives onEntryChanged when an entry under a key is updated.
	 */
	public abstract void setListener( CacheListener cacheListener );

	public abstract String getCacheRoot();
	}
