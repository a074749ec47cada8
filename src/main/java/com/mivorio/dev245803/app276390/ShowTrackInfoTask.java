package com.mivorio.dev245803.app276390;

// ShowTrackInfoTask - displays track info dialog with basic item info
final class ShowTrackInfoTask implements Runnable {

    final Radio34984 radio;
    final AudioItem item;

    ShowTrackInfoTask(Radio34984 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Shows the track info dialog with the item's title and description only; the metadata
     * fields are blanked.
     */
    @Override
    public void run() {
        radio.removeDialog(Radio34984.DIALOG_GETTING_TRACK_INFO);
        Radio34984.clearTrackInfoTask(radio);
        // Here the state is reset before the fields are filled, unlike the loader callbacks.
        Radio34984.clearTrackInfoItem(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio34984.resetTrackInfoScroll(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(Radio34984.DIALOG_TRACK_INFO);
    }
}
