package com.mivorio.dev86290.app241495;

/**
 * What starts a playlist: here only the user.
 */
public enum PlaylistTrigger {
    MANUAL
}
