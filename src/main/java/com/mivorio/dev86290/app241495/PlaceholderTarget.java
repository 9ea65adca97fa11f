/*
 * Object with no state or behaviour; its single instance lives in PlaceholderTargetHolder and is
 * read by the analytics code.
 */
package com.mivorio.dev86290.app241495;

public final class PlaceholderTarget
	{
	private PlaceholderTarget()
		{
		}

	PlaceholderTarget( byte tag )
		{
		this();
		}
	}
