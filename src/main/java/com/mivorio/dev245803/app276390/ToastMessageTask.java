/*
 * Shows a short toast with the stored message, using the RSS service as context. Toast.makeText
 * needs a thread with a Looper, so this should run on one, such as the main thread.
 */
package com.mivorio.dev245803.app276390;

import android.widget.Toast;

final class ToastMessageTask implements Runnable {
	final RssService service;
	String message;

	public ToastMessageTask(final RssService service, final String message) {
		this.service = service;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(service,message, Toast.LENGTH_SHORT).show();
	}
}
