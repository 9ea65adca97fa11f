package com.mivorio.dev86290.app241495;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * The parser's user object: the rules hand it what they read, and it writes the channel row and
 * one entry row per item into the RSSFeed provider. An entry already stored for the channel (same
 * link, or same title when it has no link) is updated, not added again.
 */
final class FeedStore {
	private final ContentResolver resolver;
	private final long channelId;
	private final boolean media;
	private ContentValues entry = null;

	FeedStore(ContentResolver resolver, long channelId, boolean media) {
		this.resolver = resolver;
		this.channelId = channelId;
		this.media = media;
	}

	final void setChannelTitle(String title) {
		final ContentValues values = new ContentValues();
		values.put("title", title.trim());
		resolver.update(ContentUris.withAppendedId(ChannelColumns.CONTENT_URI, channelId), values, null, null);
	}

	final void startEntry() {
		entry = new ContentValues();
	}

	/**
	 * Sets a column of the current entry; the first value given for a column is kept.
	 */
	final void set(String column, String value) {
		if (entry != null && value != null && !entry.containsKey(column)) {
			entry.put(column, value.trim());
		}
	}

	/**
	 * thumb and media_link are only kept with media support.
	 */
	final void setMedia(String column, String url) {
		if (media) {
			set(column, url);
		}
	}

	/**
	 * Stores the date in the sortable form of DateParser.format; text it cannot read stays as it is.
	 */
	final void setDate(String text) {
		final Date date = DateParser.parse(text);
		set("pubdate", date != null ? DateParser.format(date) : text);
	}

	final void endEntry() {
		if (entry == null) {
			return;
		}
		final ContentValues values = entry;
		entry = null;
		values.put("channel_id", channelId);
		final String key = values.containsKey("link") ? "link" : "title";
		long id = -1;
		if (values.containsKey(key)) {
			final Cursor c = resolver.query(EntryColumns.ENTRIES_URI, new String[] { EntryColumns._ID },
					"channel_id=? AND " + key + "=?", new String[] { String.valueOf(channelId), values.getAsString(key) }, null);
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
			c.close();
		}
		if (id != -1) {
			resolver.update(ContentUris.withAppendedId(EntryColumns.ENTRIES_URI, id), values, null, null);
		} else {
			resolver.insert(EntryColumns.ENTRIES_URI, values);
		}
	}
}
