/*
 * Clears the activity's showingTrackInfo flag when a button on the track info dialog is clicked,
 * marking it closed.
 */
package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Radio34986 radio;

	ClickFlagListener(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
