package com.mivorio.dev86290.app241495;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * Decodes a thumbnail off the UI thread and caches it. It is shown only if the view's tag is still
 * this task.
 */
final class ThumbnailLoader extends AsyncTask<Uri, Void, Bitmap> {

	final EntryListAdapter owner;
	/**
	 * Weak, so a pending task does not keep a recycled or discarded view alive.
	 */
	private final WeakReference imageViewRef;
	private Uri uri;

	public ThumbnailLoader(EntryListAdapter owner, ImageView imageView) {
		super();
		this.owner=owner;
		imageViewRef = new WeakReference(imageView);
	}

	/** The system calls this to perform work in a worker thread and
	 * delivers it the parameters given to AsyncTask.execute() */
	@Override
	protected Bitmap doInBackground(Uri... uris) {
		// Only the first URI is used, and it is kept as the cache key for onPostExecute.
		uri = uris[0];
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = owner.context.getContentResolver().openInputStream(uri);
			bis = new BufferedInputStream(is, 4096);
			return BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				// IGNORE
			}			
		}
		// Any failure, including a failed decode, yields null, and the default icon is then shown.
		return null;
	}

	/** The system calls this to perform work in the UI thread and delivers
	 * the result from doInBackground() */
	@Override
	protected void onPostExecute(Bitmap bitmap) {

		if (bitmap != null) {

			// Add to the cache
			owner.imageCache.put(uri.toString(), new SoftReference(bitmap));
		}
		if (imageViewRef != null) {
			ImageView imageView = (ImageView) imageViewRef.get();
			if (imageView != null) {
				final ThumbnailLoader loader = (ThumbnailLoader)imageView.getTag();
				// A different or null tag means the view was rebound meanwhile, so it is left
				// untouched.
				if (this == loader) {
					if (bitmap != null) { 
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.rss_feed_default);
					}
					imageView.setTag(null);
				}
			}
		}
	}
}
