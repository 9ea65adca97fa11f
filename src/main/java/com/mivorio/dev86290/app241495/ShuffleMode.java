package com.mivorio.dev86290.app241495;

/**
 * Order in which a playlist advances.
 */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
