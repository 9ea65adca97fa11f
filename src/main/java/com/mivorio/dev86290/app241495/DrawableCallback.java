package com.mivorio.dev86290.app241495;

import android.graphics.drawable.Drawable;

/**
 * General callback for sending drawables back to an object
 */
public interface DrawableCallback
	{
	/**
	 * Callback for receiving the loaded icon
	 * @param iconDrawable the drawable loaded
	 */
	public abstract void onIconLoaded(Drawable iconDrawable);
	}
