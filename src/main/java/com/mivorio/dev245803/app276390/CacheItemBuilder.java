package com.mivorio.dev245803.app276390;

/**
 * This class facilitates the creation of CacheItem objects via the Builder
 * pattern.
 */
public final class CacheItemBuilder {
    /**
     * Defaults to an empty title rather than null for items built from scratch.
     */
    String title = "";
    int position;
    CacheState type;
    boolean cached;

    public CacheItemBuilder() {
    }

    /**
     * Copies every field from the item, so only the changed fields need setting before build; the
     * item must not be null.
     */
    public CacheItemBuilder(final CacheItem item) {
        this.position = item.position;
        this.type = item.type;
        this.cached = item.cached;
        this.title = item.title;
    }

    public final CacheItem build() {
        return new CacheItem(this);
    }
}
