/*
 * Runnable that calls the audio service's delayedStop each time it is run, for example when posted
 * to a Handler.
 */
package com.mivorio.dev245803.app276390;

/***************************************************************************************************
 * Runs the audio service's delayed stop
 */
final class DelayedStopRunnable implements Runnable {

    final AudioService audioService;

    DelayedStopRunnable(AudioService svc) {
        this.audioService = svc ;
    }

    @Override
    public final void run() {
        audioService.delayedStop();
    }
}
