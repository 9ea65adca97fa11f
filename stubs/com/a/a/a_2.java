package com.a.a;

import android.util.Xml;

import com.a.a.a.b;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for an outside XML rule parser that no registry serves: a small working replacement,
 * written from RssService's calls. It reads the document with the XmlPullParser that Android
 * holds and drives every rule with each element's path, attributes and text.
 */
public class a_2 {
	private final b[] rules;
	private volatile boolean stopped = false;

	public a_2(b[] rules) {
		this.rules = rules;
	}

	/** Parses in and drives the rules with user; a malformed document throws d. */
	public void a(InputStream in, Object user) throws IOException {
		stopped = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			ArrayList paths = new ArrayList();
			StringBuilder text = new StringBuilder();
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !stopped; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String path = paths.isEmpty() ? parser.getName() : paths.get(paths.size() - 1) + "/" + parser.getName();
					paths.add(path);
					text.setLength(0);
					for (int i = 0; i < rules.length; i++)
						rules[i].a(path, parser, user);
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					String path = (String) paths.remove(paths.size() - 1);
					for (int i = 0; i < rules.length; i++)
						rules[i].a(path, text.toString(), user);
					text.setLength(0);
				}
			}
		} catch (XmlPullParserException e) {
			throw new d(e.getMessage());
		}
	}

	/** Stops a running parse after the current element. */
	public void a() {
		stopped = true;
	}
}
