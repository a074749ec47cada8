package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

// Cancel listener for the loading dialog - stops the track info fetch
final class CancelDialogListener implements DialogInterface.OnCancelListener {

    final Radio34984 radio;

    CancelDialogListener(Radio34984 radio) {
        this.radio = radio;
    }

    /**
     * Does nothing when no fetch task exists, leaving the loading dialog to close by itself.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel the running track info fetch and clear its state
        if (radio.trackInfoTask != null) {
            // Passing true asks the task to interrupt its running thread as well as stop.
            radio.trackInfoTask.cancel(true);
            Radio34984.clearTrackInfoItem(radio);
            Radio34984.clearTrackInfoTask(radio);
            radio.removeDialog(Radio34984.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
