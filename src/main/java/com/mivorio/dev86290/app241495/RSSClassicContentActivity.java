package com.mivorio.dev86290.app241495;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The entry detail: a ViewPager over the entries of the CHANNEL_ID extra, opened on the POSITION
 * extra, one RSSContentFragment per entry.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
	/**
	 * Handed to every page's fragment.
	 */
	final Bundle fragmentOptions = new Bundle();
	ViewPager pager;
	Cursor cursor;
	private ImageLoader imageLoader = null;
	private RequestQueue requestQueue = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content_pager);
		cursor = getContentResolver().query(EntryColumns.ENTRIES_LIST_URI, null, "channel_id=?",
				new String[] { String.valueOf(getIntent().getLongExtra("CHANNEL_ID", -1)) }, null);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new RssPagerAdapter(this, this, getSupportFragmentManager(), cursor));
		pager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	final ImageLoader getImageLoader() {
		if (imageLoader == null) {
			requestQueue = Volley.newRequestQueue(this);
			imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getCache());
		}
		return imageLoader;
	}

	/**
	 * What an entry's page shows: its media (for a photo, the photo's url), else its content,
	 * description or summary.
	 */
	static String getEntryContent(Cursor cursor) {
		final String[] columns = { "media_link", "content", "description", "summary" };
		for (int i = 0; i < columns.length; i++) {
			final String value = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
			if (value != null && value.length() > 0) {
				return value;
			}
		}
		return "";
	}
}
