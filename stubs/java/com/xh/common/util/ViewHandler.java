// Stand-in for the maker's com.xh.common library class com.xh.common.util.ViewHandler.
package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class ViewHandler {
    private ViewHandler() {
    }

    /**
     * Posts r to the main thread.
     */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Runs r now when called on the main thread, else posts it to the main thread.
     */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
