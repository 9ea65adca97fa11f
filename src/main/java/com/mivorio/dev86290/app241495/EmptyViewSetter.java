package com.mivorio.dev86290.app241495;

import android.view.View;

/**
 * A list whose own empty-view setting can be reached past an override.
 */
interface EmptyViewSetter {
	void applyEmptyView(View emptyView);
}
