/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so it is
 * not treated as still open.
 */
package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Radio34986 radio;
	
	CancelFlagListener(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
