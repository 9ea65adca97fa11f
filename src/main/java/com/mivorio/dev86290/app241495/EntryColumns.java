/*
 * Content URIs for the feed provider's entries and entry list; EntryListAdapter appends an entry
 * id to ENTRIES_URI to load that entry's thumbnail.
 */
package com.mivorio.dev86290.app241495;

import android.net.Uri;
import android.provider.BaseColumns;

final public class EntryColumns implements BaseColumns {
	public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev86290.app241495.provider.RSSFeed/entries");
	public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev86290.app241495.provider.RSSFeed/entrieslist"); 
}
