package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a feed error as a toast; posted to the thread of RssService's handler.
 */
final class ErrorNotifier implements Runnable {
	private final Context context;
	private final String text;

	ErrorNotifier(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public final void run() {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
