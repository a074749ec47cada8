/*
 * Contract for an object that can start playback and report whether it is playing.
 */
package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Media playback indicator
 */
public interface Playable {
    void play();

    boolean isPlaying();
}
