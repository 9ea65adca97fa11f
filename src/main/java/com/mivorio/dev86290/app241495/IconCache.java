/*
 * Contract for storing icon drawables under int ids: IconLoaderTask checks hasIcon, reads with
 * getIcon and fills with putIcon.
 */
package com.mivorio.dev86290.app241495;

import android.graphics.drawable.Drawable;

public interface IconCache
	{
	public abstract Drawable getIcon ( final int iconId );

	public abstract void putIcon ( final int iconId, Drawable iconDrawable );

	public abstract boolean hasIcon ( final int iconId );
	}
