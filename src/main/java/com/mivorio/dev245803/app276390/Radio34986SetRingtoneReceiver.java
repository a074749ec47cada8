/*
 * Listens, for its owning Radio34986, to the SetRingtoneService success and error broadcasts; it
 * reads the action but takes no step for either. The owner registers it in onStart and unregisters
 * it in onStop.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio34986SetRingtoneReceiver extends BroadcastReceiver {
	final Radio34986 owner;
	
	public Radio34986SetRingtoneReceiver(Radio34986 owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Neither outcome of setting a ringtone is reported to the user.
		if ("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev245803.app276390.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
