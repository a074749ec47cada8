/*
 * Updates the playback position shown in the activity and, while audio plays, reposts itself every
 * second. With a seek bar it sets both the bar and the time text; without one it sets only the
 * text. It does nothing until audioService is set, and a position of -1 shows "0:00".
 */
package com.mivorio.dev245803.app276390;

final class ProgressTask implements Runnable {
	
	final Radio34984 radio;
	
	ProgressTask(Radio34984 radio) {
		this.radio = radio;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				if(position != -1) {
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText(TimeFormat.format(position));
				} else {
					// no valid playback position
					radio.seekBar.setProgress(position);
					radio.setCurrentTimeText("0:00");
				}
				if(radio.audioService.isPlaying()) {
					// Rescheduling only while isPlaying() holds ends the loop once playback stops.
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				int seekPosition = radio.audioService.getPosition();
				if(seekPosition != -1) {
					radio.setCurrentTimeText(TimeFormat.format(seekPosition));
				} else {
					// no valid playback position
					radio.setCurrentTimeText("0:00");
				}

				if(radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
