/*
 * Queued unit of work for IconLoaderTask: an index into the icon array, plus a callback for the
 * drawable that may be null.
 */
package com.mivorio.dev86290.app241495;

final class IconRequest
	{
	private IconRequest( IconLoader loader )
		{
		owner = loader;
		}

	IconRequest( IconLoader loader, byte tag )
		{
		this( loader );
		}

	final IconLoader owner;

	public int position;

	public DrawableCallback callback;
	}
