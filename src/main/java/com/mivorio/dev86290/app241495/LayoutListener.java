package com.mivorio.dev86290.app241495;

import android.view.ViewTreeObserver;

/**
 * Gives Flickr3090's grid its adapter once the grid has been laid out.
 */
final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final Flickr3090 activity;

	LayoutListener(Flickr3090 activity) {
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		if (!activity.layedOut) {
			activity.layedOut = true;
			if (activity.adapter != null) {
				activity.setAdapter(activity.adapter);
			}
		}
	}
}
