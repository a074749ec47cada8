/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is registered on is
 * cancelled, for example by the back key.
 */
package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

// Cancel listener - resets flag when dialog is cancelled
final class Radio34985CancelListener implements DialogInterface.OnCancelListener {

    final Radio34985 radio;

    Radio34985CancelListener(Radio34985 radio) {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
