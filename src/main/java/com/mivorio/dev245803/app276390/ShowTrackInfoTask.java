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
     * Shows dialog 2 with the item's title and description only; the metadata fields are blanked.
     */
    @Override
    public void run() {
        radio.removeDialog(3);
        Radio34984.clearTrackInfo(radio);
        // Here the state is reset before the fields are filled, unlike the loader callbacks.
        Radio34984.resetTrackInfoState(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio34984.populateTrackInfo(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
