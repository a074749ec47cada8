/*
 * Keeps the audio service's reference to the cache service in step with the binding. On connect it
 * unwraps the binder and marks the service bound; on disconnect it clears both.
 */
package com.mivorio.dev245803.app276390;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/***************************************************************************************************
 * Service connection
 */
final class AudioServiceCacheConnection implements ServiceConnection {

    final AudioService audioService;

    AudioServiceCacheConnection(AudioService audioService) {
        this.audioService = audioService;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The cast requires the binder to be a ServiceBinder; any other binder throws
        // ClassCastException here.
        audioService.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audioService.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        audioService.cacheServiceBound = false;
        audioService.cacheService = null;
    }
}
