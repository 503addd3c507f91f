// Stand-in for the maker's com.xh.common library class com.xh.common.log.LLog.
package com.xh.common.log;

public final class LLog {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
