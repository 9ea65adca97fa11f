package com.mivorio.dev86290.app241495;

import android.view.View;

/**
 * The host of an ad network panel ({@link SlideInPanel#host}): swaps the next network into the
 * control panel's place.
 */
public interface AdNetworkListener
	{
	void resetPosition ();

	void loadNextNetwork ( View controlPanel );
	}
