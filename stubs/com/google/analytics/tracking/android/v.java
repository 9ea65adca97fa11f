package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics service's dispatcher (the app calls it under the name v). Hits stay
 * in their trackers: nothing is sent anywhere, so a dispatch has nothing to do.
 */
public final class v
	{
	private static final v instance = new v();

	public static v a ()
		{
		return ( instance );
		}

	/** Sets the dispatch period in seconds: there is nothing to dispatch. */
	public final void a ( int seconds )
		{
		}

	/** Dispatches now. */
	public final void c ()
		{
		}
	}
