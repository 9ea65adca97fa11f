package com.mivorio.dev86290.app241495;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Mirrors page loading state into the fragment. It sends tel, mailto, geo and market links to
 * other apps, and falls back to loading in the WebView.
 */
final class ContentWebViewClient extends WebViewClient {
	final RSSContentFragment fragment;
	ContentWebViewClient(RSSContentFragment fragment) {
		super();
		this.fragment=fragment;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		fragment.pageLoading=true;
		fragment.onPageLoadStarted();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		fragment.pageLoading = false;
		fragment.onPageLoadFinished();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(
			WebView view, String url) {
		// handle telephone numbers with a dial intent
		if (url.startsWith("tel:")) {
			try {
				final Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse(url));
				fragment.startActivity(intent);
			} catch (Exception e) {
				// In case something goes wrong (i.e. the phone can't handle the intent)
				// simply trust that the webview can handle it
				view.loadUrl(url);
			}
		} else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("market://")) {
			// Handle mailto, geo and market links with an intent
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(url));
				fragment.startActivity(intent);
			} catch (Exception e) {
				// In case something goes wrong (i.e. the phone can't handle the intent)
				// simply trust that the webview can handle it
				view.loadUrl(url);
			}			
		} else {

			// Only a hit-test type other than UNKNOWN_TYPE counts as a tap on a link. Every other
			// navigation loads inside the WebView.
			final WebView.HitTestResult result = view.getHitTestResult();
			final boolean clicked = result != null
					&& result.getType() != WebView.HitTestResult.UNKNOWN_TYPE;
			if (clicked) {
				// some link or attachment clicked
				try {
					// Asset URLs point into the APK's assets folder, so no outside app could open
					// them.
					if (URLUtil.isAssetUrl(url)) {
						// let the webview load local attachments by itself
						view.loadUrl(url);
					} else {
						try {
							IntentLauncher.openUrl(view
									.getContext(), url);
						} catch (ActivityNotFoundException e) {
							// let the webview try to load it (if it is a site)
							view.loadUrl(url);
						}

					}				
				} catch (Exception e) {
					// On any other failure just let the webview handle the link
					view.loadUrl(url);
				}
			} else {
				// Not a user click, let the webview load it
				view.loadUrl(url);
			}
		}

		// Always true, because every branch above either starts an intent or loads the URL itself.
		return true;
	}
}
