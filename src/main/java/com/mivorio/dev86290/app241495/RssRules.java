/*
 * Turns RSS element paths into FeedStore calls: the overload given the parser reads url
 * attributes, starting an entry at the item path and recording thumbnail and media links, while
 * the overload given text stores the channel title and the item fields and ends the entry at the
 * item path.
 */
package com.mivorio.dev86290.app241495;

import com.a.a.a.b;

import org.xmlpull.v1.XmlPullParser;

/**
 * RSS 2.0 rules: the channel title and one entry per item, with its media thumbnail and media
 * content; with media on, an enclosure is a media link too.
 */
class RssRules implements b {
	private final String item;
	private final boolean enclosures;

	RssRules(boolean media) {
		this(media, "rss/channel/item");
	}

	RssRules(boolean media, String item) {
		this.enclosures = media;
		this.item = item;
	}

	@Override
	public final void a(String path, XmlPullParser parser, Object user) {
		final FeedStore store = (FeedStore) user;
		if (path.equals(item)) {
			store.startEntry();
		} else if (path.startsWith(item + "/")) {
			if (path.endsWith("/media:thumbnail")) {
				store.setMedia("thumb", parser.getAttributeValue(null, "url"));
			} else if (path.endsWith("/media:content") || (enclosures && path.equals(item + "/enclosure"))) {
				store.setMedia("media_link", parser.getAttributeValue(null, "url"));
			}
		}
	}

	@Override
	public final void a(String path, String text, Object user) {
		final FeedStore store = (FeedStore) user;
		if (path.equals("rss/channel/title")) {
			store.setChannelTitle(text);
		} else if (path.equals(item)) {
			store.endEntry();
		} else if (path.equals(item + "/title")) {
			store.set("title", text);
		} else if (path.equals(item + "/link")) {
			store.set("link", text);
		} else if (path.equals(item + "/description")) {
			store.set("description", text);
		} else if (path.equals(item + "/content:encoded")) {
			store.set("content", text);
		} else if (path.equals(item + "/pubDate") || path.equals(item + "/dc:date")) {
			store.setDate(text);
		} else if (path.equals(item + "/author") || path.equals(item + "/dc:creator")) {
			store.set("author", text);
		}
	}
}
