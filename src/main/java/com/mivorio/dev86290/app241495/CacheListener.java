package com.mivorio.dev86290.app241495;

/**
 * Interface to receive callbacks when a cache entry is updated
 */
public interface CacheListener
	{
	/**
	 * key is the cache key of the changed entry; ServiceCacheListener treats it as a url.
	 */
	abstract void onEntryChanged( String key, CacheStatus entry );
	}
