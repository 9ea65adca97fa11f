package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

/**
 * The entry adapter of the feed screens: each row has a thumbnail view.
 */
public class RSSAdapter extends EntryListAdapter {
	public RSSAdapter(Context context, Cursor c, ListView listView, int layoutResId) {
		super(context, c, listView, layoutResId, (byte) 0);
	}
}
