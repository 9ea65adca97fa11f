package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics service's activity tracker (the app calls it under the name n).
 * Nothing is sent anywhere: screens and events go to one local {@link bn} tracker that keeps them.
 */
public final class n
	{
	private static final n instance = new n();

	private final bn tracker = new bn();

	public static n a ()
		{
		return ( instance );
		}

	/** Starts tracking for the app: the tracker needs nothing from the context. */
	public final void a ( Context context )
		{
		}

	/** An activity started: its screen is tracked under the activity's class name. */
	public final void a ( Activity activity )
		{
		tracker.c( activity.getClass().getCanonicalName() );
		}

	/** An activity stopped: nothing is held back to send, so there is nothing to do. */
	public final void b ( Activity activity )
		{
		}

	/** @return the tracker that keeps the screens and events */
	public final bn b ()
		{
		return ( tracker );
		}
	}
