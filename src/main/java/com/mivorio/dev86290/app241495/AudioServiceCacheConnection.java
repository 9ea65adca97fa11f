package com.mivorio.dev86290.app241495;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Interface for communicating with service connection events
 * The AudioService can use this to detect when the AudioCacheService is online
 */
final class AudioServiceCacheConnection implements ServiceConnection
{
	final AudioService service;

	AudioServiceCacheConnection(final AudioService service)
	{
		this.service = service;
	}

	/**
	 * The AudioCacheService connected and is available for client use
	 *
	 * @param className ComponentName of the service connected
	 * @param service Binder implementing AudioBinder
	 */
	@Override
	public final void onServiceConnected(ComponentName className,
										 IBinder service)
	{
		// The binder must be an AudioBinder wrapping an AudioCacheService; any other binder
		// throws ClassCastException.
		this.service.cacheService = ((AudioCacheService)(((AudioBinder)service).getService()));
		this.service.cacheServiceBound = true;
	}

	/**
	 * The AudioCacheService disconnected and is no longer available for client use
	 *
	 * @param className ComponentName of the service disconnecting
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// Both the flag and the reference are cleared, so a check of either one sees the cache
		// service as gone.
		this.service.cacheServiceBound = false;
		this.service.cacheService = null;
	}
}
