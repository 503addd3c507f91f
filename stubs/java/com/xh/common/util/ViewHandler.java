// Stand-in for the maker's com.xh.common library class com.xh.common.util.ViewHandler: runs work on
// the main thread.
package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;

public final class ViewHandler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ViewHandler() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Runs r now on the main thread, else posts it there. */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            post(r);
        }
    }
}
