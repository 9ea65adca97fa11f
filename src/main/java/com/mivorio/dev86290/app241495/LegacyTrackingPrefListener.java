/*
 * Listener that Analytics.setupPreferences installs when customTrackerEnabled is false and
 * legacyTrackerEnabled is true. It logs each change of the analytics checkbox, logging the disable
 * event before v.a().c() runs. newValue must be a Boolean. It returns true, so the preference
 * keeps the new value.
 */
package com.mivorio.dev86290.app241495;

import android.preference.Preference;

final class LegacyTrackingPrefListener implements Preference.OnPreferenceChangeListener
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
		PlaceholderTarget target = PlaceholderTargetHolder.instance;
		if ( !optOut )
			{
			Analytics.logEvent( "Analytics", "Enabled in Prefs", null );
			}
		return ( true );
		}
	}
