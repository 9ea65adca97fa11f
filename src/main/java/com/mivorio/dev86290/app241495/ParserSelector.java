package com.mivorio.dev86290.app241495;

import com.a.a.a.b;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Puts a format's rules on the parser's list, letting through only the elements a request wants:
 * media elements ("media:...") when media or YouTube support is on, and the feed's own channel
 * elements (those outside its items and entries) only when channel is true.
 */
final class ParserSelector {
	final void addRules(List rules, final b formatRules, final boolean media, final boolean youTube, final boolean channel) {
		rules.add(new b() {
			private boolean takes(String path) {
				if (path.indexOf("media:") != -1 && !media && !youTube) {
					return false;
				}
				return channel || path.indexOf("/item") != -1 || path.indexOf("/entry") != -1;
			}

			@Override
			public void a(String path, XmlPullParser parser, Object user) {
				if (takes(path)) {
					formatRules.a(path, parser, user);
				}
			}

			@Override
			public void a(String path, String text, Object user) {
				if (takes(path)) {
					formatRules.a(path, text, user);
				}
			}
		});
	}
}
