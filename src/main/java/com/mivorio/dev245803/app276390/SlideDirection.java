package com.mivorio.dev245803.app276390;

/**
 * The way an animated panel slides out.
 */
enum SlideDirection {
    UP,
    DOWN
}
