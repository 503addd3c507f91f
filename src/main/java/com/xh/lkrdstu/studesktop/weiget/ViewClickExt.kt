package com.xh.lkrdstu.studesktop.weiget

import android.view.View
import com.xh.common.util.NetWorkCheckHelper
import com.xh.common.util.QuickClickCheckHelper

/**
 * 点击时先检查网络(无网络时提示并忽略)，再过滤快速重复点击，都通过后执行 block。
 * Setting it again replaces the previous listener, so a recycled row runs only its latest block.
 */
fun View.onNetAndQuickCheckClick(block: (View) -> Unit) {
    setOnClickListener { view ->
        if (NetWorkCheckHelper.getInstance().noNetWorkCheck()) {
            return@setOnClickListener
        }
        if (QuickClickCheckHelper.getInstance().interceptQuickClickEvent()) {
            return@setOnClickListener
        }
        block(view)
    }
}
