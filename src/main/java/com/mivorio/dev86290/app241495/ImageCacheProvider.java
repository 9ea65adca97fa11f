package com.mivorio.dev86290.app241495;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image cache of the screens' Volley image loaders: the one BitmapLruCache.
 */
final class ImageCacheProvider {
	static ImageLoader.ImageCache getCache() {
		return BitmapLruCache.getInstance();
	}
}
