/*
 * Contract for cancelling a task, with a flag asking to interrupt it.
 */
package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Cancelable task
 */
public interface Cancellable {
    boolean cancel(boolean interrupt);
}
