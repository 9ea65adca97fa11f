/*
 * Subtype of Cancellable that adds no methods of its own.
 */
package com.mivorio.dev86290.app241495;

public interface CancellableFuture extends Cancellable
{
}
