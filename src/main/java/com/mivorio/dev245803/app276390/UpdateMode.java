package com.mivorio.dev245803.app276390;

/**
 * How a playlist is kept up to date; the stations are refreshed automatically.
 */
enum UpdateMode {
    /**
     * The only constant; no other update mode exists.
     */
    AUTOMATIC
}
