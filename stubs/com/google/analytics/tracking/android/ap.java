package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics service's entry point (the app calls it under the name ap): hands
 * out one local {@link bn} tracker for every tracking id and keeps the app's opt-out flag.
 * Nothing is sent anywhere.
 */
public final class ap
	{
	private static final ap instance = new ap();

	static boolean optedOut = false;

	private final bn tracker = new bn();

	public static ap a ( Context context )
		{
		return ( instance );
		}

	/** @return the tracker for a tracking id */
	public final bn a ( String trackingId )
		{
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
