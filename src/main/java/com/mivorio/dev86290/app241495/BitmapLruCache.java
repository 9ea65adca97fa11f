/*
 * Process-wide bitmap cache for Volley's ImageLoader, measured in kilobytes: capacity is a quarter
 * of the VM's maximum heap and each entry costs its pixel bytes divided by 1024. Bitmaps 2048
 * pixels or more on either side are rescaled before being stored.
 */
package com.mivorio.dev86290.app241495;

import android.graphics.Bitmap;

public class BitmapLruCache extends android.support.v4.util.LruCache implements com.android.volley.toolbox.ImageLoader.ImageCache
{
	private static BitmapLruCache instance = null;

	private BitmapLruCache()
	{
		// Example: a 64 MB heap gives 65536 KB / 4 = 16384 KB of capacity.
		this((int)(Runtime.getRuntime().maxMemory() / 1024) / 4); // use 1/4th of the available memory for this memory cache.
	}

	private BitmapLruCache(final int maxSize)
	{
		super(maxSize);
	}

	public static Bitmap scaleIfNecessary(final Bitmap inBitmap)
	{
		Bitmap outBitmap = inBitmap;
		if( outBitmap != null && (outBitmap.getHeight() >= 2048 || outBitmap.getWidth() >= 2048) )
		{
			// The target is a fixed 1024 by 1024, whatever the source aspect ratio.
			Bitmap sizedBitmap = Bitmap.createScaledBitmap(outBitmap, 1024, 1024, true);
			if( sizedBitmap != null )
				outBitmap = sizedBitmap;
		}
		return outBitmap;
	}

	final public static BitmapLruCache getInstance()
	{
		// lazily create the instance
		if( instance == null )
		{
			// synchronized to avoid race conditions!
			synchronized( BitmapLruCache.class )
			{
				if( instance == null )
				{
					instance = new BitmapLruCache();
				}
			}
		}
		return instance;
	}

	@Override
	public final Bitmap getBitmap(final String imageRef)
	{
		return (Bitmap) get(imageRef);
	}

	@Override
	protected final int sizeOf(final Object key, final Object value)
	{
		Bitmap bitmap = (Bitmap) value;
		// Integer division: a 512x512 bitmap with 2048 row bytes costs 1024 KB, and one under 1024
		// bytes costs 0.
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}

	@Override
	public final void putBitmap(final String imageRef, final Bitmap bitmap)
	{
		Bitmap sizedBitmap = scaleIfNecessary(bitmap);
		if( sizedBitmap != null )
		{
			put(imageRef, scaleIfNecessary(sizedBitmap));
		}
	}
}
