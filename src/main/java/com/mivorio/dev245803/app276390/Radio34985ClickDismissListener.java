package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

// Click listener - resets flag when the dialog button is clicked
final class Radio34985ClickDismissListener implements DialogInterface.OnClickListener {

    final Radio34985 radio;

    Radio34985ClickDismissListener(Radio34985 radio) {
        this.radio = radio;
    }

    /**
     * Pressing the dialog button clears the same flag the cancel listener clears.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button of the dialog clears the flag.
        radio.showingTrackInfo = false;
    }
}
