package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service's entry point (the app calls it under the name ap): hands
 * out one local {@link bn} tracker per tracking id and keeps the app's opt-out flag. Nothing is
 * sent anywhere.
 */
public final class ap
	{
	private static ap instance;

	static boolean optedOut = false;

	private final Map<String, bn> trackers = new HashMap<String, bn>();

	public static synchronized ap a ( Context context )
		{
		if ( instance == null )
			{
			instance = new ap();
			}
		return ( instance );
		}

	/** @return the tracker for a tracking id */
	public final synchronized bn a ( String trackingId )
		{
		bn tracker = trackers.get( trackingId );
		if ( tracker == null )
			{
			tracker = new bn();
			trackers.put( trackingId, tracker );
			}
		return ( tracker );
		}

	/** Tells the callback whether the app is opted out. */
	public final void a ( as callback )
		{
		callback.a( optedOut );
		}

	/** Sets whether the app is opted out: while it is, trackers keep nothing. */
	public final void b ( boolean optOut )
		{
		optedOut = optOut;
		}
	}
