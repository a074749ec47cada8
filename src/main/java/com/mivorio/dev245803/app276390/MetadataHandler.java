/*
 * Receives looked-up track metadata for one item and shows the track info dialog with it. It
 * closes dialog 3 and clears the pending task. Title and description come from the item; artist,
 * album and year come from the result, or blanks when it is null. The fields are filled and
 * showingTrackInfo set before dialog 2 is shown, so the dialog reads the new values.
 */
package com.mivorio.dev245803.app276390;

final class MetadataHandler implements TrackInfoCallback {
	final Radio34986 radio;
	final AudioItem item;

	MetadataHandler(final Radio34986 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		radio.removeDialog(3);
		Radio34986.clearTrackInfoTask(radio);
		radio.trackInfoTitle = item.getTitle();
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio34986.resetTrackInfoScroll(radio);
		radio.showingTrackInfo = true;
		Radio34986.clearTrackInfoItem(radio);
		//noinspection deprecation
		radio.showDialog(2);
	}
}
