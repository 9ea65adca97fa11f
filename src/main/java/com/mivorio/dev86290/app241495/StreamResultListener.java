package com.mivorio.dev86290.app241495;

/**
 * This listener receives the stream check result for the AudioService
 * and starts playback when the stream is online
 */
final class StreamResultListener implements TrackInfoListener
{
	final AudioService service;

	StreamResultListener(final AudioService service)
	{
		this.service = service;
	}

	/**
	 * Receive the stream check result
	 * If it's not valid show a message, otherwise prepare the audio and start the service
	 *
	 * @param trackInfo Server response if valid
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		// Three distinct outcomes: an empty result or a released service shows an access error,
		// and an offline stream shows the offline message.
		if( trackInfo != null && trackInfo != TrackInfo.empty() )
		{
			if( trackInfo.isOnline() )
			{
				// Prepare is only posted while the service is not released.
				if( !service.released )
				{
					// Prepare will happen in the Runnable after a short delay.
					service.handler.postDelayed(service.prepareTask, 100);

					service.statusUpdater.update();
					service.startPlaybackService();
				}
				else
					service.showError(service.getString(R.string.error_accessing_audio_file));
			}
			else
				service.showError(service.getString(R.string.shoutcast_stream_offline));
		}
		else
			service.showError(service.getString(R.string.error_accessing_audio_file));
	}
}
