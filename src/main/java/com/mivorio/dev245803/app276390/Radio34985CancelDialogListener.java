package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

// Cancel listener - stops the track info fetch when the loading dialog is cancelled
final class Radio34985CancelDialogListener implements DialogInterface.OnCancelListener {

    final Radio34985 radio;

    Radio34985CancelDialogListener(Radio34985 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing when no fetch task exists, leaving the loading dialog to close by itself.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel the running track info fetch and clear its state
        if (radio.trackInfoTask != null) {
            // Passing true asks the task to interrupt its running thread; state and dialog 3 are
            // then cleared.
            radio.trackInfoTask.cancel(true);
            Radio34985.resetTrackInfoState(radio);
            Radio34985.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
