/*
 * Maps Atom feed elements onto a FeedStore, which is passed in as the user object. The first
 * callback gets an element's path and attributes, and the second gets the path and text. The
 * store's state depends on order: the entry start opens an entry, child fields are set on it, and
 * the entry's text callback closes it.
 */
package com.mivorio.dev86290.app241495;

import com.a.a.a.b;

import org.xmlpull.v1.XmlPullParser;

/**
 * Atom rules: the feed title and one entry per entry element, its alternate link, summary,
 * content, date (the first of published and updated), author and media thumbnail.
 */
final class AtomRules implements b {
	private static final String ENTRY = "feed/entry";

	@Override
	public final void a(String path, XmlPullParser parser, Object user) {
		final FeedStore store = (FeedStore) user;
		if (path.equals(ENTRY)) {
			store.startEntry();
		} else if (path.equals(ENTRY + "/link")) {
			// A link with no rel counts as alternate, as Atom defines. Links with any other rel
			// are ignored.
			final String rel = parser.getAttributeValue(null, "rel");
			if (rel == null || rel.equals("alternate")) {
				store.set("link", parser.getAttributeValue(null, "href"));
			}
		} else if (path.startsWith(ENTRY + "/") && path.endsWith("/media:thumbnail")) {
			store.setMedia("thumb", parser.getAttributeValue(null, "url"));
		}
	}

	@Override
	public final void a(String path, String text, Object user) {
		final FeedStore store = (FeedStore) user;
		if (path.equals("feed/title")) {
			store.setChannelTitle(text);
		} else if (path.equals(ENTRY)) {
			store.endEntry();
		} else if (path.equals(ENTRY + "/title")) {
			store.set("title", text);
		} else if (path.equals(ENTRY + "/summary")) {
			store.set("summary", text);
		} else if (path.equals(ENTRY + "/content")) {
			store.set("content", text);
		} else if (path.equals(ENTRY + "/published")) {
			store.setDate(text);
		} else if (path.equals(ENTRY + "/updated")) {
			store.set("updated", text);
			store.setDate(text);
		} else if (path.equals(ENTRY + "/author/name")) {
			store.set("author", text);
		}
	}
}
