package com.mivorio.dev86290.app241495;

import android.os.SystemClock;

/**
 * One transfer of FileDownloader: HttpUtils.download stops when cancelled is set and reports
 * progress here, which goes out as PROGRESS broadcasts at most twice a second and at the end.
 */
final class DownloadTask
{
	final FileDownloader downloader;
	final String fromUri;
	volatile boolean cancelled;
	private long lastProgress;

	DownloadTask(final FileDownloader downloader, final String fromUri)
	{
		this.downloader = downloader;
		this.fromUri = fromUri;
	}

	final void onProgress(final long progressBytes, final long totalBytes)
	{
		final long now = SystemClock.uptimeMillis();
		if (now - lastProgress >= 500 || progressBytes == totalBytes) {
			lastProgress = now;
			downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
		}
	}
}
