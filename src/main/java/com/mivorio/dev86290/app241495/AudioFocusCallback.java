package com.mivorio.dev86290.app241495;

/**
 * A collection of callbacks relating to changes in audio focus
 * A service which implements this interface can respond to changes in audio focus received from Android
 * and adjust its playback accordingly
 */
public interface AudioFocusCallback
{
	/**
	 * Called when the app gains audio focus from Android
	 */
	public void onFocusGained();

	/**
	 * Called when the app loses audio focus from Android
	 *
	 * @param duckLevel If true the service should lower its playback volume level
	 */
	public void onFocusLost(boolean duckLevel);
}
