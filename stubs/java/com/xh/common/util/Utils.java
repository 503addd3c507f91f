// Stand-in for the maker's com.xh.common library class com.xh.common.util.Utils: the application
// context (set by BusinessApp, else the current activity's) and resource look-ups through it.
package com.xh.common.util;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.xh.common.base.AppManager;

public final class Utils {
    private static Context sContext;

    private Utils() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            Activity activity = AppManager.getAppManager().currentActivity();
            if (activity != null) {
                init(activity);
            }
        }
        return sContext;
    }

    public static int getColor(int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    /** The dimension in whole pixels. */
    public static int getDimension(int dimenResId) {
        return getContext().getResources().getDimensionPixelSize(dimenResId);
    }

    public static int getPixelsFromDp(int dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
