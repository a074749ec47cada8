/*
 * Receives focus gains and losses; canDuck is true only for a transient loss that allows lowered
 * volume.
 */
package com.mivorio.dev245803.app276390;

public interface AudioFocusCallback {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
