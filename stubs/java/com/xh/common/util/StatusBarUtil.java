// Stand-in for the maker's com.xh.common library class com.xh.common.util.StatusBarUtil: keeps views
// clear of the status bar.
package com.xh.common.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    /** Adds the status bar height to the view's top margin. */
    public static void setMarginWithStatusBarView(View view) {
        Resources res = view.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0 && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin += res.getDimensionPixelSize(id);
            view.requestLayout();
        }
    }
}
