package com.mivorio.dev245803.app276390;

/**
 * On success marks the file not downloaded and READY before broadcasting, so receivers see the
 * updated state.
 */
final class FileDeleteListener implements DeleteCallback {
    final AudioCacheService service;
    final String filename;
    final String filePath;

    FileDeleteListener(AudioCacheService cacheService, String name, String path) {
        service = cacheService;
        filename = name;
        filePath = path;
    }

    @Override
    public final void onDeleted(boolean result) {
        if (result) {
            service.cache.setDownloaded(filename, false);
            service.cache.setStatus(filename, CacheState.READY);
            service.broadcastDeleted(filename, filePath);
            return;
        }
        // On failure the cache state is left as it was.
        service.broadcastErrorMessage(filename, "Unable to delete file: '" + filePath + "'");
    }
}
