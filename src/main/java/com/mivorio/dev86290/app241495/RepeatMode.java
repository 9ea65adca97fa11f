package com.mivorio.dev86290.app241495;

/**
 * What happens when a track ends: stop at the last track, repeat the track, or repeat the list.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
