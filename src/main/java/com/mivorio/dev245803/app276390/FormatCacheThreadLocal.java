/*
 * Gives each thread its own map, held by a SoftReference so it can be reclaimed under memory
 * pressure.
 */
package com.mivorio.dev245803.app276390;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class FormatCacheThreadLocal extends ThreadLocal {
    @Override
    protected final Object initialValue() {
        return new SoftReference(new HashMap());
    }
}
