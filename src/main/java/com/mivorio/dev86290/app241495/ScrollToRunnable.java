package com.mivorio.dev86290.app241495;

import android.widget.ScrollView;

/**
 * Scrolls to trackInfoScrollY as read when run, not when constructed.
 */
final class ScrollToRunnable implements Runnable {
    final Podcast3744 podcast;
    final ScrollView scrollView;

    /**
     * Create an instance of this class
     */
    ScrollToRunnable(Podcast3744 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    /**
     * Scroll to the position
     */
    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
