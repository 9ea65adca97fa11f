package com.mivorio.dev86290.app241495;

/**
 * Delayed task for restarting the service
 */
final class ServiceRestartTask implements Runnable
{
	final AudioService service;

	ServiceRestartTask(final AudioService service) { this.service = service; }

	/**
	 * Posted for delayed execution; restarts audio on the service.
	 */
	public final void run()
	{
		service.restartAudio();
	}
}
