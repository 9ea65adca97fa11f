/*
 * Lists the scroll directions passed to a panel's animated show, with NONE meaning no scrolling.
 */
package com.mivorio.dev86290.app241495;

public enum ScrollDirection {
	NONE, DOWN, UP	
}
