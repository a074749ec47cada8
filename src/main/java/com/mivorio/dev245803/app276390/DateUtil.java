package com.mivorio.dev245803.app276390;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * SimpleDateFormat is not thread-safe, so each thread gets its own cached instances.
 */
final class DateUtil {

    // Per-thread cache of formats, keyed by pattern
    private static final ThreadLocal formatCache = new FormatCacheThreadLocal();

    // The stored form of entry dates; as text it sorts in date order
    private static final String STORED_FORMAT = "yyyy-MM-dd HH:mm:ss";

    // RFC-822 and ISO-8601 forms found in feeds
    private static final String[] FEED_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss" };

    /**
     * The instance is shared by later callers on the same thread, so it must not be handed to
     * another thread or have its time zone changed.
     */
    public static SimpleDateFormat getUtcFormat(final String pattern, final boolean useLocale) {
        // The soft reference can be cleared under memory pressure, and the map is then rebuilt
        // below.
        Map cache = (Map) ((SoftReference) formatCache.get()).get();

        if (cache == null) {
            cache = new HashMap();
            formatCache.set(new SoftReference(cache));
        }

        // Cached by pattern only, so the same pattern with a different locale flag returns
        // whichever was created first.
        SimpleDateFormat format = (SimpleDateFormat) cache.get(pattern);

        if (format == null) {
            if (useLocale) {
                format = new SimpleDateFormat(pattern, Locale.getDefault());
            } else {
                // Locale.US keeps English month and day names, so feed dates parse on any device.
                format = new SimpleDateFormat(pattern, Locale.US);
            }
            // Every returned format uses UTC.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            cache.put(pattern, format);
        }

        return format;
    }

    public static String getCurrentDate() {
        // Always UTC, since the stored form carries no zone.
        return getUtcFormat(STORED_FORMAT, false).format(new Date());
    }

    // Parses the stored form; null when the text is not in it
    public static Date parseDate(final String date) {
        try {
            // Read as UTC, matching how getCurrentDate and normalizeDate write it.
            return getUtcFormat(STORED_FORMAT, false).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    // Turns a feed's date into the stored form; a date that cannot be read gives the current date
    public static String normalizeDate(final String date) {
        // Tried in order, and the first that parses wins; order matters because parse may stop
        // before the end of the text. A null date throws rather than falling back.
        for (String pattern : FEED_FORMATS) {
            try {
                return getUtcFormat(STORED_FORMAT, false).format(getUtcFormat(pattern, false).parse(date.trim()));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return getCurrentDate();
    }

}
