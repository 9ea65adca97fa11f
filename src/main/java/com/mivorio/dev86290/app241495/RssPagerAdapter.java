/*
 * Pager adapter that turns each cursor row into an RSSContentFragment. It passes the entry's
 * title, link and content, a date string and the activity's fragment options.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

final public class RssPagerAdapter extends CursorPagerAdapter {
	final RSSClassicContentActivity activity;
	
	public RssPagerAdapter(RSSClassicContentActivity activity, Context context,
			FragmentManager fragmentManager, Cursor cursor) {
		super(context, fragmentManager, cursor);
		this.activity=activity;
	}

	@Override
	public Fragment createFragment(Context context, Cursor cursor) {
		final String entryTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		final String entryLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		final String content = RSSClassicContentActivity.getEntryContent(cursor);
		
		final String pubDateStr = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
		// The date stays empty when pubdate is null or empty, or when DateParser returns null for
		// it.
		String dateStr = "";
		if (pubDateStr != null && !pubDateStr.equals("")) {
			final Date published = DateParser.parse(pubDateStr);
			final Date now = new Date();
			if (published != null) {
				// The publish date and the current time both go to DateParser.formatDate, which
				// builds the shown string.
				dateStr = DateParser.formatDate(context, published, now);
			}
		} 
		return RSSContentFragment.newInstance(entryTitle,entryLink,content,dateStr,activity.fragmentOptions);
	}

}
