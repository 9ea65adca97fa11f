/*
 * Single-method contract for cancelling work, with a flag permitting interruption of running work.
 */
package com.mivorio.dev86290.app241495;

public interface Cancellable
{
	boolean cancel(boolean mayInterruptIfRunning);
}
