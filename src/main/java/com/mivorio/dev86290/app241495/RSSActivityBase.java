/*
 * Subclasses supply the feed's url, title, list and adapter through the abstract hooks; this base
 * turns the url into channelId, which the entries query, the service intent and the detail intent
 * all carry. A receiver registered in onCreate and removed in onDestroy routes the service's
 * broadcasts to onBeforeLoad or onAfterLoad. The entries cursor stays open until onDestroy, and
 * the entry methods move it to a list position before reading.
 */
package com.mivorio.dev86290.app241495;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the feed screens. onCreate sets no content (the screen does that first): it finds or
 * creates the channel row of getFeedUrl(), lists the channel's entries through createAdapter and
 * setAdapter, and starts RssService on the feed, again from the refresh item.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	/**
	 * -1 until onCreate sets it from findChannel.
	 */
	protected long channelId = -1;
	protected Cursor cursor = null;

	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Chosen by the STARTING extra, not by the action; a broadcast without the extra
			// counts as a finished load.
			if (intent.getBooleanExtra("STARTING", false)) {
				onBeforeLoad();
			} else {
				onAfterLoad();
			}
		}
	};

	protected abstract ContentType getContentType();
	protected abstract RSSAdapter createAdapter(Cursor cursor);
	protected abstract void addExtras(Intent intent);
	protected abstract void setAdapter(RSSAdapter adapter);
	protected abstract boolean isPagingEnabled();
	protected abstract boolean isLoading();
	protected abstract String getFeedUrl();
	protected abstract int getEntryLayout();
	protected abstract ListView getListView();
	protected abstract String getFeedTitle();
	protected abstract void onBeforeLoad();
	protected abstract void onAfterLoad();
	protected abstract Class getDetailActivityClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// channelId must be set first, since the entries query and refresh both use it.
		channelId = findChannel();
		cursor = getContentResolver().query(EntryColumns.ENTRIES_LIST_URI, null, "channel_id=?",
				new String[] { String.valueOf(channelId) }, null);
		setAdapter(createAdapter(cursor));
		// Registered before refresh() starts the service, so the broadcasts of this first load can
		// reach the receiver.
		final IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app241495.intent.action.FEED_STARTING");
		filter.addAction("com.mivorio.dev86290.app241495.intent.action.FEED_PROCESSED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(feedReceiver, filter);
		refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(feedReceiver);
		cursor.close();
		super.onDestroy();
	}

	/**
	 * Returns the id of the first channel row whose link equals the feed url; with no match it
	 * inserts a row with title and link and parses the id from the returned uri, which
	 * RSSFeedProvider builds as the channels uri plus the new id.
	 */
	private long findChannel() {
		final Cursor c = getContentResolver().query(ChannelColumns.CONTENT_URI, new String[] { ChannelColumns._ID },
				"link=?", new String[] { getFeedUrl() }, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		final ContentValues values = new ContentValues();
		values.put("title", getFeedTitle());
		values.put("link", getFeedUrl());
		return ContentUris.parseId(getContentResolver().insert(ChannelColumns.CONTENT_URI, values));
	}

	/** Starts RssService on the feed. */
	protected void refresh() {
		final Intent intent = new Intent(this, RssService.class);
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("URL", getFeedUrl());
		intent.putExtra("MEDIA_SUPPORT", true);
		startService(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			// A refresh tap during a load is consumed but starts no second service run.
			if (!isLoading()) {
				refresh();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String getLink(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndexOrThrow("link"));
	}

	/** Opens the entry at position as getContentType() says. */
	protected void openEntry(int position) {
		// The map turns the content type's ordinal into a case number. Case 1 opens the detail
		// activity at the same position: it queries the same channel's entries with no sort order,
		// which the provider sorts by pubdate DESC as here, so position 3 in the list is page 3
		// there.
		switch (ActionSwitchMap.CONTENT_TYPE_CASES[getContentType().ordinal()]) {
		case 1:
			final Intent intent = new Intent(this, getDetailActivityClass());
			intent.putExtra("CHANNEL_ID", channelId);
			intent.putExtra("POSITION", position);
			addExtras(intent);
			startActivity(intent);
			break;
		default:
			// Any other type opens the entry's link column with no detail screen.
			IntentLauncher.openUrl(this, getLink(position));
		}
	}

	/** The entry menu: open the entry, or open its link in the browser. */
	protected void showEntryMenu(final int position) {
		// Moved here only for the title; the click handlers move the cursor again through
		// openEntry and getLink.
		cursor.moveToPosition(position);
		new AlertDialog.Builder(this)
				.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")))
				.setItems(R.array.rss_entry_menu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							openEntry(position);
						} else {
							IntentLauncher.openUrl(RSSActivityBase.this, getLink(position));
						}
					}
				}).show();
	}
}
