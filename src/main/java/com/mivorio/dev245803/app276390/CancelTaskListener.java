/*
 * When the pending track-info dialog is cancelled, stops the running lookup and clears the
 * activity's task and item.
 */
package com.mivorio.dev245803.app276390;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio34986 radio;

	CancelTaskListener(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// With no lookup in flight there is nothing to stop, so dialog 3 is left alone.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio34986.clearTrackInfoItem(radio);
			Radio34986.clearTrackInfoTask(radio);
			radio.removeDialog(3);
		}
	}
}
