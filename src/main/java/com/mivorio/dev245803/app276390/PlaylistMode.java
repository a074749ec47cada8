/*
 * Names the two values a playlist keeps as its mode; PlaylistSerializer saves and restores them by
 * name.
 */
package com.mivorio.dev245803.app276390;

enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
