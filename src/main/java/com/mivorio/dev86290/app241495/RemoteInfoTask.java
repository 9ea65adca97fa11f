package com.mivorio.dev86290.app241495;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's info on a background thread: the stream url (the first entry when the url
 * serves a .pls or .m3u playlist, else the url answering), its icy-url header, and the status line
 * of the server's 7.html page. A server without that page counts as online when the stream
 * answered. The result goes to a TrackInfoListener, or as (icy url, stream url) to a
 * StreamMetadataCallback, unless the task is cancelled.
 */
final class RemoteInfoTask extends AsyncTask<String, Void, TrackInfo> implements CancellableFuture
{
	private TrackInfoListener listener;
	private StreamMetadataCallback callback;

	RemoteInfoTask(final TrackInfoListener listener)
	{
		this.listener = listener;
	}

	RemoteInfoTask(final StreamMetadataCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected final TrackInfo doInBackground(final String... params)
	{
		try
		{
			final HttpURLConnection connection = open(new URL(params[0]));
			final String icyUrl = connection.getHeaderField("icy-url");
			final String type = connection.getContentType();
			final boolean answered = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			String streamUrl = connection.getURL().toString();
			if( type != null && (type.contains("scpls") || type.contains("mpegurl") || type.startsWith("text/")) )
			{
				for( String line : read(connection).split("\n") )
				{
					line = line.trim();
					if( line.startsWith("File") && line.indexOf('=') > 0 )
						line = line.substring(line.indexOf('=') + 1).trim();
					if( !line.startsWith("#") && line.contains("://") )
					{
						streamUrl = line;
						break;
					}
				}
			}
			connection.disconnect();

			String[] fields;
			try
			{
				final HttpURLConnection status = open(new URL(new URL(streamUrl), "/7.html"));
				fields = read(status).replaceAll("<[^>]*>", "").trim().split(",", 7);
				status.disconnect();
			}
			catch( IOException e )
			{
				fields = new String[] { "0", answered ? "1" : "0" };
			}
			return new TrackInfo(streamUrl, icyUrl != null ? icyUrl : "", fields);
		}
		catch( IOException e )
		{
			return TrackInfo.empty();
		}
	}

	private static HttpURLConnection open(final URL url) throws IOException
	{
		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Shoutcast servers give their status page to browsers only.
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection;
	}

	private static String read(final HttpURLConnection connection) throws IOException
	{
		final StringBuilder sb = new StringBuilder();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try
		{
			for( String line; (line = reader.readLine()) != null; )
				sb.append(line).append('\n');
		}
		finally
		{
			reader.close();
		}
		return sb.toString();
	}

	@Override
	protected final void onCancelled()
	{
		listener = null;
		callback = null;
	}

	@Override
	protected final void onPostExecute(final TrackInfo result)
	{
		if( isCancelled() )
			return;
		if( listener != null )
			listener.onTrackInfo(result);
		else if( callback != null )
			callback.onMetadata(result.getIcyUrl(), result.getStreamUrl());
	}
}
