/*
 * Opt-out callback that AnalyticsTracker.start registers. It stores the inverse of the library's
 * flag through Analytics.setAnalyticsEnabled, using the tracker's appContext; nothing is saved if
 * that context is null.
 */
package com.mivorio.dev86290.app241495;

final class TrackerOptOutCallback implements com.google.analytics.tracking.android.as
	{
	TrackerOptOutCallback( AnalyticsTracker analyticsTracker )
		{
		this.analyticsTracker = analyticsTracker;
		}

	@Override
	public final void a( boolean optedOut )
		{
		final boolean isAnalyticsEnabled = !optedOut;
		Analytics.setAnalyticsEnabled( analyticsTracker.appContext, isAnalyticsEnabled );
		}
	
	final AnalyticsTracker analyticsTracker;
	}
