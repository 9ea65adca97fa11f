/*
 * Builds a table from each ContentType ordinal to a case number from 1 to 3; any slot not set
 * stays 0.
 */
package com.mivorio.dev86290.app241495;

/**
 * Maps ContentType constants to switch case indices.
 */
final class ActionSwitchMap {
	static final int[] CONTENT_TYPE_CASES = new int[ContentType.values().length];

	static {
		// Each NoSuchFieldError is swallowed on its own, so a missing constant leaves only its
		// slot at 0.
		try {
			CONTENT_TYPE_CASES[ContentType.SHOW_RSS_CONTENT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CONTENT_TYPE_CASES[ContentType.OPEN_LINK_IN_APP.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			CONTENT_TYPE_CASES[ContentType.OPEN_LINK_IN_BROWSER.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
