package com.mivorio.dev245803.app276390;

import android.widget.Toast;

// Shown when track info fetch fails
final class Radio34985TrackInfoErrorTask implements Runnable {

    final Radio34985 radio;

    Radio34985TrackInfoErrorTask(Radio34985 radio) {
        this.radio = radio;
    }

    /**
     * Closes the loading dialog and tells the user the fetch gave nothing; no track info dialog
     * is shown.
     */
    @Override
    public void run() {
        radio.removeDialog(Radio34985.DIALOG_GETTING_TRACK_INFO);
        // Unlike the success paths, no track info fields, task or item state are changed here.
        Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
