package com.xh.lkrdstu.studesktop.bean

/**
 * 课程库资料预览上报。viewTime 为本次观看时长(毫秒)，只标记已预览时为 null
 */
data class ReportPreviewReq(
    var courseNo: String?,
    var lectureNo: String?,
    var materialNo: String?,
    var viewTime: Long? = null
)
