package com.mivorio.dev86290.app241495;

/**
 * Receives the TrackInfo that a RemoteInfoTask read for a stream.
 */
interface TrackInfoListener
{
	/**
	 * @param trackInfo The info read, or TrackInfo.empty() when none could be read
	 */
	void onTrackInfo(TrackInfo trackInfo);
}
