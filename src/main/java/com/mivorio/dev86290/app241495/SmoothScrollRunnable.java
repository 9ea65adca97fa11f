/*
 * Animates a PullToRefreshBase header scroll from startValue to endValue over about 190 ms, using
 * an accelerate-decelerate curve. Each run reposts itself on the handler every 16 ms until the
 * header reaches endValue. Calling stop removes any pending post.
 */
package com.mivorio.dev86290.app241495;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class SmoothScrollRunnable implements Runnable {
	final PullToRefreshBase target;
	private long startTime = -1L;
	private final Interpolator interpolator;
	private final int startValue;
	private final int endValue;
	private boolean running = true;
	private final Handler handler;

	private int currentScroll = -1;

	public SmoothScrollRunnable(PullToRefreshBase target, Handler handler,
			int startValue, int endValue) {
		this.target = target;
		this.handler = handler;

		this.startValue = startValue;
		this.endValue = endValue;

		this.interpolator = new AccelerateDecelerateInterpolator();
	}

	public final void stop() {
		// Clearing running also keeps a run already in progress from reposting itself.
		this.running = false;
		this.handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		/**
		 * The first run only records the start time.
		 */
		if (startTime == -1) {
			// The first run moves nothing and only records the clock. Because currentScroll starts
			// at -1, it still reposts unless endValue is -1.
			startTime = System.currentTimeMillis();
		} else {

			/**
			 * Elapsed time over the 190 ms scroll, scaled to 0..1000
			 * and kept in long arithmetic.
			 */
			long normalizedTime = (1000 * (System.currentTimeMillis() - startTime))
					/ 190;
			// Clamping to 1000 makes the last frame land exactly on endValue, which ends the loop.
			normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

			float deltaInput = ((float) normalizedTime / 1000);
			float deltaOutput = interpolator
					.getInterpolation(deltaInput);

			// Example: start 0, end -100, 95 ms elapsed. The time gives 500, then input 0.5 and
			// output 0.5, so diff is 100, delta is 50 and the new scroll is -50.
			int diff = startValue - endValue;
			float delta = deltaOutput * diff;

			final int newScrollValue = startValue - Math.round(delta);
			currentScroll = newScrollValue;
			target.setHeaderScroll(currentScroll);
		}

		// If we're not at the target, throw to the message queue
		if (running && (endValue != currentScroll)) {
			handler.postDelayed(this, 16);
		}
	}
}
