package com.mivorio.dev245803.app276390;

import android.view.View;

// Toggles the visibility of the current time view so that it blinks
final class Radio34985BlinkTask implements Runnable {

    final Radio34985 radio;

    Radio34985BlinkTask(Radio34985 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips showTimeOnNextBlink, so alternate calls show and hide the time view;
     * nothing happens without the view.
     */
    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            if (radio.showTimeOnNextBlink) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only while the view exists, so a missing view does not shift the
            // blink phase.
            radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
        }
    }
}
