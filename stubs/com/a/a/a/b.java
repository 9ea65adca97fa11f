package com.a.a.a;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for the rule interface of an outside XML rule parser that no registry serves (see
 * com.a.a.a_2). A rule is told of every element by its path from the root, such as
 * "rss/channel/item/title" (prefixes kept, as in "media:thumbnail").
 */
public interface b {
	/** An element starts; the parser stands on its start tag, so its attributes can be read. */
	void a(String path, XmlPullParser parser, Object user);

	/** An element ends; text is the text it held directly. */
	void a(String path, String text, Object user);
}
