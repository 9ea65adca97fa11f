package com.mivorio.dev86290.app241495;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of the episode screen to the audio service.
 */
final class AudioConnection implements ServiceConnection {
    /**
     * The owning activity
     */
    final Podcast3744_Episode episode;

    AudioConnection(Podcast3744_Episode episode) {
        this.episode = episode;
    }

    /**
     * Keeps the service and brings the seek bar, buttons and menu in step with it.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioService = (AudioService) ((AudioBinder) service).getService();
        episode.serviceBound = true;
        episode.startProgressUpdates();
        episode.updateGotoTrackItem();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
