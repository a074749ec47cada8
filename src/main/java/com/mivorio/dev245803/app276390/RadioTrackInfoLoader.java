package com.mivorio.dev245803.app276390;

// Callback that shows the track info dialog once track metadata has been fetched
final class RadioTrackInfoLoader implements TrackInfoCallback {

    final Radio34984 radio;
    final AudioItem item;

    RadioTrackInfoLoader(Radio34984 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Runs when a metadata fetch finishes; a null info still shows the dialog, with empty artist,
     * album and year.
     */
    @Override
    public void onTrackInfo(TrackInfo info) {
        // Dismiss the loading dialog
        radio.removeDialog(Radio34984.DIALOG_GETTING_TRACK_INFO);

        // The fetch has finished; drop the task
        Radio34984.clearTrackInfoTask(radio);

        // Populate track info with safe defaults
        radio.trackInfoTitle = item.getTitle();
        // Only the fetched fields depend on info; title and description always come from the item.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio34984.resetTrackInfoScroll(radio);

        // Show the track info dialog
        radio.showingTrackInfo = true;

        // The fetch state is reset after the fields are filled and the flag is set, just before
        // the track info dialog is shown.
        Radio34984.clearTrackInfoItem(radio);

        radio.showDialog(Radio34984.DIALOG_TRACK_INFO);
    }
}
