/*
 * Finishes a cache file deletion. On success the entry is marked not downloaded and set back to
 * READY before the deletion is broadcast. On failure an error naming the file path is broadcast.
 */
package com.mivorio.dev245803.app276390;

final class FileDeleteListener implements DeleteCallback {
    final AudioCacheService service;
    final String fromUri;
    final String filePath;

    FileDeleteListener(AudioCacheService cacheService, String uri, String path) {
        service = cacheService;
        fromUri = uri;
        filePath = path;
    }

    @Override
    public final void onDeleted(boolean result) {
        if (result) {
            service.cache.setDownloaded(fromUri, false);
            service.cache.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, filePath);
            return;
        }
        service.broadcastErrorMessage(fromUri, "Unable to delete file: '" + filePath + "'");
    }
}
