// Stand-in for the maker's com.xh.common library class com.xh.common.util.TimeUtil.
package com.xh.common.util;

import java.util.Locale;

/**
 * Durations as clock texts.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on; negatives count as 0.
     */
    public static String getGapTime(long ms) {
        long totalSeconds = Math.max(0L, ms) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }

    public static String getGapTime(int ms) {
        return getGapTime((long) ms);
    }
}
