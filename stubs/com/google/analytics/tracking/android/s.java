package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the analytics service's crash reporter (the app calls it under the name s): tracks
 * an uncaught exception on the given tracker, then hands it on to the handler it was given.
 */
public final class s implements Thread.UncaughtExceptionHandler
	{
	private final bn tracker;
	private final v dispatcher;
	private final Thread.UncaughtExceptionHandler next;

	public s ( bn tracker, v dispatcher, Thread.UncaughtExceptionHandler next, Context context )
		{
		this.tracker = tracker;
		this.dispatcher = dispatcher;
		this.next = next;
		}

	@Override
	public final void uncaughtException ( Thread thread, Throwable error )
		{
		tracker.send( "exception:" + error );
		dispatcher.c();
		if ( next != null )
			{
			next.uncaughtException( thread, error );
			}
		}
	}
