/*
 * Each broadcast is routed by its action. Most branches find the file in the FROM_URI extra, but
 * ERROR and STATUS_CHANGE use FILE. A matching branch updates the status text and calls
 * updateDownloadItems, and it reads and writes the activity's fields directly (downloadProgress,
 * audioCacheService, audioService, playlist, handler). When a download completes, the progress bar
 * is hidden. The file then either starts playing through AudioService or is recorded as
 * DOWNLOADED.
 */
package com.mivorio.dev86290.app241495;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Passes cache service broadcasts to the activity. Apart from LOADED, only broadcasts for the url
 * of the shown track have any effect.
 */
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast3744_Episode activity;

	public EpisodeAudioCacheServiceReceiver(Podcast3744_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These action strings must match the ones the cache service sends exactly.
		if ("com.mivorio.dev86290.app241495.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILENAME");
			// Only the load of this screen's own cache file refreshes the menu items.
			if (filename != null && filename.equals("Podcast3744_cache.dat")) {
				activity.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
			// A null or empty url is ignored before comparing with the shown track.
			if (path != null && path.length() > 0 &&
					path.equals(activity.getCurrentFileUrl())) {
				activity.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev86290.app241495.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
			if (path != null && path.length() > 0 &&
					path.equals(activity.getCurrentFileUrl())) {
				// The progress bar is looked up once and kept in the activity's field, which the
				// downloader receiver shares. If the layout has no such view, the field stays null
				// and the step is skipped.
				if (activity.downloadProgress == null) {
					activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
				}
				if (activity.downloadProgress != null) {
					activity.downloadProgress.setVisibility(View.GONE);
				}
				activity.updateDownloadItems();
				// With AUTOPLAY the finished file plays at once; otherwise it is marked
				// DOWNLOADED. In both cases the service's position, when available, is stored with
				// the status.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false);
				if (autoplay) {
					// This is an explicit PLAY intent for AudioService. Player type 2 is the only
					// type whose STATE_CHANGED broadcasts the audio receiver applies to this
					// screen.
					Intent playIntent = new Intent("com.mivorio.dev86290.app241495.audio.action.PLAY").setClass(activity, AudioService.class);
					activity.setStatusText(CacheStatus.PLAYING);
					// The cache is written only when both the cache service and a playlist are
					// present; otherwise only the status text changes.
					if (activity.audioCacheService != null && activity.playlist != null) {
						// -1 stands for an unbound audio service; then only the status is written.
						int progress = activity.audioService != null? activity.audioService.getPosition() : -1;
						if (progress != -1) {
							activity.audioCacheService.setPositionAndStatus(path, progress, CacheStatus.PLAYING);
						} else {
							activity.audioCacheService.setStatus(path, CacheStatus.PLAYING);
						}
					}
					playIntent.putExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", activity.trackIndex);
					playIntent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
					// The playback start is left to the activity's startAndBind.
					activity.startAndBind(playIntent);
				} else {
					// Without autoplay the entry is recorded the same way, but with DOWNLOADED.
					activity.setStatusText(CacheStatus.DOWNLOADED);
					if (activity.audioCacheService != null && activity.playlist != null) {
						int progress = activity.audioService != null? activity.audioService.getPosition() : -1;
						if (progress != -1) {
							activity.audioCacheService.setPositionAndStatus(path, progress, CacheStatus.DOWNLOADED);
						} else {
							activity.audioCacheService.setStatus(path, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev86290.app241495.AudioCache.broadcast.DELETED".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
			if (path != null && path.length() > 0 &&
					path.equals(activity.getCurrentFileUrl())) {
				activity.showStatus(context.getString(R.string.status_deleted));
				// Without a handler the deleted notice stays until another status replaces it.
				if (activity.handler != null) {
					// The deleted notice stays for 4.5 s (4500 ms) before DeletedStatusResetTask
					// runs.
					activity.handler.postDelayed(new DeletedStatusResetTask(this), 4500L);
				}
				// The long toast comes on top of the status line.
				Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev86290.app241495.AudioCache.broadcast.CANCELLED".equals(action)) {
			String path = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FROM_URI");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentFileUrl())) {
				activity.setStatusText(CacheStatus.CANCELLED);
				activity.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app241495.AudioCache.broadcast.ERROR".equals(action)) {
			// Unlike the other branches, ERROR carries the file in FILE.
			String path = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILE");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentFileUrl())) {
				String error = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					// A non-empty message is shown with an "Error: " prefix; otherwise the ERROR
					// label is shown.
					activity.showStatus("Error: " + error);
				} else {
					activity.setStatusText(CacheStatus.ERROR);
				}
				activity.updateDownloadItems();
			}
		} else if ("com.mivorio.dev86290.app241495.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// This broadcast names the file in the FILE extra, not FROM_URI.
			String path = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILE");
			if (path != null && path.length() > 0 && path.equals(activity.getCurrentFileUrl())) {
				// A null status extra changes nothing.
				String cacheStatusText = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.STATUS");
				if (cacheStatusText != null) {
					// The extra must be a CacheStatus constant name; valueOf throws
					// IllegalArgumentException for any other string.
					CacheStatus cacheStatus = CacheStatus.valueOf(cacheStatusText);
					activity.setStatusText(cacheStatus);
					activity.updateDownloadItems();
				}
			}
		}
	}
}
