package com.mivorio.dev245803.app276390;

/**
 * This class facilitates the creation of CacheItem objects via the Builder
 * pattern.
 */
public final class CacheItemBuilder {
    /**
     * Defaults to an empty path rather than null for items built from scratch.
     */
    String filePath = "";
    int progress;
    CacheState state;
    boolean cached;

    public CacheItemBuilder() {
    }

    /**
     * Copies every field from the item, so only the changed fields need setting before build; the
     * item must not be null.
     */
    public CacheItemBuilder(final CacheItem item) {
        this.progress = item.progress;
        this.state = item.state;
        this.cached = item.cached;
        this.filePath = item.filePath;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
