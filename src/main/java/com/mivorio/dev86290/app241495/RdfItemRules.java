package com.mivorio.dev86290.app241495;

import com.a.a.a.b;

import org.xmlpull.v1.XmlPullParser;

/**
 * RDF (RSS 1.0) item rules: one entry per item with its title, link, description, dc:date and
 * dc:creator.
 */
final class RdfItemRules implements b {
	private static final String ITEM = "rdf:RDF/item";

	@Override
	public final void a(String path, XmlPullParser parser, Object user) {
		if (path.equals(ITEM)) {
			((FeedStore) user).startEntry();
		}
	}

	@Override
	public final void a(String path, String text, Object user) {
		final FeedStore store = (FeedStore) user;
		if (path.equals(ITEM)) {
			store.endEntry();
		} else if (path.equals(ITEM + "/title")) {
			store.set("title", text);
		} else if (path.equals(ITEM + "/link")) {
			store.set("link", text);
		} else if (path.equals(ITEM + "/description")) {
			store.set("description", text);
		} else if (path.equals(ITEM + "/dc:date")) {
			store.setDate(text);
		} else if (path.equals(ITEM + "/dc:creator")) {
			store.set("author", text);
		}
	}
}
