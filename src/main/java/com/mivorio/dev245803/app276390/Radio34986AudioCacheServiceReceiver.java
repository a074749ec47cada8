/*
 * Holds a Radio34986 reference in owner, but its onReceive leaves every intent it receives
 * unhandled.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio34986AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio34986 owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted upon.
	}
}
