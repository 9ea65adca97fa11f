/*
 * Handles FileDownloader's PROGRESS, CANCELLED and ERROR broadcasts. Each takes the url from
 * FROM_URI, compares it with getCurrentFileUrl, and finishes with updateDownloadItems. PROGRESS
 * writes the status text and fills the progress bar, while CANCELLED and ERROR hide the bar. The
 * bar is looked up once and kept in activity.downloadProgress, a field the cache service receiver
 * also fills and hides.
 */
package com.mivorio.dev86290.app241495;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows download progress and outcome, but only for the url of the shown track.
 */
public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {
	final Podcast3744_Episode activity;

	public EpisodeFileDownloaderReceiver(Podcast3744_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// DownloadTask sends these at most twice a second and once more when progress equals
		// total.
		if ("com.mivorio.dev86290.app241495.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentFileUrl())) {
				// Missing extras read as 0, so a broadcast without a total falls into the
				// bytes-only branch.
				long progress = intent.getLongExtra("com.mivorio.dev86290.app241495.extra.PROGRESS_BYTES", 0L);
				long total = intent.getLongExtra("com.mivorio.dev86290.app241495.extra.TOTAL_BYTES", 0L);
				// With a known total, the status shows progress against total and the bar fills,
				// hiding once progress reaches the total. A total of 0 shows only the bytes so
				// far, formatted as "%.1f %s".
				if (total > 0L) {
					// The progress text uses the activity's size format resource.
					activity.showStatus("Downloading " + TimeFormatter.formatProgress(progress, total, activity.getString(R.string.progress_size_format_string)));
					// ProgressBar takes int values, so both byte counts go through
					// toProgressUnits.
					int progressUnits = TimeFormatter.toProgressUnits(progress);
					int totalUnits = TimeFormatter.toProgressUnits(total);
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setMax(totalUnits);
						activity.downloadProgress.setProgress(progressUnits);
						// Example: with 40 of 100 units the bar shows; at 100 of 100 it hides. The
						// test is on the converted units, not the byte counts.
						activity.downloadProgress.setVisibility(progressUnits < totalUnits? View.VISIBLE : View.GONE);
					}
				} else {
					activity.showStatus("Downloading " + TimeFormatter.formatSize(progress, "%.1f %s"));
				}
				activity.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app241495.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentFileUrl())) {
				// A cancelled transfer shows the CANCELLED label and clears the bar.
				activity.setStatusText(CacheStatus.CANCELLED);
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app241495.FileDownloader.broadcast.ERROR".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(activity.getCurrentFileUrl())) {
				String error = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					// A non-empty message is shown with an "Error: " prefix; without one, the
					// ERROR label is shown instead.
					activity.showStatus("Error: " + error);
				} else {
					activity.setStatusText(CacheStatus.ERROR);
				}
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					// The bar is hidden on error so no partial progress stays on screen.
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateDownloadItems();
			}
		}
	}
}
