// Stand-in for the maker's screen helper (xhcore): the display's size in pixels.
package com.xh.xhcore.common.util;

import android.content.res.Resources;

public class XHScreenUtil {

    private XHScreenUtil() {
    }

    /** The display's width in pixels, in its current orientation. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The display's height in pixels, in its current orientation. */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
