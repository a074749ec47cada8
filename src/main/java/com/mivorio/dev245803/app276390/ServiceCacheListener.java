/*
 * Forwards a cache state change to AudioCacheService as a broadcast, then to the service's
 * listener if one is set.
 */
package com.mivorio.dev245803.app276390;

final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService cacheService) {
        service = cacheService;
    }

    @Override
    public final void onStatusChanged(String key, CacheState state) {
        service.broadcastStatusChange(key, state);
        if (service.listener != null) {
            service.listener.onStatusChanged(key, state);
        }
    }
}
