/*
 * On connect, stores the cache service, sets cacheServiceBound, points the service at this
 * activity's cache file and starts a cache sync. On disconnect, clears the flag and lets the
 * activity handle the loss.
 */
package com.mivorio.dev245803.app276390;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for AudioCacheService binding
final class Radio34985CacheServiceConnection implements ServiceConnection {

    final Radio34985 radio;

    Radio34985CacheServiceConnection(Radio34985 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        // The file switch comes before syncCache, so the sync runs only after the service is
        // pointed at this file.
        radio.audioCacheService.switchFile("Radio34985_cache.dat");
        radio.syncCache();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        Radio34985.handleCacheDisconnect(radio);
    }
}
