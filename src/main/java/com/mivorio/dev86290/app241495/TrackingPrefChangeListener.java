/*
 * Applies the analytics checkbox to both AnalyticsTracker and the library instance for the
 * preference's context; newValue must be a Boolean. Disabling logs its event before opting out,
 * and enabling logs after, so each event is logged while opt-out is off. Returning true lets the
 * checkbox keep the new value.
 */
package com.mivorio.dev86290.app241495;

import android.preference.Preference;

final class TrackingPrefChangeListener implements Preference.OnPreferenceChangeListener
	{
	/* (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
	 */
	@Override
	public final boolean onPreferenceChange ( Preference preference, Object newValue )
		{
		final boolean optOut = !( (Boolean) newValue );
		if ( optOut )
			{
			Analytics.logEvent( "Analytics", "Disabled in Prefs", null );
			com.google.analytics.tracking.android.v.a().c();
			}
		AnalyticsTracker.getInstance().setOptOut( optOut );
		com.google.analytics.tracking.android.ap.a( preference.getContext() ).b( optOut );
		if ( !optOut )
			{
			Analytics.logEvent( "Analytics", "Enabled in Prefs", null );
			}
		return ( true );
		}
	}
