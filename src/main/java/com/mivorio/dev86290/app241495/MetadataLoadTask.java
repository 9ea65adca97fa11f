package com.mivorio.dev86290.app241495;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;

/**
 * Extracts metadata on a background thread and delivers it on the main thread, unless the task is
 * cancelled first.
 */
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, MediaMetadata> implements CancellableFuture
	{
	/**
	 * Constructor for the task
	 * @param listener the listener that will receive the metadata when extraction is complete
	 */
	public MetadataLoadTask(MediaMetadataListener listener)
		{
		this.listener = listener;
		}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final MediaMetadata doInBackground(AssetFileDescriptor... params)
		{
		return ( extractMetadata( params ) );
		}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
		protected final void onCancelled()
			{
			// AsyncTask calls this instead of onPostExecute after a cancel. Dropping the listener
			// stops any later delivery.
			listener = null;
			}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(MediaMetadata result)
		{
		// Both cancellation and a missing listener suppress delivery.
		if ( !isCancelled() )
			{
			if ( listener != null )
				{
				listener.onMetadataLoaded( result );
				}
			}
		}

	/**
	 * Force synchronous extraction of metadata
	 * @param params the file to extract metadata from
	 * @return media metadata instance
	 */
	private static MediaMetadata extractMetadata ( AssetFileDescriptor ... params )
		{
		// At least one argument is required: only the first is read, and an empty call throws
		// ArrayIndexOutOfBoundsException.
		// only extract metadata if a file descriptor was given
		if ( params[0] != null )
			{
			android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
			try
				{
				// pull asset descriptor
				AssetFileDescriptor assetFount = params[0];
				
				// setup metadata retriever
				mmr.setDataSource( assetFount.getFileDescriptor(), assetFount.getStartOffset(), assetFount.getLength() );

				// pull track metadata
				MediaMetadataBuilder builder = new MediaMetadataBuilder();
				// Artist falls back to album artist when the artist tag is absent. Every other
				// field is passed on as returned, which may be null.
				return ( builder.title( mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_TITLE ) )
						.artist( ( mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST ) != null ) ?
								mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST ) :
									mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST ) )
						.album( mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM ) )
						.year( mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_YEAR ) )
						.duration( mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_DURATION ) )
						.genre( mmr.extractMetadata( android.media.MediaMetadataRetriever.METADATA_KEY_GENRE ) )
						.build() );
				}
			catch ( IllegalArgumentException e )
				{
				// After a caught failure, the finally block still releases the retriever and the
				// method returns empty metadata.
				e.printStackTrace();
				}
			catch ( RuntimeException e )
				{
				e.printStackTrace();
				}
			finally
				{
				// release retriever resources (declared to throw IOException since API 29)
				try { mmr.release(); } catch ( java.io.IOException e ) { e.printStackTrace(); }
				}
			}
		// Reached for a null descriptor or after a caught exception.
		return ( MediaMetadata.empty() );
		}

	/**
	 * Listener to receive the metadata
	 */
	private MediaMetadataListener listener;
	}
