package com.xh.lkrdstu.studesktop.bean

/**
 * 资源地址信息
 */
data class SourceInfoBean(
    var url: String?
)
