package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical layout whose header is pulled into view by scrolling the layout.
 */
public class PullToRefreshBase extends LinearLayout {
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}
}
