package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

// Cancel listener of the track info dialog - clears the showing flag
final class CancelListener implements DialogInterface.OnCancelListener {

    final Radio34984 radio;

    CancelListener(Radio34984 radio) {
        this.radio = radio;
    }

    /**
     * Clears the flag so the track info dialog is no longer treated as showing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
