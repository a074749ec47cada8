/*
 * Scrolls the given ScrollView to the activity's saved track info offset, reading trackInfoScrollY
 * when it runs, not when it is built.
 */
package com.mivorio.dev245803.app276390;

import android.widget.ScrollView;

final class ScrollToTask implements Runnable {
	final Radio34986 radio;
	final ScrollView view;
	
	ScrollToTask(final Radio34986 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
