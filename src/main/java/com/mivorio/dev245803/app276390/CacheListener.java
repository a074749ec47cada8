/*
 * Told the cache key and new CacheState each time an entry's state changes.
 */
package com.mivorio.dev245803.app276390;

public interface CacheListener {
    void onStatusChanged(String key, CacheState state);
}
