/*
 * Implements IconCache over a Picasso LruCache of Bitmaps, keyed by the decimal string of the icon
 * id, so id 12 is stored under "12". putIcon stores a BitmapDrawable's own bitmap and rasterizes
 * any other drawable. getIcon wraps the stored bitmap in a new BitmapDrawable built with resources
 * from a weakly held context.
 */
package com.mivorio.dev86290.app241495;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Memcache using the LRU algorithm
 * <p>
 * Handles disposing of icons that are no longer accessed
 */
public final class LruIconCache implements IconCache
	{
	/**
	 * Create an icon memcache
	 * @param context the application context
	 */
	public LruIconCache(Context context)
		{
		cache = new LruCache(context);
		contextRef = new WeakReference<Context>( context );
		}

	@Override
	public final Drawable getIcon(final int iconId)
		{
		final Bitmap cachedBitmap = cache.get( Integer.toString( iconId ) );
		Context context;
		Resources res = null;
		// Returns null when the context has been collected, even if the bitmap is cached, so
		// hasIcon and getIcon can disagree.
		if ( ( contextRef != null ) && ( ( context = (Context) contextRef.get() ) != null ) )
			{
			res = context.getResources();
			}
		if ( ( cachedBitmap != null ) && ( res != null ) )
			{
			return ( new BitmapDrawable( res, cachedBitmap ) );
			}
		return ( null );
		}

	@Override
	public final void putIcon(final int iconId, Drawable iconDrawable)
		{
		Bitmap cachedBitmap = null;
		// iconDrawable must not be null, since the else branch calls its methods.
		if ( iconDrawable instanceof BitmapDrawable )
			{
			cachedBitmap = ( (BitmapDrawable) iconDrawable ).getBitmap();
			}
		else
			{
			// A drawable with no intrinsic size, such as a ColorDrawable reporting -1, is drawn
			// into a 1 by 1 bitmap; a 48 by 32 drawable gets a 48 by 32 bitmap.
			final int drawableWidth = iconDrawable.getIntrinsicWidth();
			final int drawableHeight = iconDrawable.getIntrinsicHeight();
			// Fall back to a size of 1 when the drawable has no intrinsic size
			cachedBitmap = Bitmap.createBitmap( ( drawableWidth > 0 ) ? drawableWidth : 1,
				( drawableHeight > 0 ) ? drawableHeight : 1, Bitmap.Config.ARGB_8888);
			final Canvas cachedBitmapCanvas = new Canvas( cachedBitmap );
			iconDrawable.setBounds( 0, 0, cachedBitmapCanvas.getWidth(), cachedBitmapCanvas.getHeight() );
			iconDrawable.draw( cachedBitmapCanvas );
			}
		if ( cachedBitmap != null )
			{
			cache.set( Integer.toString( iconId ), cachedBitmap );
			}
		}

	@Override
	public final boolean hasIcon(final int iconId)
		{
		// Uses get, so a check also counts as an access in the LRU order.
		return ( cache.get( Integer.toString( iconId ) ) != null );
		}

	/**
	 * The icon memcache
	 */
	private final LruCache cache;

	/**
	 * Application context
	 */
	private WeakReference contextRef = null;
	}
