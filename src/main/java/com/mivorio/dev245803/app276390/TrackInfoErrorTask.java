package com.mivorio.dev245803.app276390;

import android.widget.Toast;

// TrackInfoErrorTask - handles error when track info cannot be retrieved
final class TrackInfoErrorTask implements Runnable {

    final Radio34984 radio;

    TrackInfoErrorTask(Radio34984 radio) {
        this.radio = radio;
    }

    /**
     * Closes the loading dialog and tells the user the fetch gave nothing; no track info dialog
     * is shown.
     */
    @Override
    public void run() {
        radio.removeDialog(Radio34984.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
