/*
 * Wraps one InternalListView that fills the layout, and passes an empty view to it, first adding
 * that view to this layout if it has no parent.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds an {@link InternalListView}; the list's empty view is set here.
 */
public class PullToRefreshListView extends PullToRefreshBase {
	final InternalListView listView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new InternalListView(this, context, attrs);
		addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public final void setEmptyView(View emptyView) {
		// A view already inside a layout is left there; addView on a view that has a parent would
		// throw IllegalStateException.
		if (emptyView.getParent() == null)
			addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.applyEmptyView(emptyView);
	}
}
