package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service's tracker (the app calls it under the name bn). Nothing is
 * sent anywhere: each screen and event is kept in {@link #hits} unless the app opted out
 * ({@link ap#b(boolean)}).
 */
public final class bn
	{
	/** "screen:<name>", "event:<category>/<action>/<label>/<value>" and "exception:<text>" */
	public final List<String> hits = new ArrayList<String>();

	/** Tracks a screen. */
	public final void c ( String screen )
		{
		send( "screen:" + screen );
		}

	/** Tracks an event. */
	public final void a ( String category, String action, String label, Long value )
		{
		send( "event:" + category + "/" + action + "/" + label + "/" + value );
		}

	public final void a ( boolean anonymizeIp )
		{
		}

	public final void b ( String appVersion )
		{
		}

	final synchronized void send ( String hit )
		{
		if ( !ap.optedOut )
			{
			hits.add( hit );
			}
		}
	}
