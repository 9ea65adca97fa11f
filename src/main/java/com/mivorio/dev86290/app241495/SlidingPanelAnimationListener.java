package com.mivorio.dev86290.app241495;

import android.view.animation.Animation;

/**
 * Hides the panel once its slide-out ends.
 */
final class SlidingPanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    SlidingPanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        panel.setVisibility(SlidingPanel.GONE);
    }
}
