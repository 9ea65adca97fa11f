/*
 * Keeps one episode screen in step with broadcasts from the audio service. Each broadcast's action
 * is matched against four handled action strings, and each handler calls back into the screen's
 * package-private fields and methods. State changes redraw the play/pause buttons, status text and
 * blink timer. Position changes move the seek bar and record the position in the cache service.
 * Track changes load the new index, and errors show an error status. It holds no state of its own
 * beyond the activity reference.
 */
package com.mivorio.dev86290.app241495;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen this receiver updates; the activity creates and registers it in onStart and
	 * unregisters it in onStop.
	 */
	final Podcast3744_Episode activity;

	public EpisodeAudioServiceReceiver(Podcast3744_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev86290.app241495.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app241495.extra.CURRENT_ITEM");
			// State updates apply only to player type 2 and only when the playlist's current index
			// and item are the track on screen; any other state broadcast resets the seek bar,
			// shows the play button and stops blinking.
			if (playerType == 2 &&
					activity.playlist != null && item != null && 
					activity.playlist.getCurrentIndex() == activity.trackIndex && item.isSameAs(activity.playlist.getCurrentItem())) {
				// The STATE extra must be the exact name of a PlaybackState constant for valueOf
				// to map it.
				PlaybackState playbackState = PlaybackState.valueOf(state);
				activity.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
				if (playbackState == PlaybackState.Playing) {
					activity.startProgressUpdates();
					activity.stopBlinkTimer();
					activity.setStatusText(activity.getStatusOr(activity.getCurrentFileUrl(), CacheStatus.PLAYING));
				} else if (playbackState == PlaybackState.Paused) {
					activity.startBlinkTimer();
					activity.setStatusText(CacheStatus.PAUSED);
				} else if (playbackState == PlaybackState.Stopped) {
					activity.resetSeekBar();
					activity.stopBlinkTimer();
					activity.setStatusText(activity.getStatusOr(activity.getCurrentFileUrl(), CacheStatus.STOPPED));
				} else if (playbackState == PlaybackState.Preparing) {
					activity.stopBlinkTimer();
					if (activity.playlist != null) {
						// While preparing, "buffering" is shown only for a remote track that the
						// cache does not hold, because a cached file needs no network.
						AudioItem track = activity.playlist.getItem(activity.trackIndex);
						if (track != null && track.isRemote() &&
								(activity.audioCacheService == null || !activity.audioCacheService.isCached(track.getUri()))) {
							activity.showStatus(activity.getString(R.string.buffering));
						}
					}
				}
				if (playbackState == PlaybackState.Playing) {
					activity.updateGotoTrackItem();
				}
			} else {
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopBlinkTimer();
			}
		} else if ("com.mivorio.dev86290.app241495.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev86290.app241495.extra.FILE");
			// Positions for other files are ignored, so playback elsewhere never moves this seek
			// bar.
			if (activity.isCurrentFile(file)) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app241495.extra.SEEK_POSITION", 0);
				if (activity.getSeekBar() != null) {
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
				if (activity.audioCacheService != null) {
					// Storing the position lets updateSavedPosition and startProgressUpdates
					// restore it when the track is shown again.
					activity.audioCacheService.setSavedPosition(file, seekPosition);
				}
			}
		} else if ("com.mivorio.dev86290.app241495.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update for the now playing text.
		} else if ("com.mivorio.dev86290.app241495.broadcast.TRACK_CHANGED".equals(action)) {
			int index = intent.getIntExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", -1);
			// Reloading is skipped when the service reports the index already on screen.
			if (index != activity.trackIndex) {
				activity.loadTrack(index);
			}
		} else if ("com.mivorio.dev86290.app241495.broadcast.ERROR".equals(action)) {
			// An error status is shown only while the audio service is bound.
			if (activity.audioService != null) {
				activity.setStatusText(CacheStatus.ERROR);
			}
		}
	}
}
