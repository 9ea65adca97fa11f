package com.mivorio.dev86290.app241495;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel that has slid out of sight once its animation ends.
 */
class ViewAnimationListener implements Animation.AnimationListener
{
	private final View view;

	ViewAnimationListener(final View view) { this.view = view; }

	@Override
	public final void onAnimationStart(final Animation animation) { }

	@Override
	public final void onAnimationRepeat(final Animation animation) { }

	@Override
	public final void onAnimationEnd(final Animation animation)
	{
		view.setVisibility(View.GONE);
	}
}
