/*
 * Receives the ringtone service's outcome broadcasts for the activity; it matches the success and
 * error actions, but neither branch changes the activity or shows anything.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio34985SetRingtoneReceiver extends BroadcastReceiver {
    final Radio34985 activity;

    public Radio34985SetRingtoneReceiver(Radio34985 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev245803.app276390.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev245803.app276390.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
