package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Current playback state
 */
enum PlaybackState {
    Stopped,    // playback stopped
    /**
     * Between a play request and playback actually starting.
     */
    Preparing,
    Playing,
    Paused
}
