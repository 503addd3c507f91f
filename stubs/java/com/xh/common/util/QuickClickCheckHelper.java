// Stand-in for the maker's com.xh.common library class com.xh.common.util.QuickClickCheckHelper.
package com.xh.common.util;

import android.os.SystemClock;

/**
 * Drops clicks that come too soon after the last one let through (app-wide).
 */
public final class QuickClickCheckHelper {
    /** Clicks closer than this (ms, SystemClock.elapsedRealtime) to the last one are dropped. */
    public static final long MIN_CLICK_INTERVAL = 500L;

    private static final QuickClickCheckHelper INSTANCE = new QuickClickCheckHelper();

    private long lastClickTime = Long.MIN_VALUE / 2;

    private QuickClickCheckHelper() {
    }

    public static QuickClickCheckHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True when this click follows the last accepted one within {@link #MIN_CLICK_INTERVAL} and
     * must be ignored; otherwise records it and returns false.
     */
    public synchronized boolean interceptQuickClickEvent() {
        long now = SystemClock.elapsedRealtime();
        long gap = now - lastClickTime;
        // A clock that went back (a new process clock) never makes a click quick.
        if (gap >= 0 && gap < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
