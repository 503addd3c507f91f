// Stand-in for the maker's com.xh.common library class com.xh.common.util.StatusBarUtil.
package com.xh.common.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps views clear of the status bar.
 */
public final class StatusBarUtil {
    private static final Set<View> SHIFTED = Collections.newSetFromMap(new WeakHashMap<>());

    private StatusBarUtil() {
    }

    /**
     * Adds the status bar height to the view's top margin (once per view).
     */
    public static void setMarginWithStatusBarView(View view) {
        if (view == null || SHIFTED.contains(view)) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ((ViewGroup.MarginLayoutParams) params).topMargin += getStatusBarHeight(view.getResources());
        view.setLayoutParams(params);
        SHIFTED.add(view);
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
