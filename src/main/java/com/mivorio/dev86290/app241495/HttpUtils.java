package com.mivorio.dev86290.app241495;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP helpers for FileDownloader.
 */
final class HttpUtils
{
	private HttpUtils() { }

	/**
	 * Null when the url does not open an HTTP connection.
	 */
	static HttpURLConnection openConnection(final String url, final String acceptHeader, final String userAgent, final int connectTimeout, final int readTimeout) throws IOException
	{
		final URLConnection connection = new URL(url).openConnection();
		if (!(connection instanceof HttpURLConnection))
			return null;
		if (acceptHeader != null)
			connection.setRequestProperty("Accept", acceptHeader);
		if (userAgent != null)
			connection.setRequestProperty("User-Agent", userAgent);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		return (HttpURLConnection) connection;
	}

	/**
	 * Whether the response's content type is one of the given types.
	 */
	static boolean hasUnacceptableType(final HttpURLConnection connection, final Collection<String> types) throws IOException
	{
		final String contentType = connection.getContentType();
		if (contentType == null)
			return false;
		final String type = contentType.split(";")[0].trim().toLowerCase(Locale.US);
		for (final String unacceptable : types)
			if (type.equals(unacceptable))
				return true;
		return false;
	}

	/**
	 * Writes the response body to toFile with progress on task. A transfer that is cancelled or
	 * fails leaves no partial file behind.
	 */
	static void download(final HttpURLConnection connection, final File toFile, final DownloadTask task) throws IOException
	{
		boolean complete = false;
		final InputStream in = connection.getInputStream();
		try {
			final OutputStream out = new FileOutputStream(toFile);
			try {
				final long total = connection.getContentLength();
				final byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while (!task.cancelled && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					task.onProgress(done, total);
				}
				complete = !task.cancelled;
			} finally {
				out.close();
			}
		} finally {
			in.close();
			connection.disconnect();
			if (!complete)
				toFile.delete();
		}
	}
}
