package com.mivorio.dev245803.app276390;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, points the cache service at this activity's cache file. The service reference is
 * dropped when it disconnects.
 */
final class CacheServiceConnection implements ServiceConnection {

	final Radio34984 radio;
	
	CacheServiceConnection(Radio34984 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		
		radio.cacheService.switchFile("Radio34984_cache.dat");
		radio.syncCache();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		radio.clearCacheService();
	}
}
