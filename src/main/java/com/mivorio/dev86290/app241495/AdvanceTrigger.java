package com.mivorio.dev86290.app241495;

/**
 * Why a playlist moves on: the user asked, or the track ended.
 */
public enum AdvanceTrigger {
    MANUAL,
    TRACK_ENDED
}
