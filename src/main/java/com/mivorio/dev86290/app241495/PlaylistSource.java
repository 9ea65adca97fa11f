package com.mivorio.dev86290.app241495;

/**
 * Where a track comes from; the track types array names these constants.
 */
public enum PlaylistSource {
    /** A remote file, which can be streamed or downloaded. */
    URI,
    /** A live stream, resolved and played but never downloaded. */
    STREAM,
    /** A file bundled in the assets, under the playlist's folder. */
    ASSET,
    /** A file on the device. */
    FILE;

    final boolean isLiveStream() {
        return this == STREAM;
    }
}
