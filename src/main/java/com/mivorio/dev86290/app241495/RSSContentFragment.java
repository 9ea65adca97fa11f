/*
 * Builds one entry's page from its argument Bundle, which newInstance fills from the shared
 * options plus title, link, content and date. In photo mode the content is a url fetched through
 * the host's Volley ImageLoader, so the host must be an RSSClassicContentActivity; otherwise the
 * content is HTML for the WebView. The fragment hands itself to ContentWebViewClient, and
 * onPageLoadStarted and onPageLoadFinished show and hide the progress view.
 */
package com.mivorio.dev86290.app241495;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

/**
 * One entry's page: title and date, and its content in a WebView, or with the PHOTO option the
 * photo at the content's url in a TouchImageView (title and date only with PHOTO_TEXT).
 */
public class RSSContentFragment extends Fragment {
	boolean pageLoading = false;
	private View progress;

	static RSSContentFragment newInstance(String title, String link, String content, String date, Bundle options) {
		// Options are copied first, so an option with the same key as one of the four entry fields
		// is overwritten.
		final Bundle args = new Bundle(options);
		args.putString("title", title);
		args.putString("link", link);
		args.putString("content", content);
		args.putString("date", date);
		final RSSContentFragment fragment = new RSSContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final View view = inflater.inflate(R.layout.rss_content_fragment, container, false);
		((TextView) view.findViewById(R.id.content_title)).setText(args.getString("title"));
		((TextView) view.findViewById(R.id.content_date)).setText(args.getString("date"));
		// The page-load callbacks use progress, so they can only run after this line.
		progress = view.findViewById(R.id.content_progress);
		final WebView web = (WebView) view.findViewById(R.id.content_web);
		final TouchImageView photo = (TouchImageView) view.findViewById(R.id.content_photo);
		// getBoolean gives false for an absent key, so a fragment without the options shows HTML.
		// In photo mode the placeholder 0 shows no image while loading, and rss_feed_default is
		// shown on error.
		if (args.getBoolean("PHOTO")) {
			web.setVisibility(View.GONE);
			if (!args.getBoolean("PHOTO_TEXT")) {
				view.findViewById(R.id.content_text).setVisibility(View.GONE);
			}
			((RSSClassicContentActivity) getActivity()).getImageLoader().get(args.getString("content"),
					ImageLoader.getImageListener(photo, 0, R.drawable.rss_feed_default));
		} else {
			photo.setVisibility(View.GONE);
			web.setWebViewClient(new ContentWebViewClient(this));
			// The entry link as base url lets relative links and images in the content resolve
			// against the entry's page.
			web.loadDataWithBaseURL(args.getString("link"), args.getString("content"), "text/html", "utf-8", null);
		}
		return view;
	}

	final void onPageLoadStarted() {
		progress.setVisibility(View.VISIBLE);
	}

	final void onPageLoadFinished() {
		progress.setVisibility(View.GONE);
	}
}
