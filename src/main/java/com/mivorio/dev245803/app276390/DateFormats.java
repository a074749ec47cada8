package com.mivorio.dev245803.app276390;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * SimpleDateFormat is not thread-safe, so each thread gets its own cached instances.
 */
final class DateFormats {

    // Per-thread cache of formats, keyed by pattern
    private static final ThreadLocal formatCache = new FormatCacheThreadLocal();

    public static SimpleDateFormat getUtcFormat(final String pattern, final boolean bUseLocale) {
        // The soft reference can be cleared under memory pressure, and the map is then rebuilt
        // below.
        Map cache = (Map) ((SoftReference) formatCache.get()).get();

        if (cache == null) {
            cache = new HashMap();
            formatCache.set(new SoftReference(cache));
        }

        // Cached by pattern only, so the same pattern with a different locale flag returns
        // whichever was created first.
        SimpleDateFormat obj = (SimpleDateFormat) cache.get(pattern);

        if (obj == null) {
            if (bUseLocale) {
                obj = new SimpleDateFormat(pattern, Locale.getDefault());
            } else {
                obj = new SimpleDateFormat(pattern, Locale.US);
            }
            // Every returned format uses UTC.
            obj.setTimeZone(TimeZone.getTimeZone("UTC"));
            cache.put(pattern, obj);
        }

        return obj;
    }

}
