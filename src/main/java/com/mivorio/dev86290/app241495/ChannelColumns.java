/*
 * Holds the content URI of the feed provider's channels collection, plus the inherited _ID column
 * name.
 */
package com.mivorio.dev86290.app241495;

import android.net.Uri;
import android.provider.BaseColumns;

final public class ChannelColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev86290.app241495.provider.RSSFeed/channels");
}
