package com.mivorio.dev86290.app241495;

import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Every inline image in a title becomes the shared transparent drawable.
 */
final class PlaceholderImageGetter implements Html.ImageGetter {	
	@Override
	public final Drawable getDrawable(String source) {
		// just return a transparent placeholder, so no images are fetched for titles
		return EntryListAdapter.placeholderDrawable;
	}
}
