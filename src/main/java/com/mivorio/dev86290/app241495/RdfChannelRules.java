package com.mivorio.dev86290.app241495;

import com.a.a.a.b;

import org.xmlpull.v1.XmlPullParser;

/**
 * RDF (RSS 1.0) channel rule: the channel title. The items stand beside the channel element and
 * have their own rules (RdfItemRules).
 */
final class RdfChannelRules implements b {
	@Override
	public final void a(String path, XmlPullParser parser, Object user) {
	}

	@Override
	public final void a(String path, String text, Object user) {
		if (path.equals("rdf:RDF/channel/title")) {
			((FeedStore) user).setChannelTitle(text);
		}
	}
}
