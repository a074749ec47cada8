/*
 * Broadcast receiver with an activity field whose onReceive takes no action on any intent.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio34985AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio34985 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
