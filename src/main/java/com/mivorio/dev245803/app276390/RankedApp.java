package com.mivorio.dev245803.app276390;

import android.content.pm.ResolveInfo;

/**
 * An app AppRanker scores; the highest score sorts first.
 */
final class RankedApp implements Comparable<RankedApp> {
    ResolveInfo resolveInfo;
    float score;

    @Override
    public int compareTo(RankedApp other) {
        // Arguments are reversed for descending order. Float.compare puts NaN above every score,
        // so a NaN score sorts first.
        return Float.compare(other.score, score);
    }
}
