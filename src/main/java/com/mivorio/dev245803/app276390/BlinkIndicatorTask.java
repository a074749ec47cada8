package com.mivorio.dev245803.app276390;

import android.view.View;

// toggles the visibility of the current time view on each run
final class BlinkIndicatorTask implements Runnable {
	final Radio34986 radio;

	BlinkIndicatorTask(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			// Visibility follows the flag and then the flag flips, so runs alternate shown and
			// hidden.
			if (radio.showTimeOnNextBlink)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
		}
	}

}
