// Stand-in for the maker's logger (xhcore): writes to android.util.Log.
package com.xh.xhcore.common.util;

import android.util.Log;

public class XHLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
