package com.mivorio.dev86290.app241495;

/**
 * How a podcast episode is played: streamed, or downloaded first and then played.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
