package com.mivorio.dev86290.app241495;

/**
 * Receives the result of checking a live stream: its ICY url and the stream url it resolves to.
 */
interface StreamMetadataCallback
{
	void onMetadata(String icyUrl, String streamUrl);
}
