package com.mivorio.dev86290.app241495;

import com.a.a.a.b;

import org.xmlpull.v1.XmlPullParser;

/**
 * RSS 2.0 rules: the channel title and one entry per item, with its media thumbnail and media
 * content; with media on, an enclosure is a media link too.
 */
final class RssRules implements b {
	private static final String ITEM = "rss/channel/item";
	private final boolean enclosures;

	RssRules(boolean media) {
		this.enclosures = media;
	}

	@Override
	public final void a(String path, XmlPullParser parser, Object user) {
		final FeedStore store = (FeedStore) user;
		if (path.equals(ITEM)) {
			store.startEntry();
		} else if (path.startsWith(ITEM + "/")) {
			if (path.endsWith("/media:thumbnail")) {
				store.setMedia("thumb", parser.getAttributeValue(null, "url"));
			} else if (path.endsWith("/media:content") || (enclosures && path.equals(ITEM + "/enclosure"))) {
				store.setMedia("media_link", parser.getAttributeValue(null, "url"));
			}
		}
	}

	@Override
	public final void a(String path, String text, Object user) {
		final FeedStore store = (FeedStore) user;
		if (path.equals("rss/channel/title")) {
			store.setChannelTitle(text);
		} else if (path.equals(ITEM)) {
			store.endEntry();
		} else if (path.equals(ITEM + "/title")) {
			store.set("title", text);
		} else if (path.equals(ITEM + "/link")) {
			store.set("link", text);
		} else if (path.equals(ITEM + "/description")) {
			store.set("description", text);
		} else if (path.equals(ITEM + "/content:encoded")) {
			store.set("content", text);
		} else if (path.equals(ITEM + "/pubDate")) {
			store.setDate(text);
		} else if (path.equals(ITEM + "/author") || path.equals(ITEM + "/dc:creator")) {
			store.set("author", text);
		}
	}
}
