package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Cancelable task
 */
public interface Cancelable extends Cancellable {
}
