package com.mivorio.dev86290.app241495;

/**
 * Simple CacheListener which broadcasts the status change using the
 * local service broadcast mechanism
 */
final class LoaderResultForwarder implements CacheListener
{
	final AudioCacheLoaderReceiver receiver;

	LoaderResultForwarder(final AudioCacheLoaderReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void onEntryChanged(final String key, final CacheStatus status)
	{
		// Every change is broadcast first, then passed to the service's listener when one is set.
		receiver.service.broadcastStatus(key, status);
		if( receiver.service.listener != null )
			receiver.service.listener.onEntryChanged(key, status);
	}
}
