/*
 * Posted by IconLoaderTask after it loads and caches an icon. On the handler's thread, it passes
 * the drawable it carries to the request's callback, if one is set.
 */
package com.mivorio.dev86290.app241495;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable
	{
	final IconLoaderTask loaderTask;
	final IconRequest request;
	final Drawable drawable;

	DeliverDrawableRunnable(IconLoaderTask task, IconRequest req, Drawable drawable) {
		this.loaderTask = task;
		this.request = req;
		this.drawable = drawable;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if ( request.callback != null ) {
			request.callback.onIconLoaded( drawable );
		}
	}
	}
