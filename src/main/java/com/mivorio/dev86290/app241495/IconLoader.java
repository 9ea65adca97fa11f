/*
 * Holds the state that IconLoaderTask works on: a queue of IconRequests, the icon cache, a Handler
 * for delivering results, and weak references to the context and to the TypedArray of
 * R.array.activity_icons. recycleIcons and reloadIcons manage that TypedArray, and loaderThread
 * runs loaderTask.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
	{
	final ArrayList pendingRequests;

	IconLoader(IconCache cache, Context context)
		{
		iconCache = cache;
		pendingRequests = new ArrayList();
		iconArrayId = R.array.activity_icons;
		contextRef = new WeakReference<Context>( context );
		// context must not be null; the icon array is obtained only if resources are available.
		final Resources res = context.getResources();
		if ( res != null )
			{
			iconArrayRef = new WeakReference<TypedArray>( res.obtainTypedArray( R.array.activity_icons ) );
			}
		}

	public final void recycleIcons ()
		{
		if ( iconArrayRef != null )
			{
			final TypedArray typedArray = (TypedArray) iconArrayRef.get();
			if ( typedArray != null )
				{
				typedArray.recycle();
				}
			}
		}

	public final void reloadIcons ( Resources res )
		{
		// The old array is recycled before the reference is replaced, so each reload releases the
		// previous TypedArray.
		this.recycleIcons();
		if ( res != null )
			{
			iconArrayRef = new WeakReference<TypedArray>( res.obtainTypedArray( iconArrayId ) );
			}
		}

	final IconCache iconCache;
	/**
	 * Bound to the looper of the constructing thread, so deliveries run there.
	 */
	final Handler handler = new Handler();
	final IconLoaderTask loaderTask = new IconLoaderTask( this, (byte) 0 );

	WeakReference contextRef = null;
	WeakReference iconArrayRef = null;
	private int iconArrayId = 0;

	Thread loaderThread = new Thread( loaderTask );
	}
