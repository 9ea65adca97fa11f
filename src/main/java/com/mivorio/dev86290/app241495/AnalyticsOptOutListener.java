/*
 * Opt-out callback that Analytics.setupPreferences hands to the library. When the library reports
 * a change, it stores the inverse under enable_analytics, the key that isAnalyticsEnabled reads,
 * and sets the checkbox to match so the screen and the stored value agree.
 */
package com.mivorio.dev86290.app241495;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class AnalyticsOptOutListener implements com.google.analytics.tracking.android.as
	{
	final SharedPreferences preferences;
	final CheckBoxPreference preferenceView;

	AnalyticsOptOutListener ( SharedPreferences prefs, CheckBoxPreference preference )
		{
		this.preferences = prefs;
		this.preferenceView = preference;
		}

	@Override
	public final void a ( boolean optOut )
		{
		final boolean enableAnalytics = !optOut;
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean( "enable_analytics", enableAnalytics );
		editor.commit();
		this.preferenceView.setChecked( enableAnalytics );
		}
	}
