package com.mivorio.dev245803.app276390;

/**
 * Fills the track info from Shoutcast stream stats for the item, then shows dialog 2.
 */
final class RadioStatsListener implements StatsListener {

	final Radio34984 radio;
	final AudioItem item;
	
	RadioStatsListener(Radio34984 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamInfo stream) {
		// Dialog 3 and the progress dialog are removed before the info dialog is shown.
		radio.removeDialog(3);
		Radio34984.clearTrackInfo(radio);

		// A null or empty stream falls back to the item title with no Shoutcast text.
		if(stream != null && stream != StreamInfo.empty()) {
			String newLineStr = System.getProperty("line.separator");
			if(stream.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLineStr + newLineStr + stream.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			radio.trackInfoShoutcast = (stream.getStatus() != 0 ? "Status: online" : "Status: offline") + newLineStr + "Current Listeners: " +
			                    stream.getCurrentListeners() + " (" + stream.getUniqueListeners() + " unique)" + newLineStr + "Peak Listeners: " + stream.getPeakListeners() +
			                    newLineStr + "Max Listeners: " + stream.getMaxListeners() + newLineStr + "Bitrate: " + stream.getBitrate();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		Radio34984.populateTrackInfo(radio);
		
		radio.showingTrackInfo = true;
		Radio34984.resetTrackInfoState(radio);
		radio.showDialog(2);
	}
}
