/*
 * Wraps the Google Analytics library behind one shared instance. start binds the library and a
 * tracker to the application context, and trackView, trackEvent and setOptOut then forward to
 * them. Each forwarding method checks its library object for null, so calls made before start, or
 * while trackingEnabled is false, do nothing.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;

public final class AnalyticsTracker
	{
	public static AnalyticsTracker getInstance ()
		{
		return ( AnalyticsTrackerHolder.instance );
		}

	public final void start ( Context context )
		{
		// Read before appContext is assigned, so the opt-out callback, the dispatch setting and
		// the crash handler are installed only on a call made while appContext is still null.
		boolean doInit = ( appContext == null );
		if ( ( context != null ) && trackingEnabled )
			{
			appContext = context.getApplicationContext();
			tracker = com.google.analytics.tracking.android.ap.a( context );
			defaultTracker = tracker.a( "UA-XXXXXXXX-X" );
			defaultTracker.a( true );
			defaultTracker.b( "3.3.1" );
			}
		if ( doInit && ( defaultTracker != null ) )
			{
			setOptOutCallback( new TrackerOptOutCallback( this ) );
			com.google.analytics.tracking.android.v.a().a( 300 );
			// The current default handler is passed to the new one as it is replaced.
			Thread.setDefaultUncaughtExceptionHandler( new com.google.analytics.tracking.android.s( defaultTracker,
					com.google.analytics.tracking.android.v.a(), Thread.getDefaultUncaughtExceptionHandler(), appContext ) );
			}
		}

	/**
	 * Private constructor prevents instantiation from outside the holder
	 */
	private AnalyticsTracker ()
		{
		}

	/**
	 * Lets AnalyticsTrackerHolder build the single instance through the private constructor.
	 */
	AnalyticsTracker ( byte tag )
		{
		this();
		}

	public final void setOptOutCallback ( com.google.analytics.tracking.android.as callback )
		{
		if ( tracker != null )
			{
			tracker.a( callback );
			}
		}

	public final void trackView ( String view )
		{
		if ( ( defaultTracker != null ) && trackingEnabled )
			{
			defaultTracker.c( view );
			}
		}

	public final void trackEvent ( String eventCategory, String eventAction, String eventLabel, Long value )
		{
		if ( ( defaultTracker != null ) && trackingEnabled )
			{
			String label = eventLabel;
			// A null label becomes the package name; sendEmptyEvent passes "", which is not null
			// and is sent as is.
			if ( eventLabel == null )
				{
				label = "com.mivorio.dev86290.app241495";
				}
			defaultTracker.a( eventCategory, eventAction, label, value );
			}
		}

	public final void setOptOut ( boolean optedOut )
		{
		if ( tracker != null )
			{
			tracker.b( optedOut );
			}
		}

	public final void sendEmptyEvent ()
		{
		trackEvent( "", "", "", 0L );
		}

	/**
	 * Unless this is true, start binds nothing, and every other method here has no effect.
	 */
	private static boolean trackingEnabled = false;
	/**
	 * TrackerOptOutCallback reads this when it saves the preference.
	 */
	Context appContext = null;
	private com.google.analytics.tracking.android.ap tracker = null;
	private com.google.analytics.tracking.android.bn defaultTracker = null;
	}
