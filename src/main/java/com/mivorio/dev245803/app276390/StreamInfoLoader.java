package com.mivorio.dev245803.app276390;

// Callback that shows a stream's server statistics in the track info dialog
final class StreamInfoLoader implements StatsListener {

    final Radio34985 radio;
    final AudioItem item;

    StreamInfoLoader(Radio34985 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Runs when server statistics arrive; null or the empty instance shows only the item's title.
     */
    @Override
    public void onStreamInfo(StreamInfo streamInfo) {
        // Dismiss the loading dialog
        radio.removeDialog(Radio34985.DIALOG_GETTING_TRACK_INFO);

        // Clear the previous track info
        Radio34985.clearTrackInfoTask(radio);

        // Populate track info with the stream statistics if available
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            // The platform line separator is used for all line breaks in the dialog text.
            String lineFeed = System.getProperty("line.separator");

            // Append the stream's song title below the item title when there is one
            if (streamInfo.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineFeed + lineFeed + streamInfo.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();

            // Always show server status
            if (streamInfo.getStatus() != 0) {
                sb.append("Status: online");
            } else {
                sb.append("Status: offline");
            }

            // Always show listener info
            sb.append(lineFeed).append("Current Listeners: ").append(streamInfo.getCurrentListeners())
                .append(" (").append(streamInfo.getUniqueListeners()).append(" unique)");

            // Always show peak listeners
            sb.append(lineFeed).append("Peak Listeners: ").append(streamInfo.getPeakListeners());

            // Always show max listeners
            sb.append(lineFeed).append("Max Listeners: ").append(streamInfo.getMaxListeners());

            // Always show bitrate
            sb.append(lineFeed).append("Bitrate: ").append(streamInfo.getBitrate());

            radio.trackInfoShoutcast = sb.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        // Streams carry no artist, album or year, so these are always blank here.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        Radio34985.resetTrackInfoScroll(radio);

        radio.showingTrackInfo = true;

        Radio34985.clearTrackInfoItem(radio);

        radio.showDialog(Radio34985.DIALOG_TRACK_INFO);
    }
}
