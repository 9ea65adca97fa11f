/*
 * Three ways an entry can be opened; ActionSwitchMap maps their ordinals to cases.
 */
package com.mivorio.dev86290.app241495;

public enum ContentType {
	SHOW_RSS_CONTENT,
	OPEN_LINK_IN_APP,
	OPEN_LINK_IN_BROWSER;
}
