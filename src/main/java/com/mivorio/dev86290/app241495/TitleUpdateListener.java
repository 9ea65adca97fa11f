package com.mivorio.dev86290.app241495;

/**
 * Listener responsible for updating the stream url of the current item
 */
final class TitleUpdateListener implements MediaMetadataListener
{
	final AudioService service;

	TitleUpdateListener(final AudioService service)
	{
		this.service = service;
	}

	/**
	 * Update the current item when a response is received
	 *
	 * @param mMetadata The track metadata returned by the extractor
	 */
	@Override
	public final void onMetadataLoaded(final MediaMetadata mMetadata)
	{
		// Null or the shared empty metadata leaves the item untouched. Otherwise the stream url is
		// replaced even if unchanged, and onTitleChecked always runs.
		if( mMetadata != null && mMetadata != MediaMetadata.empty() )
		{
			final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
			builder.streamUrl = mMetadata.getStreamUrl();
			service.currentItem = builder.build();
			service.updateCachedItem(service.getCacheKey());
			service.onItemChanged();
		}

		service.onTitleChecked();
	}
}
