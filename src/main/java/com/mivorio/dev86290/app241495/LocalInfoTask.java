package com.mivorio.dev86290.app241495;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Extracts the metadata of a file path or url on a background thread and delivers it, with the
 * source as its stream url, unless the task is cancelled. A source that cannot be read gives
 * MediaMetadata.empty().
 */
final class LocalInfoTask extends AsyncTask<String, Void, MediaMetadata> implements CancellableFuture
{
	private MediaMetadataListener listener;

	LocalInfoTask(final MediaMetadataListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected final MediaMetadata doInBackground(final String... params)
	{
		final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try
		{
			if( params[0].contains("://") )
				mmr.setDataSource(params[0], new HashMap<String, String>());
			else
				mmr.setDataSource(params[0]);
			return new MediaMetadataBuilder().title(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.artist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
				.album(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.year(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.duration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.genre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
				.streamUrl(params[0])
				.build();
		}
		catch( RuntimeException e )
		{
			return MediaMetadata.empty();
		}
		finally
		{
			try
			{
				mmr.release();
			}
			catch( Exception e )
			{
				// nothing left to free
			}
		}
	}

	@Override
	protected final void onCancelled()
	{
		listener = null;
	}

	@Override
	protected final void onPostExecute(final MediaMetadata result)
	{
		if( !isCancelled() && listener != null )
			listener.onMetadataLoaded(result);
	}
}
