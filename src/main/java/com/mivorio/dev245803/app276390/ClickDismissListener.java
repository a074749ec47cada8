package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

// OK-button listener of the track info dialog - clears the track info flag
final class ClickDismissListener implements DialogInterface.OnClickListener {

    final Radio34984 radio;

    ClickDismissListener(Radio34984 radio) {
        this.radio = radio;
    }

    /**
     * Pressing the dialog button clears the same flag the cancel listener clears.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
