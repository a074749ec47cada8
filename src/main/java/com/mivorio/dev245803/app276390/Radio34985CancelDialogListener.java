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
            // Passing true asks the task to interrupt its running thread; state and the loading
            // dialog are then cleared.
            radio.trackInfoTask.cancel(true);
            // The task reference is cleared after cancelling, so cancelling the dialog again does
            // nothing.
            Radio34985.clearTrackInfoItem(radio);
            Radio34985.clearTrackInfoTask(radio);
            // removeDialog also drops the saved dialog, so the next show builds it afresh.
            radio.removeDialog(Radio34985.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
