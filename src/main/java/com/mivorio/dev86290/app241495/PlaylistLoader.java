package com.mivorio.dev86290.app241495;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Interface for the Loader
 */
public interface PlaylistLoader {
    // Load a playlist from the given stream.
    LoadResult loadPlaylist(ByteArrayInputStream is, String podname, String feedPodname, String artistName, PlaylistSource feedSource, String url);
    // Whether the loader is ready.
    boolean isReady();
    // Reset the loader.
    public void reset();

    /**
     * Returns a raw List, so the element type is unchecked and callers must cast.
     */
    List getTracks();
}
