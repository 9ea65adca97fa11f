/*
 * Turns the base pager into a photo viewer by setting fragment options before the base onCreate
 * builds the pages, and adds download and wallpaper items when the intent asks for them. Both
 * actions work on the current page: the url comes from the cursor through getEntryContent, which
 * prefers the media link.
 */
package com.mivorio.dev86290.app241495;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;

/**
 * The photo detail of Flickr3090: each page shows the photo, zoomable; the extras PHOTO_TEXT
 * (title and date over the photo), PHOTO_WALLPAPER and PHOTO_DOWNLOAD (options items) switch on
 * its options.
 */
public class RSSPhotoContentActivity extends RSSClassicContentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate, which builds the pager adapter that gives fragmentOptions
		// to every page.
		fragmentOptions.putBoolean("PHOTO", true);
		fragmentOptions.putBoolean("PHOTO_TEXT", getIntent().getBooleanExtra("PHOTO_TEXT", false));
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getIntent().getBooleanExtra("PHOTO_WALLPAPER", false)) {
			menu.add(Menu.NONE, R.id.photo_wallpaper, Menu.NONE, R.string.rss_photo_wallpaper);
		}
		if (getIntent().getBooleanExtra("PHOTO_DOWNLOAD", false)) {
			menu.add(Menu.NONE, R.id.photo_download, Menu.NONE, R.string.rss_photo_download);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The cursor is moved for every item, including those passed on to super.
		cursor.moveToPosition(pager.getCurrentItem());
		final String url = getEntryContent(cursor);
		if (item.getItemId() == R.id.photo_download) {
			// the download manager fetches the photo into the public pictures folder
			final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			// The file is named after the url's last path segment, so a photo at
			// .../photos/abc.jpg is saved as abc.jpg under Pictures.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, Uri.parse(url).getLastPathSegment());
			((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
			return true;
		} else if (item.getItemId() == R.id.photo_wallpaper) {
			// Asks the adapter for the current page's fragment to reach the photo it shows.
			final RSSContentFragment page = (RSSContentFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			final ImageView photo = (ImageView) page.getView().findViewById(R.id.content_photo);
			try {
				// The wallpaper is the bitmap already on screen; nothing is fetched again.
				WallpaperManager.getInstance(this).setBitmap(((BitmapDrawable) photo.getDrawable()).getBitmap());
			} catch (IOException e) {
				// A failure to set the wallpaper is shown as a toast with the exception's message,
				// and the item still counts as handled.
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
