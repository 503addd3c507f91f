// Stand-in for the maker's com.xh.common library class com.xh.common.log.ZhLog.
package com.xh.common.log;

/**
 * Writes to android.util.Log under the tag "ZhLog".
 */
public final class ZhLog {
    private static final String TAG = "ZhLog";

    private ZhLog() {
    }

    public static void log(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}
