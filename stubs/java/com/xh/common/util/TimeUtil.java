// Stand-in for the maker's com.xh.common library class com.xh.common.util.TimeUtil: durations as clock texts.
package com.xh.common.util;

import java.util.Locale;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negatives count as 0. */
    public static String getGapTime(long ms) {
        long s = Math.max(0L, ms) / 1000L;
        return s >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
                : String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }

    public static String getGapTime(int ms) {
        return getGapTime((long) ms);
    }
}
