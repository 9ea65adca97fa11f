/*
 * Repeating step for a PeriodicRunner: runs the owner's task, then reposts the owner's repeater
 * after its interval; a null task ends the cycle.
 */
package com.mivorio.dev86290.app241495;

final class PeriodicTick implements Runnable
{
	final PeriodicRunner owner;

	PeriodicTick(final PeriodicRunner owner) { this.owner = owner; }
	public final void run()
	{
		if( owner.task != null )
		{
			owner.task.run();
			owner.handler.postDelayed(owner.repeater, owner.interval);
		}
	}
}
