package com.mivorio.dev245803.app276390;

import android.widget.ScrollView;

// Scroll task - scrolls the view to the saved position
final class ScrollToPositionTask implements Runnable {

    final Radio34984 radio;
    final ScrollView view;

    ScrollToPositionTask(Radio34984 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    /**
     * Restores the saved vertical offset; the horizontal offset is always 0.
     */
    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
