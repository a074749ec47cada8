/*
 * Binds the activity to the audio cache service. On connect it stores the service, points it at
 * this screen's cache file and syncs the cache; on disconnect it drops the reference.
 */
package com.mivorio.dev245803.app276390;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio34986CacheServiceConnection implements ServiceConnection {
	final Radio34986 radio;

	Radio34986CacheServiceConnection(final Radio34986 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
		// The file must be switched before syncCache so the sync works on this screen's cache
		// data.
		radio.audioCacheService.switchFile("Radio34986_cache.dat");
		radio.syncCache();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.cacheServiceBound = false;
		// The reference is cleared so code that checks audioCacheService for null stops using the
		// lost service.
		Radio34986.clearCacheService(radio);
	}
}
