package com.mivorio.dev86290.app241495;

/**
 * Delayed task for a stream info request
 */
final class StreamInfoRequestTask implements Runnable
{
	final String url;
	final AudioService service;

	StreamInfoRequestTask(final AudioService service, final String url)
	{
		this.service = service;
		this.url = url;
	}

	/**
	 * This requests stream info for url; it does not stop playback.
	 */
	public final void run()
	{
		service.requestStreamInfo(url);
	}
}
