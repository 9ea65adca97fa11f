package com.mivorio.dev86290.app241495;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * A view holder used to cache view data directly within
 * the view object, used to avoid having to identify views at every bind
 * operation.
 */

public final class EntryViewHolder {
	TextView titleView = null;
	TextView descriptionView = null;
	TextView dateView = null;
	ImageView thumbnailView = null;
	/**
	 * The _id of the bound row, read back by onContentChanged to restore the scroll position.
	 */
	int entryId=0;
	protected EntryViewHolder() {
	}
}
