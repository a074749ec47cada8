/*
 * Closes dialog 3 and shows a long toast saying track info is unavailable for the chosen item.
 */
package com.mivorio.dev245803.app276390;

import android.widget.Toast;

final class UnavailableInfoToast implements Runnable {
	final Radio34986 radio;

	UnavailableInfoToast(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, "Unable to get track info for that item.",
				Toast.LENGTH_LONG).show();
	}
}
