package com.mivorio.dev86290.app241495;

import java.util.List;

/**
 * Wrapper class for passing info back to the caller after a load
 */
public final class LoadResult {
    /**
     * Public mutable fields; a new instance starts as false, null and null.
     */
    public boolean updated;
    public PlaylistInfo playlist;
    public List tracks;

    public LoadResult() {
    }
}
