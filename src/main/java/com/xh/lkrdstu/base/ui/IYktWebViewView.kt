package com.xh.lkrdstu.base.ui

/**
 * 网页页面的视图接口
 */
interface IYktWebViewView {
    /**
     * 页面加载的网址
     */
    fun getWebViewUrl(): String?
}
