package com.mivorio.dev86290.app241495;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of the playlist it is given, one at a time, through MediaPlayer.
 * Bound and started with the com.mivorio.dev86290.app241495.audio.action.* intents; it reports
 * state, position, track and errors as broadcasts. A downloaded item plays from the
 * AudioCacheService, a live stream is resolved, checked and re-checked before and while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
	AudioFocusCallback
{
	static final String ACTION_START = "com.mivorio.dev86290.app241495.audio.action.START";
	static final String ACTION_PLAY = "com.mivorio.dev86290.app241495.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev86290.app241495.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev86290.app241495.audio.action.STOP";
	static final String ACTION_NEXT = "com.mivorio.dev86290.app241495.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.mivorio.dev86290.app241495.audio.action.PREVIOUS";
	static final String ACTION_REWIND = "com.mivorio.dev86290.app241495.audio.action.REWIND";

	static final String EXTRA_PREFIX = "com.mivorio.dev86290.app241495.extra.";
	static final String BROADCAST_PREFIX = "com.mivorio.dev86290.app241495.broadcast.";

	// Live streams: wait before playing a resolved stream, between metadata checks, and between
	// checks without ICY metadata, which stop after the network's number of tries.
	static final long PLAY_DELAY_WIFI = 500L;
	static final long PLAY_DELAY_MOBILE = 1500L;
	static final long METADATA_DELAY_WIFI = 15000L;
	static final long METADATA_DELAY_MOBILE = 30000L;
	static final long RETRY_DELAY_WIFI = 5000L;
	static final long RETRY_DELAY_MOBILE = 10000L;
	static final int MAX_TRIES_WIFI = 5;
	static final int MAX_TRIES_MOBILE = 3;

	final Handler handler = new Handler();
	final Runnable prepareTask = new ServiceRestartTask(this);
	final StatusUpdater statusUpdater = new StatusUpdater();

	AudioPlayer player;
	PlaybackState playbackState = PlaybackState.Stopped;
	AudioFocusHelper audioFocusHelper;
	AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;

	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private AudioServiceCacheConnection cacheConnection;
	private boolean cachingEnabled = true;

	Playlist playlist;
	AudioItem currentItem;
	private int trackIndex = -1;
	private int startPosition;
	private boolean streaming;
	private String nowPlayingText;

	boolean released;
	int retryCount;
	AudioItem streamRequest;
	private RemoteInfoTask streamInfoTask;
	private RemoteInfoTask metadataTask;

	@Override
	public void onCreate()
	{
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this, this);
		cacheConnection = new AudioServiceCacheConnection(this);
		bindService(new Intent("com.mivorio.dev86290.app241495.AudioCache.action.START", null, this, AudioCacheService.class),
			cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		stopPlayback();
		released = true;
		unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		return new AudioBinder(this);
	}

	@Override
	public int onStartCommand(final Intent i, final int flags, final int startId)
	{
		final String action = i.getAction();

		if( ACTION_PLAY.equals(action) )
			handlePlay(i);
		else if( ACTION_PAUSE.equals(action) )
			pause(true);
		else if( ACTION_STOP.equals(action) )
			stopPlayback();
		else if( ACTION_NEXT.equals(action) )
			skip();
		else if( ACTION_PREVIOUS.equals(action) )
			previous();
		else if( ACTION_REWIND.equals(action) )
			rewind();

		return START_NOT_STICKY;
	}

	// The actions this service answers; SoundboardService returns its own.
	public String getPlayAction() { return ACTION_PLAY; }

	public String getPauseAction() { return ACTION_PAUSE; }

	public String getStopAction() { return ACTION_STOP; }

	public String getNextAction() { return ACTION_NEXT; }

	public String getPrevAction() { return ACTION_PREVIOUS; }

	public String getRewindAction() { return ACTION_REWIND; }

	int getServiceId() { return 2; }

	/** The PLAYER_TYPE that the state broadcasts carry. */
	int getServiceMode() { return 2; }

	// Hooks for the playback events: the current item's cache status follows them.
	protected void onPlaybackStarted() { setCacheStatus(streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING); }

	protected void onPlaybackPaused() { setCacheStatus(CacheStatus.PAUSED); }

	protected void onPlaybackStopped() { setCacheStatus(CacheStatus.STOPPED); }

	protected void onPlaybackCompleted() { setCacheStatus(CacheStatus.STOPPED); }

	protected void onUrlChanged(final String url) { setStatusText(getTitle()); }

	protected void onUrlChanged(final String url, final long startPos) { onUrlChanged(url); }

	private void setCacheStatus(final CacheStatus status)
	{
		if( cacheService != null && currentItem != null )
			cacheService.setStatus(getCacheKey(), status);
	}

	/**
	 * PLAY: TRACK_INDEX picks a playlist track (started at SEEK_TO ms); the track already loaded
	 * resumes, seeking to SEEK_TO when given; with nothing loaded or chosen, the first track plays.
	 */
	void handlePlay(final Intent i)
	{
		final int index = i.getIntExtra(EXTRA_PREFIX + "TRACK_INDEX", -1);
		final int seekTo = i.getIntExtra(EXTRA_PREFIX + "SEEK_TO", -1);

		if( playlist != null && playlist.isValidIndex(index) &&
			(index != trackIndex || !isPrepared() || !AudioItem.isSameItem(currentItem, playlist.getItem(index))) )
			playTrack(index, seekTo);
		else if( isPrepared() )
		{
			if( seekTo >= 0 )
				seekTo(seekTo);
			if( playbackState != PlaybackState.Playing )
			{
				setPlaybackState(PlaybackState.Playing);
				startPlayer();
			}
		}
		else if( playlist != null && playlist.isValidIndex(playlist.getCurrentIndex()) )
			playTrack(playlist.getCurrentIndex(), seekTo);
		else if( currentItem != null && playbackState == PlaybackState.Stopped )
			restartAudio();
		else if( currentItem == null && playlist != null && playlist.isValidIndex(0) )
			playTrack(0, seekTo);
	}

	/** ACTION_URL of SoundboardService: plays the intent's data url. */
	void playUrl(final Intent i)
	{
		final AudioItemBuilder builder = new AudioItemBuilder();
		builder.url = i.getDataString();
		builder.title = builder.url;
		currentItem = builder.build();
		startPosition = 0;
		restartAudio();
	}

	final void playTrack(final int index, final int seekTo)
	{
		stopTasks();
		playlist.setCurrentIndex(index);
		if( index != trackIndex )
		{
			trackIndex = index;
			final Intent intent = newBroadcast("TRACK_CHANGED");
			intent.putExtra(EXTRA_PREFIX + "TRACK_INDEX", index);
			sendBroadcast(intent);
		}
		if( currentItem != null && isActive() )
			onPlaybackStopped();
		currentItem = playlist.getItem(index);
		startPosition = seekTo;
		retryCount = 0;

		if( currentItem.isLiveStream() )
		{
			releasePlayer();
			streamRequest = currentItem;
			setPlaybackState(PlaybackState.Preparing);
			requestStreamInfo(currentItem.getUri());
		}
		else
			playItem(currentItem.getUri());
	}

	/**
	 * Plays url, the current item's: a live stream is first checked to be online
	 * (StreamResultListener), anything else is prepared at once.
	 */
	final void playItem(final String url)
	{
		if( currentItem != null && currentItem.isLiveStream() )
		{
			retryCount = 0;
			clearStreamInfoTask();
			streamInfoTask = new RemoteInfoTask(new StreamResultListener(this));
			streamInfoTask.execute(currentItem.getStreamUrl());
		}
		else
			restartAudio();
	}

	final void playItemDelayed(final String url, final long delay)
	{
		handler.postDelayed(new PlayItemTask(this, url), delay);
	}

	/**
	 * A live stream's info: while the stream plays this re-checks its metadata (MetadataListener),
	 * otherwise it resolves the stream url (StreamInfoListener), giving up after the tries.
	 */
	final void requestStreamInfo(final String url)
	{
		if( isPrepared() && currentItem != null && currentItem.isLiveStream() )
		{
			clearMetadataTask();
			metadataTask = new RemoteInfoTask(new MetadataListener(this));
			metadataTask.execute(url);
			return;
		}

		if( retryCount++ >= (NetworkUtils.isWifiConnected(this) ? MAX_TRIES_WIFI : MAX_TRIES_MOBILE) )
		{
			showError(getString(R.string.error_accessing_audio_file));
			return;
		}
		clearStreamInfoTask();
		streamInfoTask = new RemoteInfoTask(new StreamInfoListener(this));
		streamInfoTask.execute(url);
	}

	final void requestStreamInfoDelayed(final String url, final long delay)
	{
		handler.postDelayed(new StreamInfoRequestTask(this, url), delay);
	}

	final void clearStreamInfoTask() { streamInfoTask = null; }

	final void clearMetadataTask() { metadataTask = null; }

	final String getCacheKey() { return currentItem.getUri(); }

	/** Puts the rebuilt current item in place of the playlist's item for key. */
	final void updateCachedItem(final String key)
	{
		final int index = playlist != null ? playlist.indexOfUri(key) : -1;
		if( index != -1 )
			playlist.items.set(index, currentItem);
	}

	final void onItemChanged() { statusUpdater.update(); }

	/** A Shoutcast-style stream: its title is read from the stream (TitleUpdateListener). */
	final void onIcyStreamFound()
	{
		new LocalInfoTask(new TitleUpdateListener(this)).execute(currentItem.getStreamUrl());
	}

	final void onMetadataChecked() { statusUpdater.update(); }

	final void onTitleChecked() { setStatusText(getTitle()); }

	/** Keeps the service running while a stream plays, when no screen is bound. */
	final void startPlaybackService()
	{
		startService(new Intent(ACTION_START, null, this, getClass()));
	}

	/** Prepares the current item from its source: the cached file, the stream, the asset or the url. */
	final void restartAudio()
	{
		releasePlayer();
		String source = currentItem.isLiveStream() ? currentItem.getStreamUrl() : currentItem.getUri();
		if( cachingEnabled && cacheService != null && cacheService.isCached(source) &&
			new File(cacheService.getFilePath(source)).exists() )
			source = cacheService.getFilePath(source);
		streaming = source.startsWith("http:") || source.startsWith("https:");

		try
		{
			player = new AudioPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnSeekCompleteListener(this);
			if( currentItem.isAsset() )
			{
				final String folder = playlist != null ? playlist.getFolder() : "";
				final AssetFileDescriptor fd = getAssets().openFd("".equals(folder) ? source : folder + "/" + source);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			else
				player.setDataSource(source);
			setPlaybackState(PlaybackState.Preparing);
			onUrlChanged(source, startPosition);
			player.prepareAsync();
		}
		catch( IOException e )
		{
			showError(getString(R.string.error_accessing_audio_file));
		}
		catch( RuntimeException e )
		{
			showError(getString(R.string.error_accessing_audio_file));
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mp)
	{
		if( startPosition > 0 && player.supports(MediaCommand.SEEK_TO) )
			player.seekTo(startPosition);
		setPlaybackState(PlaybackState.Playing);
		setStatusText(getTitle());
		startPlayer();
	}

	final void startPlayer()
	{
		requestAudioFocus();
		player.start();
		onPlaybackStarted();
		handler.removeCallbacks(statusUpdater);
		handler.post(statusUpdater);
		if( currentItem != null && currentItem.isLiveStream() )
			requestStreamInfoDelayed(currentItem.getUri(), NetworkUtils.isWifiConnected(this) ? METADATA_DELAY_WIFI : METADATA_DELAY_MOBILE);
	}

	@Override
	public void onCompletion(final MediaPlayer mp)
	{
		onPlaybackCompleted();
		if( playlist != null && playlist.moveToNext(AdvanceTrigger.TRACK_ENDED) )
			playTrack(playlist.getCurrentIndex(), 0);
		else
			stopPlayback();
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		showError(getString(R.string.error_accessing_audio_file));
		return true;
	}

	void requestAudioFocus()
	{
		if( audioFocusState != AudioFocusState.Focused && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN) )
			audioFocusState = AudioFocusState.Focused;
	}

	@Override
	public void onFocusGained()
	{
		audioFocusState = AudioFocusState.Focused;
		if( player != null )
			player.setVolume(1.0f, 1.0f);
	}

	@Override
	public void onFocusLost(final boolean duckLevel)
	{
		audioFocusState = duckLevel ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		if( duckLevel && player != null )
			player.setVolume(0.1f, 0.1f);
		else if( !duckLevel )
			pause(false);
	}

	/** Pauses a playing track; abandonFocus gives the audio focus back. */
	final void pause(final boolean abandonFocus)
	{
		if( playbackState == PlaybackState.Playing && player != null )
		{
			player.pause();
			setPlaybackState(PlaybackState.Paused);
			statusUpdater.run();
			onPlaybackPaused();
			if( abandonFocus )
			{
				audioFocusHelper.abandonFocus();
				audioFocusState = AudioFocusState.NoFocusNoDuck;
			}
		}
	}

	final void stopPlayback()
	{
		stopTasks();
		releasePlayer();
		if( audioFocusHelper != null )
			audioFocusHelper.abandonFocus();
		audioFocusState = AudioFocusState.NoFocusNoDuck;
		setPlaybackState(PlaybackState.Stopped);
		onPlaybackStopped();
	}

	/** Leaves whatever was playing; the episode screen calls it before each play request. */
	final void reset()
	{
		stopPlayback();
	}

	final void skip()
	{
		if( playlist != null && playlist.moveToNext(AdvanceTrigger.MANUAL) )
			playTrack(playlist.getCurrentIndex(), 0);
	}

	final void previous()
	{
		if( playlist != null && playlist.moveToPrevious() )
			playTrack(playlist.getCurrentIndex(), 0);
	}

	final void rewind()
	{
		seekTo(0);
	}

	/** Seeks the loaded track to ms, or starts the next prepared track there. */
	final void seekTo(final int ms)
	{
		if( isPrepared() && player.supports(MediaCommand.SEEK_TO) )
			player.seekTo(ms);
		else
			startPosition = ms;
	}

	/** The seek is done: the position broadcast carries the new position. */
	@Override
	public void onSeekComplete(final MediaPlayer mp)
	{
		handler.removeCallbacks(statusUpdater);
		statusUpdater.run();
	}

	private void stopTasks()
	{
		handler.removeCallbacksAndMessages(null);
		if( streamInfoTask != null )
			streamInfoTask.cancel(true);
		if( metadataTask != null )
			metadataTask.cancel(true);
		clearStreamInfoTask();
		clearMetadataTask();
		streamRequest = null;
	}

	private void releasePlayer()
	{
		if( player != null )
		{
			player.release();
			player = null;
		}
	}

	/** Stops and sends ERROR with the message. */
	final void showError(final String message)
	{
		stopPlayback();
		final Intent intent = newBroadcast("ERROR");
		intent.putExtra(EXTRA_PREFIX + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	final void setPlaybackState(final PlaybackState state)
	{
		playbackState = state;
		if( playlist != null )
			playlist.setPlaybackState(state);
		statusUpdater.update();
	}

	final void setStatusText(final String text)
	{
		nowPlayingText = text;
		sendBroadcast(newBroadcast("NOW_PLAYING_TEXT_CHANGED"));
	}

	final String getTitle()
	{
		return currentItem != null ? currentItem.getTitle() : "";
	}

	private Intent newBroadcast(final String name)
	{
		final Intent intent = new Intent(BROADCAST_PREFIX + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	// The state the screens query and set

	final void setPlaylist(final Playlist playlist) { this.playlist = playlist; }

	final Playlist getPlaylist() { return playlist; }

	/** Brings the playlist in line with the item being played: its index and playback state. */
	final void refreshState()
	{
		if( playlist == null )
			return;
		trackIndex = currentItem != null ? playlist.indexOfUri(currentItem.getUri()) : -1;
		if( trackIndex != -1 && isActive() )
			playlist.setCurrentIndex(trackIndex);
		playlist.setPlaybackState(playbackState);
	}

	final void setManualControl(final boolean manualControl) { }

	final void setCachingEnabled(final boolean cachingEnabled) { this.cachingEnabled = cachingEnabled; }

	final void setRepeatMode(final RepeatMode repeatMode)
	{
		if( playlist != null )
			playlist.setRepeatMode(repeatMode);
	}

	final ShuffleMode getShuffleMode() { return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL; }

	final AudioItem getCurrentItem() { return currentItem != null ? currentItem : AudioItem.empty(); }

	final int getTrackIndex() { return trackIndex; }

	final PlaybackState getPlaybackState() { return playbackState; }

	final boolean isActive() { return playbackState != PlaybackState.Stopped; }

	final boolean isPlaying() { return playbackState == PlaybackState.Playing; }

	final boolean isPaused() { return playbackState == PlaybackState.Paused; }

	/** A track is loaded in the player: playing or paused. */
	final boolean isPrepared() { return player != null && (isPlaying() || isPaused()); }

	/** The source is read from the network, not from a file. */
	final boolean isStreaming() { return streaming; }

	final boolean isPlayingLocal() { return !streaming; }

	/** Position in ms, -1 when no track is loaded. */
	final int getPosition() { return isPrepared() ? player.getCurrentPosition() : -1; }

	/** Duration in ms, -1 when no track is loaded. */
	final int getDuration() { return isPrepared() ? player.getDuration() : -1; }

	final String getNowPlayingText() { return nowPlayingText != null ? nowPlayingText : getString(R.string.no_track); }

	/** update() broadcasts the state; run() broadcasts the position, every second while playing. */
	final class StatusUpdater implements Runnable
	{
		final void update()
		{
			final Intent intent = newBroadcast("STATE_CHANGED");
			intent.putExtra(EXTRA_PREFIX + "STATE", playbackState.name());
			intent.putExtra(EXTRA_PREFIX + "PLAYER_TYPE", getServiceMode());
			intent.putExtra(EXTRA_PREFIX + "CURRENT_ITEM", getCurrentItem());
			sendBroadcast(intent);
		}

		public final void run()
		{
			if( !isPrepared() )
				return;
			final Intent intent = newBroadcast("POSITION_CHANGED");
			intent.putExtra(EXTRA_PREFIX + "SEEK_POSITION", getPosition());
			intent.putExtra(EXTRA_PREFIX + "FILE", getCurrentItem().getUri());
			sendBroadcast(intent);
			if( isPlaying() )
				handler.postDelayed(this, 1000L);
		}
	}
}
