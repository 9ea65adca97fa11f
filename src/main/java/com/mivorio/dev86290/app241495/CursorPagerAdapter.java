/*
 * The pager asks getItem for a page, which moves the one shared cursor to that row and hands it to
 * createFragment. The subclass must therefore read the row's values inside createFragment, because
 * the next getItem call moves the cursor again. There is one page for each cursor row.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page per cursor row; createFragment builds the page with the cursor on its row.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {
	protected final Context context;
	protected final Cursor cursor;

	public CursorPagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
		super(fragmentManager);
		this.context = context;
		this.cursor = cursor;
	}

	public abstract Fragment createFragment(Context context, Cursor cursor);

	@Override
	public Fragment getItem(int position) {
		// The boolean result of moveToPosition is not checked.
		cursor.moveToPosition(position);
		return createFragment(context, cursor);
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}
}
