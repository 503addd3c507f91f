// Stand-in for the maker's screen helper (xhcore): the display's size in pixels.
package com.xh.xhcore.common.util;

import android.content.res.Resources;

public class XHScreenUtil {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
