package com.mivorio.dev86290.app241495;

/**
 * This listener is responsible for responding to the receipt of an
 * ICY metadata response from the current stream
 */
final class MetadataListener implements StreamMetadataCallback
{
	final AudioService service;

	MetadataListener(final AudioService service)
	{
		this.service = service;
	}

	/**
	 * This callback is called when the service receives a response when checking if a stream url is still live.
	 *
	 * @param icyUrl The ICY metadata if this was a Shoutcast style radio stream
	 * @param streamUrl The current stream that the service is reading from
	 */
	@Override
	public final void onMetadata(final String icyUrl, final String streamUrl)
	{
		// The delay defaults to 10 seconds, and the network's metadata delay replaces it only when
		// it is at least that long. For example, a 5000 ms setting still waits 10000.
		long delay = 10000L;
		// The network type is read once, so the delay and the retry limit both use the same
		// network.
		final boolean wifi = NetworkUtils.isWifiConnected(service);

		// check for minimum delay
		if( (wifi ? AudioService.METADATA_DELAY_WIFI : AudioService.METADATA_DELAY_MOBILE) >= 10000L )
			delay = wifi ? AudioService.METADATA_DELAY_WIFI : AudioService.METADATA_DELAY_MOBILE;

		// Is there ICY metadata?
		if( icyUrl != null && !"".equals(icyUrl) && !"unspecified".equalsIgnoreCase(icyUrl) )
		{
			// Did we already know this stream?
			if( null == service.currentItem || !icyUrl.equals(service.currentItem.getStreamUrl()) )
			{
				// save the file stream url in the item and update the cached database too
				final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.streamUrl = icyUrl;
				service.currentItem = builder.build();
				service.updateCachedItem(service.getCacheKey());
				service.onItemChanged();
			}

			// Any valid ICY url counts as a live stream, whether or not the item changed.
			service.onIcyStreamFound();
		}
		else
		{
			// Is there a normal stream?
			if( streamUrl != null && !"".equals(streamUrl) && !"unspecified".equalsIgnoreCase(streamUrl) &&
				(null == service.currentItem || !streamUrl.equals(service.currentItem.getStreamUrl())) )
			{
				// save the file stream url in the item and update the cached database too
				final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.streamUrl = streamUrl;
				service.currentItem = builder.build();
				service.updateCachedItem(service.getCacheKey());
				service.onItemChanged();
			}

			// count the retry and use the retry delay
			++service.retryCount;
			// Without ICY metadata the check counts as a retry and uses the retry delay, capped at
			// one minute. For example, 90000 becomes 60000.
			delay = wifi ? AudioService.RETRY_DELAY_WIFI : AudioService.RETRY_DELAY_MOBILE;

			// but don't let the delay be too big
			if( delay > (60 * 1000) )
				delay = 60 * 1000;
		}

		service.clearMetadataTask();

		// Keep checking the stream until the retry limit for the current network type is reached
		final int maxTries = wifi ? AudioService.MAX_TRIES_WIFI : AudioService.MAX_TRIES_MOBILE;
		// Rechecks stop once retryCount reaches the current network's limit, or when there is no
		// current item. onMetadataChecked runs either way.
		if( service.retryCount < maxTries && service.currentItem != null )
			service.requestStreamInfoDelayed(service.currentItem.getUri(), delay);

		service.onMetadataChecked();
	}
}
