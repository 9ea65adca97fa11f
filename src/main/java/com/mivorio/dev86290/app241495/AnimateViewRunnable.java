package com.mivorio.dev86290.app241495;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Holds the view weakly so a posted task does not keep it alive. A collected view, a null
 * animation or a GONE view makes run do nothing.
 */
final class AnimateViewRunnable implements Runnable
	{
	/**
	 * Create an animation task for a view
	 * @param view the view to animate
	 * @param animation the animation to apply
	 */
	public AnimateViewRunnable ( View view, Animation animation )
		{
		viewRef = new WeakReference<View>( view );
		this.animation = animation;
		}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run ()
		{
		final View view = viewRef.get();
		if ( ( view == null ) || ( this.animation == null ) )
			{
			return;
			}
		// Only GONE is skipped; an INVISIBLE view still starts the animation.
		if ( view.getVisibility() == View.GONE )
			{
			return;
			}
		view.startAnimation( this.animation );
		}

	private final WeakReference<View> viewRef;
	private final Animation animation;
	}
