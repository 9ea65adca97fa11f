package com.mivorio.dev86290.app241495;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands a bound client the service itself.
 */
public final class AudioBinder extends Binder
{
	private final Service service;

	public AudioBinder(final Service service)
	{
		this.service = service;
	}

	public final Service getService()
	{
		return service;
	}
}
