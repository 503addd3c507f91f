// Stand-in for the maker's com.xh.common library class com.xh.common.util.ToastUtils.
package com.xh.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts on the main thread (callers may be on any thread); empty texts are not shown.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    /**
     * Same as {@link #showLong(String)}; safe from any thread.
     */
    public static void showLongSafe(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ViewHandler.runOnMain(() -> {
            Context context = Utils.getContext();
            if (context != null) {
                Toast.makeText(context, msg, duration).show();
            }
        });
    }
}
