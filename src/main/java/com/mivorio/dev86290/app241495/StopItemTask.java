package com.mivorio.dev86290.app241495;

/**
 * Delayed task for a stream info request
 */
final class StopItemTask implements Runnable
{
	final String url;
	final AudioService service;

	StopItemTask(final AudioService service, final String url)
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
