package com.mivorio.dev245803.app276390;

// Metadata fetch callback class
final class Radio34985TrackInfoLoader implements TrackInfoCallback {

    final Radio34985 radio;
    /**
     * Title and description always come from this item, not from the fetched info.
     */
    final AudioItem item;

    Radio34985TrackInfoLoader(Radio34985 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Runs when a metadata fetch finishes; a null info still shows the dialog, with empty artist,
     * album and year.
     */
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        // Dismiss the loading dialog
        radio.removeDialog(Radio34985.DIALOG_GETTING_TRACK_INFO);

        // Clear the previous track info
        Radio34985.clearTrackInfoTask(radio);

        // Populate track info with safe defaults
        radio.trackInfoTitle = item.getTitle();
        // Only the fetched fields depend on trackInfo; title and description always come from the
        // item.
        if (trackInfo != null) {
            // Fetched values are stored as returned; a null among them is not replaced with an
            // empty string.
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The Shoutcast field is always blanked, whether or not the fetch returned info.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        Radio34985.resetTrackInfoScroll(radio);

        // Show the track info dialog
        radio.showingTrackInfo = true;

        // The fetch state is reset after the fields are filled and the flag is set, just before
        // the track info dialog is shown.
        Radio34985.clearTrackInfoItem(radio);

        radio.showDialog(Radio34985.DIALOG_TRACK_INFO);
    }
}
