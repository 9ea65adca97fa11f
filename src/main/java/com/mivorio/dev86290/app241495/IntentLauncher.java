package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links in the app that handles them (the browser for web pages).
 */
final class IntentLauncher {
	/**
	 * Throws ActivityNotFoundException when no app handles url.
	 */
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
