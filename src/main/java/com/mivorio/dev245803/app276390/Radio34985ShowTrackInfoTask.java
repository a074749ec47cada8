package com.mivorio.dev245803.app276390;

// Shows basic track info when metadata fetch isn't available
final class Radio34985ShowTrackInfoTask implements Runnable {

    final Radio34985 radio;
    final AudioItem item;

    Radio34985ShowTrackInfoTask(Radio34985 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows the track info dialog with the item's title and description only; the metadata
     * fields are blanked.
     */
    @Override
    public void run() {
        // The loading dialog is removed first so it is gone before the track info dialog appears.
        radio.removeDialog(Radio34985.DIALOG_GETTING_TRACK_INFO);
        Radio34985.clearTrackInfoTask(radio);
        // Here the state is reset before the fields are filled, unlike the loader callbacks.
        Radio34985.clearTrackInfoItem(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio34985.resetTrackInfoScroll(radio);

        // Set before showDialog, which builds the dialog right away the first time it is shown.
        radio.showingTrackInfo = true;
        radio.showDialog(Radio34985.DIALOG_TRACK_INFO);
    }
}
