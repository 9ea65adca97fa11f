/*
 * Cache listener that relays each entry change for a URL key to the AudioCacheService. It first
 * broadcasts the status, then forwards the change to the service's own listener when one is set.
 */
package com.mivorio.dev86290.app241495;

final class ServiceCacheListener implements CacheListener
	{
	ServiceCacheListener ( AudioCacheService audioCacheService )
		{
		this.service = audioCacheService;
		}

	final AudioCacheService service;

	@Override
	public final void onEntryChanged ( String url, CacheStatus newEntry )
		{
		this.service.broadcastStatus( url, newEntry );
		if ( this.service.listener != null )
			{
			this.service.listener.onEntryChanged( url, newEntry );
			}
		}
	}
