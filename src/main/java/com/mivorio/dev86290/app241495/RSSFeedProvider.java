/*
 * Each uri is mapped to a table, and unknown uris fail with IllegalArgumentException before any
 * database work. The id forms add "_id=?" to the caller's selection and append the uri's last
 * segment to its arguments, so the caller's own filter still applies. Cursors watch the table's
 * base uri, and every insert, update and delete notifies it, so a list built on entrieslist
 * refreshes after any entry write.
 */
package com.mivorio.dev86290.app241495;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * The RSSFeed provider over RssFeedDbHelper's tables: channels, channels/<id>, entries,
 * entrieslist (the same rows, for lists) and entries/<id>, whose openFile serves the entry's
 * _data file. Entries are listed newest first. Cursors are told of every write to their table. An
 * update that would repeat a channel's unique title or link is skipped.
 */
public class RSSFeedProvider extends ContentProvider {
	private static final int CHANNELS = 1;
	private static final int CHANNEL = 2;
	private static final int ENTRIES = 3;
	private static final int ENTRY = 4;
	/**
	 * entries and entrieslist share one match code, so both read and write the same table.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// The authority comes from ChannelColumns.CONTENT_URI, so entry uris must use the same
		// one.
		final String authority = ChannelColumns.CONTENT_URI.getAuthority();
		matcher.addURI(authority, "channels", CHANNELS);
		matcher.addURI(authority, "channels/#", CHANNEL);
		matcher.addURI(authority, "entries", ENTRIES);
		matcher.addURI(authority, "entrieslist", ENTRIES);
		matcher.addURI(authority, "entries/#", ENTRY);
	}

	private RssFeedDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new RssFeedDbHelper(getContext());
		return true;
	}

	/** The table of uri, or an IllegalArgumentException for an unknown uri. */
	private static String table(int match, Uri uri) {
		if (match == CHANNELS || match == CHANNEL) {
			return "rssfeed_channel";
		} else if (match == ENTRIES || match == ENTRY) {
			return "rssfeed_entry";
		}
		// Reached for NO_MATCH and any code not listed above.
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	/** The uri that cursors of a table watch and its writes notify. */
	private static Uri tableUri(int match) {
		return match == CHANNELS || match == CHANNEL ? ChannelColumns.CONTENT_URI : EntryColumns.ENTRIES_URI;
	}

	private static String where(int match, Uri uri, String selection) {
		// Example: channels/5 with selection "title=?" and arguments {"News"} becomes "(title=?)
		// AND (_id=?)" with {"News", "5"}; a null selection leaves just "_id=?".
		return match == CHANNEL || match == ENTRY ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
	}

	private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
		return match == CHANNEL || match == ENTRY
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() })
				: selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int match = matcher.match(uri);
		final String table = table(match, uri);
		// Applied only when the caller gives no order; channel rows keep the database order.
		if (sortOrder == null && table.equals("rssfeed_entry")) {
			sortOrder = "pubdate DESC";
		}
		final Cursor c = dbHelper.getReadableDatabase().query(table, projection, where(match, uri, selection),
				whereArgs(match, uri, selectionArgs), null, null, sortOrder);
		// Watches the table's base uri, not the queried one, so a query on entries/9 is told of
		// writes to any entry.
		c.setNotificationUri(getContext().getContentResolver(), tableUri(match));
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final int match = matcher.match(uri);
		final long id = dbHelper.getWritableDatabase().insert(table(match, uri), null, values);
		getContext().getContentResolver().notifyChange(tableUri(match), null);
		// The returned uri is the table's base uri plus the row id, for example the channels uri
		// plus /7.
		return ContentUris.withAppendedId(tableUri(match), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final int match = matcher.match(uri);
		// With CONFLICT_IGNORE a row whose update would break a unique constraint stays as it was
		// and is not counted.
		final int count = dbHelper.getWritableDatabase().updateWithOnConflict(table(match, uri), values,
				where(match, uri, selection), whereArgs(match, uri, selectionArgs), SQLiteDatabase.CONFLICT_IGNORE);
		// Listeners are notified even when no row changed.
		getContext().getContentResolver().notifyChange(tableUri(match), null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int match = matcher.match(uri);
		final int count = dbHelper.getWritableDatabase().delete(table(match, uri),
				where(match, uri, selection), whereArgs(match, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(tableUri(match), null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any uri.
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// openFileHelper queries the uri for its _data column, expects exactly one row, and opens
		// that path in the given mode; it throws FileNotFoundException otherwise.
		return openFileHelper(uri, mode);
	}
}
