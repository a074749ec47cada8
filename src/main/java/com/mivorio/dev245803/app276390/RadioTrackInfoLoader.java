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
        radio.removeDialog(3);

        // Clear the previous track info
        Radio34984.clearTrackInfo(radio);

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

        Radio34984.populateTrackInfo(radio);

        // Show the track info dialog
        radio.showingTrackInfo = true;

        // The fetch state is reset after the fields are filled and the flag is set, just before
        // dialog 2 is shown.
        Radio34984.resetTrackInfoState(radio);

        radio.showDialog(2);
    }
}
