/*
 * Makes the current time view blink: each run shows or hides it according to showTimeOnNextBlink
 * and then flips the flag. Nothing happens while the view is null.
 */
package com.mivorio.dev245803.app276390;

import android.view.View;

final class BlinkTask implements Runnable {

	final Radio34984 radio;
	
	BlinkTask(Radio34984 radio) {
		this.radio = radio;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if(radio.currentTimeView != null) {
			if(radio.showTimeOnNextBlink) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
	
			radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
		}
	}
}
