/*
 * Posted by IconLoaderTask when the requested icon is already cached. It carries no drawable and
 * instead reads the cache again on the handler's thread.
 */
package com.mivorio.dev86290.app241495;

import android.graphics.drawable.Drawable;

final class DeliverCachedDrawableRunnable implements Runnable
	{
	DeliverCachedDrawableRunnable(IconLoaderTask task, IconRequest req)
		{
		this.owner = task;
		this.request = req;
		}

	final IconLoaderTask owner;

	final IconRequest request;

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
		{
		if ( request.callback != null )
			{
			Drawable iconDrawable = null;
			// If the entry is gone by the time this runs, the callback is not called.
			if ( ( iconDrawable = owner.owner.iconCache.getIcon( request.position ) ) != null )
				{
				request.callback.onIconLoaded( iconDrawable );
				}
			}
		}
	}
