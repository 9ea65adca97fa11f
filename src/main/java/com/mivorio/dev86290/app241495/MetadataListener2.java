package com.mivorio.dev86290.app241495;

/**
 * Receives the MediaMetadata that a MetadataLoadTask or LocalInfoTask extracted.
 */
interface MetadataListener2
{
	void onMetadataLoaded(MediaMetadata metadata);
}
