package com.mivorio.dev86290.app241495;

/**
 * Task state enum - Pending, Running, Cancelled, Error, and Done
 */
enum TaskState {
    /**
     * Constants are declared in this order, which ordinal() and compareTo follow.
     */
    PENDING,
    RUNNING,
    CANCELLED,
    ERROR,
    DONE;
}
