/*
 * Runnable that, when posted and run, asks the AudioService to play the URL captured at
 * construction.
 */
package com.mivorio.dev86290.app241495;

/**
 * Delayed task for play request
 */
final class PlayItemTask implements Runnable
{
	final String url;
	final AudioService service;

	PlayItemTask(final AudioService service, final String url)
	{
		this.service = service;
		this.url = url;
	}

	public final void run()
	{
		service.playItem(url);
	}
}
