// Stand-in for the maker's activity helper (xhcore): starts an activity of a class, with an intent's extras.
package com.xh.xhcore.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class XHActivityUtil {

    private static final String TAG = "XHActivityUtil";

    private XHActivityUtil() {
    }

    public static void startActivity(Context context, Class<?> activityClass) {
        startActivity(context, activityClass, null);
    }

    /**
     * Starts activityClass with the extras (and flags) of intent, which may be null. A context that is
     * not an activity gets FLAG_ACTIVITY_NEW_TASK. A null context starts nothing.
     */
    public static void startActivity(Context context, Class<?> activityClass, Intent intent) {
        if (context == null || activityClass == null) {
            Log.w(TAG, "startActivity: no context or class, nothing started: " + activityClass);
            return;
        }
        Intent target = intent != null ? intent : new Intent();
        target.setClass(context, activityClass);
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }
}
