/*
 * When run, scrolls the given ScrollView back to the activity's saved trackInfoScrollY; the
 * horizontal offset is always set to zero.
 */
package com.mivorio.dev245803.app276390;

import android.widget.ScrollView;

// Scrolls the view to the saved position
final class Radio34985ScrollTask implements Runnable {

    final Radio34985 radio;
    final ScrollView view;

    Radio34985ScrollTask(Radio34985 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
