/*
 * Shows one episode from a playlist passed in the launching intent, and lets the user play, pause,
 * stop, rewind, download or delete it. onStart loads the track, binds to AudioService and
 * AudioCacheService, and registers three broadcast receivers. onStop saves the cache status,
 * unbinds both services and unregisters the receivers. Playback commands go to the audio service
 * as start-service intents with PLAY, PAUSE or STOP actions. The receivers update the screen
 * through the package-private fields and methods, for example loadTrack, setStatusText and
 * startProgressUpdates. Views are looked up lazily and cached in fields, and statusText and
 * seekBar are cleared in onStop so that they are looked up again.
 */
package com.mivorio.dev86290.app241495;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast3744_Episode extends SherlockActivity {
	/**
	 * Position of this screen in the activity_classes array, or -1 if it is not found; used for
	 * the action bar title and analytics labels.
	 */
	int activityIndex = -1;
	Playlist playlist;
	/**
	 * Index of the displayed track in playlist, or -1 while none is loaded; loadTrack sets it only
	 * for an index that yields an item, and it is saved under "Track".
	 */
	int trackIndex = -1;
	private boolean shareEnabled = false;
	private ImageView backgroundFrosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private MenuItem goToCurrentTrackItem;
	private EpisodeAudioServiceReceiver audioServiceReceiver;
	private EpisodeFileDownloaderReceiver fileDownloaderReceiver;
	private EpisodeAudioCacheServiceReceiver audioCacheReceiver;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private View buttonsView;
	ProgressBar downloadProgress;
	/**
	 * Refreshed from preferences in each onStart; playWithMode uses it to choose between streaming
	 * and downloading an uncached remote track.
	 */
	PlayMode playMode = PlayMode.STREAM;
	final Handler handler = new Handler();

	private PlayClickListener playClickListener = new PlayClickListener(this);
	private PauseClickListener pauseClickListener = new PauseClickListener(this);
	private ServiceConnection audioConnection = new AudioConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);
	
	/**
	 * Runs while playback is paused; stopBlinkTimer cancels it and makes the current time text
	 * visible again.
	 */
	private PeriodicRunner blinkTimer =  new PeriodicRunner(new BlinkTimerTask(this));
	/**
	 * Posted on the seek bar one second after startProgressUpdates finds the service playing this
	 * track.
	 */
	Runnable seekUpdater = new SeekUpdater(this);
	
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	private TextView statusText;
	AudioService audioService;
	/**
	 * The bound and requested flags are separate so that a bind still waiting for its connection
	 * is not requested twice; onStop clears both.
	 */
	boolean serviceBound;
	private boolean serviceBindRequested;
	boolean cacheBound;
	private boolean cacheBindRequested;
	AudioCacheService audioCacheService;
	boolean pendingRefresh;
	
	/**
	 * Redraws every field of the screen for the item at index. An index with no item leaves the
	 * screen and trackIndex unchanged.
	 */
	void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;

				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				// A parsable date is shown as a span relative to now, counted in minutes at the
				// finest, while an unparsable one is shown as it is stored.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date parsedDate = DateParser.parse(item.getDate());
					Date now = new Date();
					if (parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						date = item.getDate();
					}
				}

				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
		        	titleView.setText(title);
		        }
				TextView trackView = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// The number shown to the user is 1-based, so trackIndex 0 in a 12-item
					// playlist is passed as 1 and 12.
					String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0 ) {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artist = "";
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Status is set before the saved position so that the seek bar and time reflect
				// the cache's record for this file.
				updateDownloadStatus(item.getUri());
				updateSavedPosition(item.getUri());
				
				// Duration is in seconds, but seek positions are in milliseconds, so a 300 s
				// episode gives a seek bar maximum of 300000.
				if (item.getDuration() > 0) {
					String durationText = TimeFormatter.formatSeconds(item.getDuration());
					setTotalTime(durationText);
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				updateGotoTrackItem();

				updateDownloadItems();

				// Follows the same state handling as the state broadcast, so a newly shown track
				// reflects the service at once instead of waiting for the next broadcast.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						startProgressUpdates();
						stopBlinkTimer();
						setStatusText(getStatusOr(getCurrentFileUrl(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startBlinkTimer();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						stopBlinkTimer();
						setStatusText(getStatusOr(getCurrentFileUrl(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopBlinkTimer();
						if (playlist != null) {
							AudioItem track = playlist.getItem(trackIndex);
							if (track != null && track.isRemote() &&
									(audioCacheService == null || !audioCacheService.isCached(track.getUri()))) {
								showStatus(getString(R.string.buffering));
							}
						}
					}
				}

				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Starts the service so that playback outlives the binding, and binds only if not already
	 * bound; when the service is already bound, seek bar updates are restarted here.
	 */
	void startAndBind(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBindRequested = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			startProgressUpdates();
		}
	}

	/**
	 * Checking the id first keeps a context menu from getting duplicate entries.
	 */
	private static void addMenuItem(ContextMenu contextMenu, int id, int textId) {
		if (contextMenu.findItem(id) == null) {
			contextMenu.add(0, id, 0, textId);
		}
	}
	
	/**
	 * STOPPED and READY clear the status line, and every other status shows its label.
	 */
	void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Acts only for a valid trackIndex. Local and asset tracks always play at once, and remote
	 * tracks that are not live streams play if cached. An uncached remote track streams in STREAM
	 * mode and is otherwise queued for download when canStartDownload allows it. The current seek
	 * bar position in milliseconds is sent as the start point and is stored as the saved position.
	 */
	void playWithMode(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				// The service gets this playlist, is reset and is put under manual control before
				// the PLAY intent names a track index in it.
				audioService.reset();
				audioService.setManualControl(true);
			}
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				if (track.isLocal() || track.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.audio.action.PLAY").setClass(this, AudioService.class);
					intent.putExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev86290.app241495.extra.SEEK_TO", position);
					if (audioCacheService != null) {
						audioCacheService.setSavedPosition(track.getUri(), position);
					}
					setStatusText(CacheStatus.PLAYING);
					startAndBind(intent);
				} else if (!track.isLiveStream() && track.isRemote()) {
					if (audioCacheService != null) {
						if (audioCacheService.isCached(track.getUri())) {
							// Already downloaded.
							Intent intent = new Intent("com.mivorio.dev86290.app241495.audio.action.PLAY").setClass(this, AudioService.class);
							intent.putExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev86290.app241495.extra.SEEK_TO", position);
							audioCacheService.setSavedPosition(track.getUri(), position);
							// When the service already has this file, the label follows what the
							// service is doing with it; any other case is labelled PLAYING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
								if (audioService.isStreaming()) {
									setStatusText(CacheStatus.STREAMING);
								} else {
									setStatusText(CacheStatus.PLAYING);
								}
							} else {
								setStatusText(CacheStatus.PLAYING);
							}
							startAndBind(intent);
						} else if (mode == PlayMode.STREAM) {
							Intent intent = new Intent("com.mivorio.dev86290.app241495.audio.action.PLAY").setClass(this, AudioService.class);
							intent.putExtra("com.mivorio.dev86290.app241495.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							intent.putExtra("com.mivorio.dev86290.app241495.extra.SEEK_TO", position);
							audioCacheService.setSavedPosition(track.getUri(), position);
							// When streaming is requested but the service already plays this file
							// from local storage, the label says PLAYING rather than STREAMING.
							if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
								if (audioService.isPlayingLocal()) {
									setStatusText(CacheStatus.PLAYING);
								} else {
									setStatusText(CacheStatus.STREAMING);
								}
							} else {
								setStatusText(CacheStatus.STREAMING);
							}
							startAndBind(intent);
						} else if (canStartDownload(track.getUri())) {
							String sourcePath = track.getUri();
							if (sourcePath != null && sourcePath.length() > 0) {
								if (PermissionChecker.isExternalStorageAvailable()) {
									audioCacheService.setSavedPosition(track.getUri(), getSeekPosition());
									// The third argument matches the AUTOPLAY extra of the
									// fallback intents elsewhere in this class, so this download
									// starts playback when it finishes.
									if (!audioCacheService.download(sourcePath, false, true)) {
										Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible, and the surrounding buttons view gets the listener
	 * for the opposite action, so a tap on it toggles playback.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(
					isPlaying? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False with no cache service, and false while the file is queued, downloading, downloaded or
	 * playing; every other status allows a new download.
	 */
	private boolean canStartDownload(String path) {
		boolean result = false;
    	if (audioCacheService != null) {
    		CacheStatus status = audioCacheService.getStatus(path);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED&& status != CacheStatus.PLAYING) {
				result = true;
			}
    	}
    	return result;
	}

	/**
	 * True when the service holds this screen's playlist, whatever track it is on.
	 */
	private boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}
	
	private boolean isDownloadPending(String path) {
		boolean result = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(path);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Stricter than isServicePlayingPlaylist: the service must also be on the displayed track
	 * index.
	 */
	private boolean isCurrentTrackActive() {
		return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex);
	}
	
	/**
	 * Null or empty paths never match, so broadcasts without a file extra are ignored.
	 */
	boolean isCurrentFile(String path) {
		return path != null && path.length() > 0 && path.equals(getCurrentFileUrl());
	}

	/**
	 * Marks the file PAUSED in the cache before sending PAUSE, and does nothing unless the service
	 * is on this playlist and track.
	 */
	void pausePlayback() {
		if (audioService != null && isServicePlayingPlaylist() && isCurrentTrackActive()) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev86290.app241495.audio.action.PAUSE").setClass(this, AudioService.class);
			startService(intent);
		}
	}

	void showStatus(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Seek bar progress in milliseconds, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		int position = 0;
		if (getSeekBar() != null) {
			position = seekBar.getProgress();
		}
		return position;
	}
	
	SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	void updateDownloadStatus(String path) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(path);
			setStatusText(status);
		}
	}

	/**
	 * Expects trackIndex to point at an existing item, because the item returned by getItem is
	 * dereferenced.
	 */
	String getCurrentFileUrl() {
		return playlist != null? playlist.getItem(trackIndex).getUri() : "";
	}

	/**
	 * Only a positive saved position moves the seek bar; 0 leaves the current display.
	 */
	void updateSavedPosition(String path) {
		if (audioCacheService != null) {
			int position = audioCacheService.getSavedPosition(path);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
		}
	}
	
	/**
	 * The go-to-current-track item is shown when the service is playing this playlist on a track
	 * other than the one displayed, and the menu is invalidated only when visibility changes.
	 */
	void updateGotoTrackItem() {
		if (goToCurrentTrackItem != null) {
			boolean isShown = goToCurrentTrackItem.isVisible();
			boolean showIt = audioService != null && trackIndex != -1
					&& isServicePlayingPlaylist()
					&& playlist != null && playlist.getCurrentIndex() != trackIndex;
			if (isShown != showIt) {
				goToCurrentTrackItem.setVisible(showIt);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String timeText) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}

	/**
	 * Sets the visibility of the download, cancel and delete items from the cache status of the
	 * displayed file, and invalidates the menu once if any item changed. Without a cache service
	 * or playlist all three are hidden.
	 */
	void updateDownloadItems() {
		boolean optionsChanged = false;
		if (audioCacheService != null && playlist != null) {
			String path = getCurrentFileUrl();
			AudioItem track = playlist.getItem(trackIndex);
			// True for a remote track that is not yet in the cache.
			boolean uncachedRemote = (track != null && track.isRemote() && !audioCacheService.isCached(path));
			if (downloadItem != null) {
				boolean isShown = downloadItem.isVisible();
				boolean showIt = uncachedRemote && canStartDownload(path);
				if (isShown != showIt) {
					downloadItem.setVisible(showIt);
					optionsChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isShown = cancelDownloadItem.isVisible();
				// Here cancel is offered only while downloading; onPrepareOptionsMenu also offers
				// it while the file is queued.
				boolean showIt = uncachedRemote && audioCacheService != null &&
						audioCacheService.getStatus(path) == CacheStatus.DOWNLOADING;
				if (isShown != showIt) {
					cancelDownloadItem.setVisible(showIt);
					optionsChanged = true;
				}
			}
			if (deleteItem != null) {
				boolean isShown = deleteItem.isVisible();
				boolean showIt = audioCacheService.isCached(getCurrentFileUrl());
				if (isShown != showIt) {
					deleteItem.setVisible(showIt);
					optionsChanged = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				optionsChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				optionsChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				optionsChanged = true;
			}
		}
		if (optionsChanged) {
			invalidateOptionsMenu();
		}
	}

	void setCurrentTime(String timeText) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}

	/**
	 * Looks the seek bar up directly rather than through getSeekBar; the time label is reset even
	 * when no seek bar is found.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Does nothing until the audio service is bound. When the service has prepared this very
	 * track, the seek bar takes its duration and position from the service. Otherwise it takes the
	 * cache's saved position or 0. The listener is attached again on every call, and the buttons
	 * show pause only if this track is playing.
	 */
	void startProgressUpdates() {
        // Always looked up again, because onStop clears the cached seek bar field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
        	AudioItem track = null;
        	boolean sameTrack = (playlist != null && playlist.isSameAs(audioService.getPlaylist())
        			&& audioService.getTrackIndex() == trackIndex);
        	if (audioService.isPrepared() && sameTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int durationInt = audioService.getDuration();
				if (durationInt > 0) {
					setTotalTime(TimeFormatter.formatMillis(durationInt));
				} else {
					setTotalTime("0:00");
				}
				// The periodic updater is started only while playing; when paused the bar keeps
				// its last position.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(seekUpdater, 1000L);
				}
        	} else {
        		if (playlist != null) {
        			track = playlist.getItem(trackIndex);
        		}
        		if (audioCacheService != null && track != null) {
        			int position = audioCacheService.getSavedPosition(track.getUri());
        			if (position > 0) {
        				seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
        			} else {
        				seekBar.setProgress(0);
						setCurrentTime("0:00");
        			}
        		} else {
        			// The time label is not reset in this branch, so it keeps its previous text.
        			seekBar.setProgress(0);
        		}
        	}
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
			updatePlayPauseButtons(audioService.isPlaying() && sameTrack);
        }
    }

	/**
	 * The running flag keeps the repeater from being posted twice; the first tick comes one
	 * interval after the call.
	 */
	void startBlinkTimer() {
    	if (blinkTimer != null) {
    		PeriodicRunner runner = blinkTimer;
    		if (!runner.running) {
    			runner.handler.postDelayed(runner.repeater, runner.interval);
    			runner.running = true;
    		}
    	}
	}

	/**
	 * Skipped entirely until the current time text has been looked up, because the stop also
	 * restores that view's visibility.
	 */
	void stopBlinkTimer() {
    	if (blinkTimer != null && currentTimeText != null) {
    		PeriodicRunner runner = blinkTimer;
    		runner.handler.removeCallbacks(runner.repeater);
    		runner.running = false;
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * NONE means the cache has no entry for path, so for example a file the cache has never seen
	 * gets the given default, such as PLAYING.
	 */
	CacheStatus getStatusOr(String path, CacheStatus defaultStatus) {
		CacheStatus status;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(path);
		} else {
			status = CacheStatus.NONE;
		}
		return status != CacheStatus.NONE? status : defaultStatus;
	}

	/**
	 * The hooks run before finish so they see the activity still live.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Item ids 11 to 19 are the ones added in onCreateContextMenu. Download and delete fall back
	 * to start-service intents for the cache service when it is not bound, while cancel needs the
	 * bound service.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean result = true;
		// Ids of the items added in onCreateContextMenu.
		switch (aItem.getItemId()) {
			case 11 :
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DOWNLOAD").setClass(this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", true);
					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast3744");
				break;
			case 12 :
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DOWNLOAD").setClass(this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case 19 :
				if (audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentFileUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DELETE").setClass(this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				break;
			case 13 :
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				break;
			case 14 :
				playWithMode(PlayMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast3744");
				break;
			case 15 :
				playWithMode(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast3744");
				break;
			case 16 :
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case 17 :
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.audio.action.STOP").setClass(this, AudioService.class);
					startService(intent);
				}
				break;
			// Rewind saves position 0 for the playlist's current item, which is the service's
			// track and not necessarily the displayed one; the seek bar is reset only if they are
			// the same.
			case 18 :
				if (isServicePlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							audioCacheService.setSavedPosition(track.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			default :
				result = super.onContextItemSelected(aItem);
		}
		return result;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast3744);

        Analytics.initialize(this);

        if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// Finds this screen's position by comparing each activity_classes entry, prefixed with the
		// package name, against a fixed class name; if no entry matches the index stays -1 and the
		// action bar shows the app name.
		if (activityIndex == -1) {
			// Search the activity classes.
			String[] classNames = getResources().getStringArray(R.array.activity_classes);
			String basePath = getPackageName() + ".";
			int foundIndex = -1;
			for (int i = 0, size = classNames.length; i < size; i++) {
				String name = basePath + classNames[i];
				if ("com.mivorio.dev86290.app241495.Podcast3744".equals(name)) {
					foundIndex = i;
					break;
				}
			}
			activityIndex = foundIndex;
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayHomeAsUp(actionBar, true);
			if (activityIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			frostingBackground.setBackgroundColor(0x7F333333);
		}

		// A restored trackIndex is kept, so onStart reloads that track instead of the intent's
		// TRACK_INDEX.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
        }
		if (playlist != null && trackIndex == -1) {
    		Intent intent = getIntent();
        	if (intent != null) {
        		int index = intent.getIntExtra("TRACK_INDEX", -1);
        		playlist = intent.getParcelableExtra("PLAYLIST");
        		loadTrack(index);
        	}
        }

		ActivityHooks.onCreate(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Builds the menu from current state. For an uncached remote track it offers download,
		// cancel, stream, pause and stop as they apply; otherwise it offers play, pause and stop.
		// Rewind and delete are added in both cases.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCacheService != null && playlist != null) {
				AudioItem track = playlist.getItem(trackIndex);
				if (track != null && track.isRemote() && !audioCacheService.isCached(getCurrentFileUrl())) {
					if (canStartDownload(getCurrentFileUrl())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}
					if (isDownloadPending(getCurrentFileUrl())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}
					// Streaming is not offered while the file is already streaming, downloading,
					// downloaded, playing or paused.
					boolean cannotStream = false;
			    	if (audioCacheService != null) {
			    		CacheStatus status = audioCacheService.getStatus(getCurrentFileUrl());
						if (status == CacheStatus.STREAMING || status == CacheStatus.DOWNLOADING
								|| status == CacheStatus.DOWNLOADED || status == CacheStatus.PLAYING 
								|| status == CacheStatus.PAUSED) {
							cannotStream = true;
						}
			    	}
					if (!cannotStream) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!(isCurrentTrackActive() && audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else {
					if (!(isCurrentTrackActive() && audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
				}
				// The seekBar field is read directly and may be null after onStop, in which case
				// rewind is not offered.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}
				if (audioCacheService.isCached(getCurrentFileUrl())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
			// Dialog id 0 is the about dialog, refreshed in onPrepareDialog.
			case 0 :
				result = AboutDialogs.createDialog(this);
				break;
			default :
				result = super.onCreateDialog(id);
		}
		return result;
	}

	/**
	 * Keeps references to the items that updateGotoTrackItem, updateDownloadItems and
	 * onPrepareOptionsMenu show or hide. When sharing is on, the share text is the listening_to
	 * string, the title, optional artist, album and date in parentheses, and the track URI; with
	 * artist A and album B and no date that gives "<listening_to> T (A, B) uri".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");
				String text = "";
				String listeningToText = getString(R.string.listening_to);
				String activityTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						text = listeningToText + " " + track.getTitle();
						String artist = track.getArtist();
						String album = track.getAlbum();
						String date = track.getDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						if (hasArtist || hasAlbum || hasDate) {
							text += " (";
							if (hasArtist) {
								text += artist;
								if (hasAlbum) {
									text += ", " + album;
								}
								if (hasDate) {
									Date dateValue = DateParser.parse(date);
									if (dateValue != null) {
										text += ", " + DateUtils.formatDateTime(this, dateValue.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasAlbum) {
								text += album;
								if (hasDate) {
									Date dateValue = DateParser.parse(date);
									if (dateValue != null) {
										text += ", " + DateUtils.formatDateTime(this, dateValue.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							} else if (hasDate) {
								Date dateValue = DateParser.parse(date);
								if (dateValue != null) {
									text += DateUtils.formatDateTime(this, dateValue.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							text += ")";
						}
						text += " " + track.getUri();
					}
				} else {
					text = listeningToText + " " + activityTitle;
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				share.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		// Drawables are cleared after super.onDestroy so the view does not keep them referenced.
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}
	
	/**
	 * A new intent replaces the playlist only when it carries one, and loads a track only when it
	 * names an index.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist intentPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (intentPlaylist != null) {
				playlist = intentPlaylist;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// Jumps to the track the playlist marks as current, with a message when there is no
			// current track or no playlist.
			case R.id.goto_current_track :
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						loadTrack(index);
					} else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.download :
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFileUrl(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DOWNLOAD").setClass(this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", getCurrentFileUrl());
					intent.putExtra("com.mivorio.dev86290.app241495.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.delete :
				if (audioCacheService != null) {
					audioCacheService.deleteCache(getCurrentFileUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.DELETE").setClass(this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev86290.app241495.extra.FROM_URI", getCurrentFileUrl());
					startService(intent);
				}
				break;
			case R.id.cancel_download :
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFileUrl());
				}
				break;
			case R.id.rewind :
				if (isServicePlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							audioCacheService.setSavedPosition(track.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case R.id.stop :
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev86290.app241495.audio.action.STOP").setClass(this, AudioService.class);
					startService(intent);
				}
				break;
			case R.id.preferences :
				{
					Intent intent = new Intent(this, PodcastPreferences.class);
					startActivity(intent);
				}
				break;
			default :
				if (ActionBarHelper.handleOptionsItem(this, item)) {
					result = true;
				} else {
					result = super.onOptionsItemSelected(item);
				}
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.prePause();
		ActivityHooks.onPause(this);

		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 0 :
				AboutDialogs.refreshAnalyticsNotice(dialog);
				break;
		}
	}

	/**
	 * Recomputes item visibility each time the menu is about to show, so it reflects changes that
	 * happened while no broadcast arrived.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistMatch = playlist.isSameAs(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				// Hidden when the current index is -1 or already on screen.
				goToCurrentTrackItem.setVisible(playlistMatch
						&& index != -1 && index != trackIndex);				
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}
		
		// Update the download items.
		if (audioCacheService != null && playlist != null) {
			String path = getCurrentFileUrl();
			AudioItem track = playlist.getItem(trackIndex);
			boolean uncachedRemote = (track != null && track.isRemote() && !audioCacheService.isCached(path));
			if (downloadItem != null) {
				downloadItem.setVisible(uncachedRemote && canStartDownload(path));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(uncachedRemote && isDownloadPending(path));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(audioCacheService.isCached(getCurrentFileUrl()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stored under "Track" for onCreate to read back into trackIndex.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", trackIndex);
	}

	/**
	 * Order matters: the playlist must be read from the intent before loadTrack can show anything,
	 * and receivers are registered before startProgressUpdates. Both services bind asynchronously,
	 * so audioService is still null here after a stop and startProgressUpdates does nothing until
	 * the connection arrives.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart();

        if (playlist == null) {
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
	    		Intent intent = getIntent();
	        	if (intent != null) {
	        		int index = intent.getIntExtra("TRACK_INDEX", -1);
	        		if (index != -1) {
	            		loadTrack(index);
	        		}
	        	}
	        }
		}
		
		// Read on every start so that a change made on the preferences screen applies when the
		// user returns.
		playMode = PodcastPreferences.getPlayMode(this);

        // The START intent binds without starting playback.
        if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev86290.app241495.audio.action.START").setClass(this, AudioService.class);
			intent.putExtra("com.mivorio.dev86290.app241495.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.START").setClass(this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

        // Attach to the relevant events from the audio service and audio cache.
		if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app241495.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app241495.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app241495.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app241495.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev86290.app241495.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new EpisodeAudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, filter);
	        }
		}
        if (fileDownloaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app241495.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev86290.app241495.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        fileDownloaderReceiver = new EpisodeFileDownloaderReceiver(this);
	        if (fileDownloaderReceiver != null) {
	            registerReceiver(fileDownloaderReceiver, filter);
	        }
        }
        if (audioCacheReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.ERROR");
	        filter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev86290.app241495.AudioCache.broadcast.DOWNLOADING");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) {
	            registerReceiver(audioCacheReceiver, filter);
	        }
        }

        startProgressUpdates();

		Analytics.trackScreen(this, "Podcast Episode");
    }

	/**
	 * Asks the cache to save its status to a named file, by direct call or by intent if unbound.
	 * Then it unbinds both services and clears their flags so that onStart binds again. It
	 * unregisters all three receivers so no broadcast reaches a stopped screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the cache status info.
		if (audioCacheService != null) {
			audioCacheService.startSaving("Podcast3744_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev86290.app241495.AudioCache.action.SAVE_CACHE").setClass(this, AudioCacheService.class);
			intent.putExtra("com.mivorio.dev86290.app241495.extra.FILENAME", "Podcast3744_cache.dat");
			startService(intent);
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
			audioService = null;
		}

		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCacheService = null;
		}

		// Detach from the events.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cleared so that the next lookup finds the views afresh after the screen restarts.
		statusText = null;
		seekBar = null;
		
		ActivityHooks.onStop();

		Analytics.reportActivityStop(this);

	}
}
