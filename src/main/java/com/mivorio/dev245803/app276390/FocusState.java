package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Current audio focus state
 */
enum FocusState {
    /**
     * We DO NOT have audio focus and cannot duck.
     */
    NoFocusNoDuck,
    NoFocusCanDuck, // we DO NOT have audio focus, but can duck
    Focused    // we have full audio focus
}
