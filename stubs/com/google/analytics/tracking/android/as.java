package com.google.analytics.tracking.android;

/**
 * Stand-in for the analytics service's opt-out callback (the app calls it under the name as).
 */
public interface as
	{
	/** @param optedOut whether the app is opted out of analytics */
	void a ( boolean optedOut );
	}
