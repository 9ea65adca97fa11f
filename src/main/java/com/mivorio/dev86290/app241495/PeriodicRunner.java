package com.mivorio.dev86290.app241495;

import android.os.Handler;

/**
 * Class to periodically run a Runnable at a specified interval
 */
public final class PeriodicRunner
{
	Handler handler;
	int interval = 500;
	Runnable task;
	Runnable repeater;
	boolean running;

	/**
	 * Create a new PeriodicRunner using the default interval
	 *
	 * @param task Runnable task to periodically call
	 */
	public PeriodicRunner(final Runnable task)
	{
		// A null task leaves task and repeater null. The handler binds to the constructing
		// thread's Looper, and the default interval is 500 ms.
		if( task != null )
		{
			this.task = task;
			repeater = new PeriodicTick(this);
		}

		this.handler = new Handler();
	}
}
