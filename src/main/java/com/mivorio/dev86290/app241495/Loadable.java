/*
 * Contract for work that is started with start() and polled with isDone().
 */
package com.mivorio.dev86290.app241495;

public interface Loadable
{
	boolean isDone();
	void start();
}
