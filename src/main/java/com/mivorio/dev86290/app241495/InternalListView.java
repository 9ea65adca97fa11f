package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * setEmptyView is routed to the owner, while applyEmptyView reaches ListView's own implementation,
 * so the owner can install the empty view without recursing.
 */
final class InternalListView extends ListView implements
		EmptyViewSetter {
	final PullToRefreshListView owner;
	public InternalListView(PullToRefreshListView owner,
			Context context, AttributeSet attrs) {
		super(context, attrs);
		this.owner=owner;
	}

	/**
	 * In our case, we pass the call to the real ListView class
	 */
	@Override
	public final void applyEmptyView(View emptyView) {
		super.setEmptyView(emptyView);
	}

	/**
	 * Exposing this method allows us to make it public
	 */
	@Override
	public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return super.getContextMenuInfo();
	}

	@Override
	public final void setEmptyView(View emptyView) {
		owner.setEmptyView(emptyView);
	}
}
