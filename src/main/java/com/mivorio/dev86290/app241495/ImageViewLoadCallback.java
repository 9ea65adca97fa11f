package com.mivorio.dev86290.app241495;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Class to handle drawable load callbacks and set the image for the view
 */
public final class ImageViewLoadCallback implements DrawableCallback
	{
	/**
	 * Create a callback for loading an icon
	 * @param view the view to set the icon for
	 * @param requestId the id of the request that the view expects
	 */
	public ImageViewLoadCallback(ImageView view, final int requestId)
		{
		// A soft reference lets the view be reclaimed while a load is pending, and onIconLoaded
		// then returns without effect.
		viewRef = new SoftReference<ImageView>(view);
		requestTag = requestId;
		}

	@Override
	public final void onIconLoaded(Drawable iconDrawable)
		{
		final ImageView view = viewRef.get();
		if ( view == null )
			{
			return;
			}
		final Object viewTagId = view.getTag();
		// The image is set only if the tag is still the Integer request id, so a reused view
		// waiting on another request ignores stale results.
		if ( viewTagId != null )
			{
			if ( viewTagId instanceof Integer )
				{
				final Integer tagValue = (Integer) viewTagId;
				if ( tagValue.intValue() == this.requestTag )
					{
					// Clearing the tag makes any later delivery for the same id do nothing.
					view.setTag( null );
					view.setImageDrawable( iconDrawable );
					}
				}
			}
		}

	private final SoftReference<ImageView> viewRef;

	private final int requestTag;
	}
