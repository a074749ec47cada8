/*
 * Keyed cache store. For each key it holds an item, download progress, state, downloaded flag,
 * file path and MIME type. It reports state changes to one listener set through setListener.
 */
package com.mivorio.dev245803.app276390;

public interface CacheStore {

    CacheItem getItem(String key);

    String getCacheDirectory();

    boolean contains(String key);

    boolean isDownloaded(String key);

    CacheState getStatus(String key);

    String getFilePath(String key);

    String getMimeType(String key);

    String createFilePath(String key);

    void setProgress(String key, int progress);

    void setItem(String key, int progress, CacheState state);

    void setStatus(String key, CacheState state);

    void setDownloaded(String key, boolean downloaded);

    void setFilePath(String key, String path);

    void setListener(CacheListener listener);
}
