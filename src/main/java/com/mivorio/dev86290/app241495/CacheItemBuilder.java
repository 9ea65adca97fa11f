/*
 * Mutable holder for a CacheItem's position, state, cached flag and path; build() hands it to
 * CacheItem's constructor. state starts null and path empty.
 */
package com.mivorio.dev86290.app241495;

public final class CacheItemBuilder
{
	int position;
	CacheStatus state;
	boolean cached;
	String path = "";

	public CacheItemBuilder() { }

	public CacheItemBuilder(final CacheItem cacheItem) {
		this.position = cacheItem.position;
		this.state = cacheItem.state;
		this.cached = cacheItem.cached;
		this.path = cacheItem.path;
	}

	public final CacheItem build()
	{
		return new CacheItem(this);
	}
}
