// Stand-in for the maker's com.xh.common library class com.xh.common.util.QuickClickCheckHelper: drops
// clicks that come within 500 ms of the last one let through (app-wide).
package com.xh.common.util;

import android.os.SystemClock;

public final class QuickClickCheckHelper {
    private static final QuickClickCheckHelper INSTANCE = new QuickClickCheckHelper();

    private long lastClickTime = Long.MIN_VALUE / 2;

    public static QuickClickCheckHelper getInstance() {
        return INSTANCE;
    }

    /** True when this click must be ignored; otherwise records it. */
    public synchronized boolean interceptQuickClickEvent() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= 0 && now - lastClickTime < 500L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
