package com.mivorio.dev86290.app241495;

/**
 * This listener responds to the receiving the result of a stream parse operation
 * If the stream parse finds the actual stream, playback of the item is scheduled
 */
final class StreamInfoListener implements TrackInfoListener
{
	final AudioService service;

	StreamInfoListener(final AudioService service)
	{
		this.service = service;
	}

	/**
	 * This callback is called when the parse operation completes
	 *
	 * @param trackInfo The TrackInfo result if the parse is successful, otherwise null
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		// The finished task is cleared before any playback or retry is scheduled below.
		service.clearStreamInfoTask(); // clean up

		long delay;

		// A null result, the shared empty TrackInfo, or a missing stream url all fall through to a
		// new stream info request.
		if( trackInfo != null && trackInfo != TrackInfo.empty() )
		{
			final String streamUrl = trackInfo.getStreamUrl();

			if( streamUrl != null && !"".equals(streamUrl) )
			{
				// Did we already know this information?
				if( null == service.currentItem || !streamUrl.equals(service.currentItem.getStreamUrl()) )
				{
					// save the file stream url in the item and update the cached database too
					final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.streamUrl = streamUrl;
					service.currentItem = builder.build();
					// Only a changed stream url rebuilds the item, updates the cache and notifies.
					service.updateCachedItem(service.getCacheKey());
					service.onItemChanged();
				}

				// Playback waits the wifi delay when wifi is connected, otherwise the mobile
				// delay.
				delay = NetworkUtils.isWifiConnected(service) ? AudioService.PLAY_DELAY_WIFI : AudioService.PLAY_DELAY_MOBILE;
				service.playItemDelayed(service.currentItem.getUri(), delay);
				return;
			}
		}

		// no valid stream, request the stream info again
		if( null != service.streamRequest )
			service.requestStreamInfo(service.streamRequest.getUri());
	}
}
