// Stand-in for the maker's com.xh.common library class com.xh.common.util.ToastUtils: toasts on the
// main thread from any thread; empty texts are not shown.
package com.xh.common.util;

import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showLongSafe(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        if (!TextUtils.isEmpty(msg)) {
            ViewHandler.runOnMain(() -> Toast.makeText(Utils.getContext(), msg, duration).show());
        }
    }
}
