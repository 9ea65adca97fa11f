/*
 * Audio service for sound clips, built on AudioService. It leaves every playback hook empty and
 * tells the base class which of its own action strings mean play, pause, stop, next and rewind.
 * onStartCommand sends each incoming action to the matching base method. onPrepared starts
 * playback at once. handlePlay seeks to the start first when a sound is already playing, so a
 * repeat play request restarts the clip.
 */
package com.mivorio.dev86290.app241495;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    // Action that passes a URL to play
    public static final String ACTION_URL = "com.mivorio.dev86290.app241495.soundboard.action.URL";

    // Actions handled by this service
    public static final String ACTION_PLAY = "com.mivorio.dev86290.app241495.soundboard.action.PLAY";
    public static final String ACTION_PAUSE = "com.mivorio.dev86290.app241495.soundboard.action.PAUSE";
    public static final String ACTION_STOP = "com.mivorio.dev86290.app241495.soundboard.action.STOP";
    public static final String ACTION_SKIP = "com.mivorio.dev86290.app241495.soundboard.action.SKIP";
    public static final String ACTION_REWIND = "com.mivorio.dev86290.app241495.soundboard.action.REWIND";

    /**
     * The playback and URL-change hooks are final and empty, so state changes here fire no extra
     * work.
     */
    @Override
    protected final void onPlaybackStarted() {

    }

    @Override
    protected final void onPlaybackPaused() {

    }

    @Override
    protected final void onPlaybackStopped() {

    }

    @Override
    protected final void onPlaybackCompleted() {

    }

    @Override
    protected final void onUrlChanged(String url) {

    }

    @Override
    protected final void onUrlChanged(String url, long startPos) {

    }

    /**
     * These getters give the base class this service's action strings. Note that "next" is served
     * by ACTION_SKIP.
     */
    @Override
    public final String getPlayAction() {
        return (ACTION_PLAY);
    }

    @Override
    public final String getPauseAction() {
        return (ACTION_PAUSE);
    }

    @Override
    public final String getStopAction() {
        return (ACTION_STOP);
    }

    @Override
    public final String getNextAction() {
        return (ACTION_SKIP);
    }

    @Override
    public final String getRewindAction() {
        return (ACTION_REWIND);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Always start the player.
        setPlaybackState(PlaybackState.Playing);
        // The status text is the title followed by " (playing)", set before the player is started.
        setStatusText(getTitle()+" (playing)");

        startPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AudioBinder(this);
    }

    /**
     * Fixed values 1 and 2 returned to the base class.
     */
    @Override
    final int getServiceId() {
        return 1;
    }

    @Override
    final int getServiceMode() {
        return 2;
    }

    @Override
    final void requestAudioFocus() {
        // Focus is asked for only when it is not already held and a helper exists. If the request
        // is refused, the state stays unchanged, so a later call tries again.
        if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null) {
            if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                audioFocusState = AudioFocusState.Focused;
            }
        }
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        String action = i.getAction();

        // Actions are compared in order, and an action that matches none is ignored.
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents are pending.
        if (action.equals(ACTION_PLAY)) {
            handlePlay(i);
        } else if (action.equals(ACTION_PAUSE)) {
            pause(true);
        } else if (action.equals(ACTION_SKIP)) {
            skip();
        } else if (action.equals(ACTION_STOP)) {
            stopPlayback();
        } else if (action.equals(ACTION_REWIND)) {
            rewind();
        } else if (action.equals(ACTION_URL)) {
            playUrl(i);
        }

        return START_NOT_STICKY;
    }

    @Override
    final void handlePlay(Intent i) {

        // Restart from the beginning when a sound is already playing.
        if (playbackState == PlaybackState.Playing && player != null && player.supports(MediaCommand.SEEK_TO)) {
            player.seekTo(0);
        }

        super.handlePlay(i);
    }
}
