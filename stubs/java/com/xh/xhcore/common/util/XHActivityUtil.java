// Stand-in for the maker's activity helper (xhcore): starts an activity of a class, with an intent's extras.
package com.xh.xhcore.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XHActivityUtil {

    public static void startActivity(Context context, Class<?> activityClass) {
        startActivity(context, activityClass, null);
    }

    /** intent (may be null) gives extras and flags; a context that is not an activity starts a new task. */
    public static void startActivity(Context context, Class<?> activityClass, Intent intent) {
        Intent target = (intent != null ? intent : new Intent()).setClass(context, activityClass);
        if (!(context instanceof Activity)) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }
}
