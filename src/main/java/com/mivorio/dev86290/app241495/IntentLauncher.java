package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens links in the app that handles them (the browser for web pages).
 */
final class IntentLauncher {
	/**
	 * Does nothing without a url; throws ActivityNotFoundException when no app handles url.
	 */
	static void openUrl(Context context, String url) {
		if (!TextUtils.isEmpty(url))
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
