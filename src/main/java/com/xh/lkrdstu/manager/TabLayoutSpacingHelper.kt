/*
 * Adds a left margin before every tab except the first by editing the tab views inside the
 * TabLayout's first child.
 */
package com.xh.lkrdstu.manager

import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.xh.common.util.Utils
import com.xh.lkrdstu.R

/**
 * TabLayout间距设置辅助类
 * 用于统一处理TabLayout中tab之间的间距设置
 */
object TabLayoutSpacingHelper {

    /**
     * 设置TabLayout中tab之间的间距
     * @param tabLayout 要设置间距的TabLayout
     * @param dimensionId 间距的dimension资源ID，默认为R.dimen.dp_30
     */
    fun setTabSpacing(
        tabLayout: TabLayout,
        dimensionId: Int = R.dimen.dp_30,
    ) {
        // Assumes the TabLayout's first child is the LinearLayout strip holding the tab views; the
        // cast throws otherwise.
        val tabStrip = tabLayout.getChildAt(0) as LinearLayout
        for (i in 0 until tabStrip.childCount) {
            val tab = tabStrip.getChildAt(i)
            val params = tab.layoutParams as LinearLayout.LayoutParams
            if (i > 0) {
                params.leftMargin = Utils.getDimension(dimensionId)
            }
            // Reassigning layoutParams makes the view request a new layout, which is what lets the
            // changed margin take effect.
            tab.layoutParams = params
        }
    }
}
