/*
 * Holds the single AnalyticsTracker, created when this class is first initialized and returned by
 * getInstance.
 */
package com.mivorio.dev86290.app241495;

final class AnalyticsTrackerHolder
	{
	public static final AnalyticsTracker instance = new AnalyticsTracker( (byte) 0 );
	}
