// Stand-in for the maker's com.xh.common library class com.xh.common.log.ZhLog.
package com.xh.common.log;

public final class ZhLog {
    private static final String TAG = "ZhLog";

    public static void log(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}
