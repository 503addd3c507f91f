// Stand-in for the maker's density helper (xhcore): dp to pixels with the display's density.
package com.xh.xhcore.common.util;

import android.content.res.Resources;

public class DensityUtil {
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
