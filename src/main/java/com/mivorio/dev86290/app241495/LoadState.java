package com.mivorio.dev86290.app241495;

/**
 * Different potential states of the loading process.
 */
public enum LoadState {
    /**
     * Cancel and error states exist per phase: loading, expanding and saving.
     */
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    EXPANDING,
    EXPANDED,
    SAVING,
    SAVED,
    CANCELLED_LOADING,
    CANCELLED_EXPANDING,
    CANCELLED_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING,
    ERROR_SAVING,
    UNKNOWN
}
