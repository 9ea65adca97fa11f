/*
 * Runnable that empties IconLoader.pendingRequests from the front, one IconRequest at a time. For
 * a request whose icon is cached, it posts DeliverCachedDrawableRunnable. Otherwise it reads the
 * drawable from the icon TypedArray, stores it in the cache and posts DeliverDrawableRunnable with
 * it. Both go through the owner's Handler, and the loop holds this task's monitor.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {

		private IconLoaderTask( IconLoader loader )
			{
			owner = loader;
			}

		IconLoaderTask( IconLoader loader, byte tag )
			{
			this( loader );
			}

		final IconLoader owner;

		@Override
		public final void run() {
			synchronized (this) {
				while (owner.pendingRequests.size() > 0) {
					final IconRequest loadItem = (IconRequest)owner.pendingRequests.remove(0);
					if (loadItem != null) {
						Drawable iconDrawable = null;
						// hasIcon can be true while getIcon returns null, as in LruIconCache when
						// its context is gone; that case falls through to a fresh load.
						if ( ( owner.iconCache.hasIcon( loadItem.position ) ) &&
							( ( iconDrawable = owner.iconCache.getIcon( loadItem.position ) ) != null ) ) {
							// load from cache
							// deliver the result
							owner.handler.post( new DeliverCachedDrawableRunnable( this, loadItem ) );
						} else {
							// load and cache
							Context context = null;
							if ( owner.contextRef != null )
								{
								context = (Context)owner.contextRef.get();
								}
							TypedArray iconArray = null;
							if ( owner.iconArrayRef != null )
								{
								iconArray = (TypedArray)owner.iconArrayRef.get();
								}
							// A cleared weak reference means the TypedArray was collected;
							// reloading from the context's resources restores it.
							if ( ( iconArray == null ) && ( context != null ) ) {
								owner.reloadIcons( context.getResources() );
								if ( owner.iconArrayRef != null )
									{
									iconArray = (TypedArray)owner.iconArrayRef.get();
									}
							}
							// Out-of-range positions are dropped with no callback: with an array
							// of 4 icons, position 4 or -1 is skipped.
							if ( ( context != null ) && ( iconArray != null ) &&
								( loadItem != null ) && ( loadItem.position >= 0) && 
								( loadItem.position < 0xFFFFFF ) && ( loadItem.position < iconArray.length() ) ) {
								try {
									iconDrawable = iconArray.getDrawable(loadItem.position);
									if ( iconDrawable != null ) {
										// Caching before posting lets a later request for the same
										// position take the cached path.
										owner.iconCache.putIcon( loadItem.position, iconDrawable );
										// deliver the result
										owner.handler.post( new DeliverDrawableRunnable( this, loadItem, iconDrawable ) );
									}
								} catch ( Resources.NotFoundException nfExc ) {
									// ignored, nothing is delivered
								}
							}
						}
					}
				}
			}
		}
}
