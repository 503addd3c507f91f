package com.xh.lkrdstu.start.ui

/**
 * 启动页视图接口
 */
interface IStartPageView {
    /**
     * 登录信息读取成功
     */
    fun afterLoginCheck()

    /**
     * 微服务地址请求结束
     */
    fun requestMicroServiceDone(isSuccess: Boolean)

    /**
     * 进入主页面
     */
    fun enterMainPage(isSuccess: Boolean)
}
