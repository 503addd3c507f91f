package com.xh.lkrdstu.studesktop.bean

/**
 * 视频播放进度，例如 {"currProgress":49,"duration":200}
 */
data class UploadNowProgressBean(
    var duration: Int?,
    var currProgress: Int?
)
