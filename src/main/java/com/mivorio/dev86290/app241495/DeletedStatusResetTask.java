package com.mivorio.dev86290.app241495;

/**
 * Replaces the "deleted" notice with the shown track's cache status.
 */
final class DeletedStatusResetTask implements Runnable {
    /**
     * The receiver that showed the notice
     */
    final EpisodeAudioCacheServiceReceiver receiver;

    DeletedStatusResetTask(EpisodeAudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        receiver.activity.updateDownloadStatus(receiver.activity.getCurrentFileUrl());
    }
}
