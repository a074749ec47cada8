package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * File delete callback
 */
public interface DeleteCallback {
    /** Listener invoked upon completion of file delete task. */
    void onDeleted(boolean wasDeleted);
}
