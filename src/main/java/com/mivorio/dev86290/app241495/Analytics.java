package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Sends each call to every tracker whose static flag is set. With the flags as set here, only the
 * analyticsEnabled branches run.
 */
public final class Analytics
	{
	// Toggle Google Analytics
	private static boolean analyticsEnabled = true;

	// Toggle the secondary tracker
	private static boolean customTrackerEnabled = false;

	// Toggle the placeholder tracker
	private static boolean legacyTrackerEnabled = false;

	/**
	 * @return true if any tracking system is enabled
	 */
	static boolean isEnabled ()
		{
		// setupPreferences uses this check, so when every flag is false the analytics preferences
		// are never added.
		return ( analyticsEnabled || customTrackerEnabled || legacyTrackerEnabled );
		}

	/**
	 * Report that the activity stopped
	 * @param activity the current activity
	 */
	static void reportActivityStop ( Activity activity )
		{
		if ( analyticsEnabled )
			{
			com.google.analytics.tracking.android.n.a().b( activity );
			}
		if ( customTrackerEnabled )
			{
			AnalyticsTracker.getInstance().sendEmptyEvent();
			}
		if ( legacyTrackerEnabled )
			{
			PlaceholderTarget target = PlaceholderTargetHolder.instance;
			}
		}

	/**
	 * Notify analytics tracking library that we are tracking a new screen/activity
	 * @param activity the current activity
	 * @param screenTitle the text description of this screen
	 */
	static void trackScreen ( Activity activity, String screenTitle )
		{
		if ( analyticsEnabled )
			{
			com.google.analytics.tracking.android.n.a().a( activity );
			}
		if ( customTrackerEnabled )
			{
			AnalyticsTracker.getInstance().trackView( screenTitle );
			}
		if ( legacyTrackerEnabled )
			{
			PlaceholderTarget target = PlaceholderTargetHolder.instance;
			}
		}

	/**
	 * Initialize the analytics tracking system
	 * @param appContext the application context
	 */
	static void initialize ( Context appContext )
		{
		if ( analyticsEnabled )
			{
			com.google.analytics.tracking.android.n.a().a( appContext );
			com.google.analytics.tracking.android.ap.a( appContext ).b( !isAnalyticsEnabled( appContext ) );
			}
		if ( customTrackerEnabled )
			{
			AnalyticsTracker.getInstance().start( appContext );
			}
		if ( legacyTrackerEnabled )
			{
			PlaceholderTarget target = PlaceholderTargetHolder.instance;
			}
		}

	/**
	 * Track when an ad is clicked
	 */
	static void trackAdMobClick ()
		{
		// The label is null, so the first tracker receives null, while the custom tracker replaces
		// it with the package name.
		logEvent( "AdMob", "Clicked", null );
		}

	/**
	 * Track when an ad is received
	 */
	static void trackAdMobReceived ()
		{
		logEvent( "AdMob", "Received", null );
		}

	/**
	 * Track when an ad fails and no ad is displayed
	 */
	static void trackAdMobFailed ()
		{
		logEvent( "AdMob", "Failed (Nothing Received)", null );
		}

	/**
	 * Log and track an analytics events
	 * @param category the Category property for the event
	 * @param eventAction the Action property for the event
	 * @param eventLabel the Label property for the event
	 */
	static void logEvent ( String category, String eventAction, String eventLabel )
		{
		// Each tracker checks its own flag, so both calls are made here without a check.
		trackEvent( category, eventAction, eventLabel );
		trackCustomEvent( category, eventAction, eventLabel );
		if ( legacyTrackerEnabled )
			{
			PlaceholderTarget target = PlaceholderTargetHolder.instance;
			}
		}

	/**
	 * Track a view/screen
	 * @param eventTitle the unique label for this view
	 */
	static void trackView ( String eventTitle )
		{
		if ( analyticsEnabled )
			{
			com.google.analytics.tracking.android.n.a().b().c( eventTitle );
			}
		}

	/**
	 * Track an event
	 * @param eventCategory category identifier
	 * @param eventAction action identifier
	 * @param eventLabel label for this event
	 */
	static void trackEvent ( String eventCategory, String eventAction, String eventLabel )
		{
		if ( analyticsEnabled )
			{
			com.google.analytics.tracking.android.n.a().b().a( eventCategory, eventAction, eventLabel, null );
			}
		}

	/**
	 * Check if analytics sending is enabled
	 * @param appContext the application context
	 * @return true if analytics sending is enabled
	 */
	static boolean isAnalyticsEnabled ( Context appContext )
		{
		// Returns false when there is no context or no preferences. Returns true when the key has
		// never been written.
		boolean isAnalyticsEnabled = false;
		if ( appContext != null )
			{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( appContext );
			if ( prefs != null )
				{
				// A missing key reads as enabled, so analytics is on until the user turns it off.
				isAnalyticsEnabled = prefs.getBoolean( "enable_analytics", true );
				}
			}
		return ( isAnalyticsEnabled );
		}

	/**
	 * Enable or disable analytics event transmission
	 * @param appContext the application context
	 * @param enable whether to enable or disable analytics
	 */
	static void setAnalyticsEnabled ( Context appContext, boolean enable )
		{
		if ( appContext != null )
			{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( appContext );
			if ( prefs != null )
				{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean( "enable_analytics", enable );
				// commit() writes synchronously. This is the same key that isAnalyticsEnabled and
				// the opt-out listeners use.
				editor.commit();
				}
			}
		}

	/**
	 * Setup preferences for analytics system
	 * @param preferenceScreen the preference screen to initialize
	 */
	static void setupPreferences ( SherlockPreferenceActivity preferenceScreen )
		{
		if ( isEnabled() )
			{
			preferenceScreen.addPreferencesFromResource( R.xml.analytics_prefs );
			// The cast assumes the resource defines this key as a CheckBoxPreference; any other
			// preference type throws ClassCastException.
			CheckBoxPreference enableAnalytics = (CheckBoxPreference) preferenceScreen.findPreference( "enable_analytics" );
			if ( enableAnalytics != null )
				{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( preferenceScreen );
				if ( prefs != null )
					{
					AnalyticsOptOutListener optOutListener = new AnalyticsOptOutListener( prefs, enableAnalytics );
					// At most one change listener is installed: the custom tracker takes priority
					// over the legacy one, and the legacy one over the first tracker.
					if ( customTrackerEnabled )
						{
						AnalyticsTracker.getInstance().setOptOutCallback( optOutListener );
						enableAnalytics.setOnPreferenceChangeListener( new TrackingPrefChangeListener() );
						}
					else if ( legacyTrackerEnabled )
						{
						PlaceholderTarget target = PlaceholderTargetHolder.instance;
						enableAnalytics.setOnPreferenceChangeListener( new LegacyTrackingPrefListener() );
						}
					else if ( analyticsEnabled )
						{
						enableAnalytics.setOnPreferenceChangeListener( new TrackingPrefChangeListener() );
						}
					}
				}
			}
		}

	/**
	 * Track a custom analytics event
	 * @param eventCategory category identifier
	 * @param eventAction action identifier
	 * @param eventLabel label for this event
	 */
	static void trackCustomEvent ( String eventCategory, String eventAction, String eventLabel )
		{
		if ( customTrackerEnabled )
			{
			AnalyticsTracker.getInstance().trackEvent( eventCategory, eventAction, eventLabel, null );
			}
		}
	}
