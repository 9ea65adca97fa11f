package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * The photo grid's adapter: each cell's NetworkImageView loads the entry's thumbnail through
 * Volley, with the image loader last set by setImageLoader.
 */
public class PhotoFeedAdapter extends RSSAdapter {
	static ImageLoader imageLoader = null;

	public PhotoFeedAdapter(Context context, Cursor c, int layoutResId) {
		super(context, c, null, layoutResId);
	}

	static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	protected void loadThumbnail(ImageView imageView, Cursor cursor) {
		final NetworkImageView view = (NetworkImageView) imageView;
		view.setDefaultImageResId(R.drawable.rss_feed_default);
		view.setErrorImageResId(R.drawable.rss_feed_default);
		view.setImageUrl(cursor.getString(thumbColumn), imageLoader);
	}
}
