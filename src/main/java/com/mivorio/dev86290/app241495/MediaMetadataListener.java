package com.mivorio.dev86290.app241495;

/**
 * Receives the MediaMetadata that a MetadataLoadTask or LocalInfoTask extracted.
 */
interface MediaMetadataListener
{
	void onMetadataLoaded(MediaMetadata metadata);
}
