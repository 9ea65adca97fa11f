package com.mivorio.dev86290.app241495;

/**
 * Hides the panel once its slide-out ends.
 */
final class SlidingPanelAnimationListener extends ViewAnimationListener {
    SlidingPanelAnimationListener(SlidingPanel panel) {
        super(panel);
    }
}
