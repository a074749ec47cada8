/*
 * Forwards a cache state change through the loader receiver to its AudioCacheService. The service
 * first broadcasts the change, then tells its optional listener.
 */
package com.mivorio.dev245803.app276390;

final class LoaderCacheListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver loaderReceiver) {
        receiver = loaderReceiver;
    }

    @Override
    public final void onStatusChanged(String key, CacheState cacheState) {
        receiver.service.broadcastStatusChange(key, cacheState);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStatusChanged(key, cacheState);
        }
    }
}
