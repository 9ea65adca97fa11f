/*
 * Holds the one PlaceholderTarget, built through the tagged constructor when this class is first
 * initialized.
 */
package com.mivorio.dev86290.app241495;

final class PlaceholderTargetHolder
	{	
	public static final PlaceholderTarget instance = new PlaceholderTarget( (byte) 0 );
	}
