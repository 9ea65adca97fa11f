/*
 * Base for optional panels that subclasses describe through isEnabled, a layout resource, a stub
 * id and setupView. A panel is either inflated into an activity's ViewStub by attachToStub, or
 * created and added to a root view by showAnimated, which on small screens schedules a slide-out
 * animation. The remaining hooks are empty defaults for subclasses to override.
 */
package com.mivorio.dev86290.app241495;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;

public abstract class SlideInPanel
{
	AdNetworkListener host;
	boolean attached = false;

	protected abstract boolean isEnabled();

	protected void onPrepare(final Activity activity) { }

	public View createView(final LayoutInflater layoutInflater)
	{
		View contentView = null;
		final int contentId = getLayoutRes();
		if( this.isEnabled() && layoutInflater != null )
		{
			// With a null parent, layout_ attributes on the layout's root element are not applied.
			contentView = layoutInflater.inflate(contentId, null);
			if( contentView != null )
				setupView(contentView);
		}
		return contentView;
	}

	public boolean attachToStub(final Activity activity)
	{
		boolean hasContent = false;
		if( isEnabled() && activity != null )
		{
			ViewStub viewStub = (ViewStub) activity.findViewById(getStubId());
			if( activity != null && viewStub != null )
			{
				// The stub is inflated only on large screens; elsewhere hasContent stays false and
				// the stub is set to GONE.
				if( DisplayUtil.isLargeScreen(activity) )
				{
					float scale = activity != null ? activity.getResources().getDisplayMetrics().density : 1;
					// 50 dp in pixels, rounded: density 2.0 gives 100.5, truncated to 100.
					int barHeight = (int) ((50 * scale) + 0.5f);
					viewStub.setLayoutResource(getLayoutRes());
					// With View.NO_ID the inflated view keeps the id from its own layout.
					viewStub.setInflatedId(View.NO_ID);
					View v = viewStub.inflate();
					if( v != null )
					{
						hasContent = true;
						if( barHeight > 0 )
							v.setMinimumHeight(barHeight);
						// The result is setupView's answer, so a panel whose setup returns false
						// is hidden by the GONE step below.
						hasContent = setupView(v);
					}
				}

				if( !hasContent )
					viewStub.setVisibility(View.GONE);
			}
		}
		return hasContent;
	}

	protected abstract int getLayoutRes();

	protected abstract int getStubId();

	protected abstract boolean setupView(final View contentView);

	public boolean showAnimated(final Activity activity, final ViewGroup rootView,
		final ScrollDirection source)
	{
		boolean showPanel = false;
		if( activity != null && rootView != null )
		{
			View updateView = this.createView(activity.getLayoutInflater());
			if( updateView != null )
			{
				showPanel = true;
				rootView.addView(updateView);
				// Only DOWN and UP on small screens get an animation; any other case leaves the
				// added panel in place, and true is still returned.
				switch( source )
				{
					case DOWN:
						if( ScreenHelper.isSmallScreen(activity) )
						{
							// new Handler() binds to the calling thread's Looper, so this must run
							// on a thread that has one, such as the UI thread.
							Handler handler = new Handler();

							// Moves the panel by its own height downward over 500 ms; the UP case
							// uses -1 for the same distance upward.
							TranslateAnimation translate = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
							translate.setDuration(500);
							translate.setInterpolator(new AccelerateInterpolator(1));
							translate.setAnimationListener(new ViewAnimationListener(updateView));

							// The AnimateViewRunnable carrying the animation is posted to run
							// 20000 ms after the panel is added.
							handler.postDelayed(new AnimateViewRunnable(updateView, translate), 20000);
						}
						break;

					case UP:
						if( ScreenHelper.isSmallScreen(activity) )
						{
							Handler handler = new Handler();

							TranslateAnimation translate = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
							translate.setDuration(500);
							translate.setInterpolator(new AccelerateInterpolator(1));
							translate.setAnimationListener(new ViewAnimationListener(updateView));

							handler.postDelayed(new AnimateViewRunnable(updateView, translate), 20000);
						}
						break;
				}
			}
		}
		return showPanel;
	}

	protected void onResume(final Activity activity) { }

	protected void onPause(final Activity activity) { }
}
