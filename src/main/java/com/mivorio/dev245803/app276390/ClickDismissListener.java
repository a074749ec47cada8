package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

// Click listener inner class - clears the track info flag when the dialog button is clicked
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
