// Stand-in for the maker's com.xh.common library class com.xh.common.log.Log.
package com.xh.common.log;

public final class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
